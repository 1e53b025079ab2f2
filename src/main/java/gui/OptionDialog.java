/*
 * Modal dialog that edits three global game settings: the power-doubling flag on GameGrid, and the
 * block and plug frequencies on Maps. show reloads every field from those statics each time it
 * opens, so values typed and then cancelled are dropped. OK parses both frequencies and requires
 * each to lie between 0 and 0.5. Only when both pass does it write them and the checkbox back.
 * Cancel only hides the dialog.
 */
package gui;

import game.GameGrid;
import game.Maps;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * This class is the dialog for an option menu
 */
public class OptionDialog extends JDialog {

	private JCheckBox powerCB;
	private JTextField blockF, plugF;

    /**
     * Builds the option dialog
     */
    public OptionDialog(Frame f) {
        // The dialog is modal, so showing it blocks the caller until OK or Cancel hides it.
        super(f, "Paper Grid Options", true);

		powerCB = new JCheckBox("Power Doubling", GameGrid.POWER_DOUBLE);

		blockF = new JTextField("" + Maps.BLOCK_RAND, 5);
		plugF = new JTextField("" + Maps.PLUG_RAND, 5);

		Container contentPane = getContentPane();
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));

		JPanel powerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		powerPanel.add(powerCB);

		contentPane.add(powerPanel);
		// The HTML wrapper lets the long label wrap inside the fixed-width window.
		JLabel lab = new JLabel("<html>Power doubles from clumps of plants " +
			"for each plant vs. constant 4 power per plant.</html>");
		lab.setHorizontalAlignment(JLabel.RIGHT);
		lab.setFont(new Font("Dialog", Font.PLAIN, 12));
		contentPane.add(lab);

		JPanel mapPanel = new JPanel(new GridLayout(2, 2));
		mapPanel.setBorder(new TitledBorder("Generated Map Settings"));
		mapPanel.add(new JLabel("Block frequency: "));
		mapPanel.add(blockF);
		mapPanel.add(new JLabel("Plug frequency: "));
		mapPanel.add(plugF);
		
		contentPane.add(mapPanel);
		
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        JButton cancelButton = new JButton("Cancel");
        buttonPanel.add(cancelButton);
        JButton okButton = new JButton("OK");
        buttonPanel.add(okButton);

		contentPane.add(buttonPanel);

        setSize(350, 200);

        // Centres the fixed 350x200 window; e.g. a 1920x1080 screen gives the location (785, 440).
        Dimension sD = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension lD = getSize();
        setLocation((sD.width - lD.width) / 2, (sD.height - lD.height) / 2);

        cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    setVisible(false);
                }
            });

        okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
					// Nothing is saved until both frequencies are good
					double block;
					try {
						block = Double.parseDouble(blockF.getText());
						// Both 0 and 0.5 are accepted. A range failure is thrown as
						// NumberFormatException so that it shares the beep, focus and select
						// handling with parse errors.
						if (block > 0.5 || block < 0)
							throw new NumberFormatException("Out of bounds");
					} catch (NumberFormatException e) {
						Toolkit.getDefaultToolkit().beep();
						blockF.requestFocus();
						blockF.selectAll();
						return;
					}
					try {
						double d = Double.parseDouble(plugF.getText());
						if (d > 0.5 || d < 0)
							throw new NumberFormatException("Out of bounds");
						Maps.PLUG_RAND = d;
					} catch (NumberFormatException e) {
						Toolkit.getDefaultToolkit().beep();
						plugF.requestFocus();
						plugF.selectAll();
						return;
					}
					// Block is written only after plug has passed, so a bad plug value returns
					// with both frequencies unchanged.
					Maps.BLOCK_RAND = block;
					GameGrid.POWER_DOUBLE = powerCB.isSelected();
					setVisible(false);
                }
            });
    }

	/**
	 * Reloading the fields here means each opening starts from the current settings, not from
	 * whatever was typed last time.
	 */
	public void show() {
		//put in existing values
		powerCB.setSelected(GameGrid.POWER_DOUBLE);
		blockF.setText("" + Maps.BLOCK_RAND);
		plugF.setText("" + Maps.PLUG_RAND);
		
		super.show();
	}

}
