/*
 * JPanel subclass that adds no state or behaviour of its own.
 */
package gui;

import javax.swing.JPanel;

public class SidePanel extends JPanel {
}
