/*
 * Swing input verifier that accepts a text field only when its text length is at least the minimum
 * and, if a maximum applies, no more than it; any other component always passes.
 */
package gui;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class NonNullTextInputVerifier extends InputVerifier {

    private int minLength = 1, maxLength = -1;

    public NonNullTextInputVerifier() {
    }

    public NonNullTextInputVerifier(int maxLength) {
        this.maxLength = maxLength;
    }

    public NonNullTextInputVerifier(int minLength, int maxLength) {
        this.minLength = minLength;
        this.maxLength = maxLength;
    }

    public boolean verify(JComponent comp) {

        if (comp instanceof JTextField) {
            String s = ((JTextField)comp).getText();
            if (s == null || s.length() < minLength)
                return false;
            // A maximum applies only when it is larger than the minimum, so the default -1, or
            // e.g. (5, 5), leaves the length unbounded above.
            if (maxLength > minLength && s.length() > maxLength)
                return false;
        }
        return true;
    }
}
