/*
 * Swing input verifier that accepts a text field only when its whole text parses as a decimal int
 * inside the inclusive min..max range; any other component always passes.
 */
package gui;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class NumericTextInputVerifier extends InputVerifier {

    private int min = Integer.MIN_VALUE, max = Integer.MAX_VALUE;

    public NumericTextInputVerifier() {
    }

    public NumericTextInputVerifier(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public boolean verify(JComponent comp) {

        if (comp instanceof JTextField) {
            String s = ((JTextField)comp).getText();
            try {
                // Empty text, spaces, or values beyond the int range throw here and are rejected;
                // with the default bounds any parsable int passes.
                int val = Integer.parseInt(s);
                if (val >= min && val <= max)
                    return true;
            } catch (NumberFormatException e) {
                return false;
            }
            return false;
        }
        return true;
    }
}
