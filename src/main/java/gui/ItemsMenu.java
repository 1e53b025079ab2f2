/*
 * An Items menu whose entries each pick a placeable item on the GridPanel by passing the same
 * character a keypress would use: '1' to '9', '0' and '-'. Each of these characters also serves as
 * an Alt accelerator. Selection goes through GridPanel.selectItem, so it is ignored when an
 * attached NetGame says it is not this player's turn. enableForPower greys out entries according
 * to a power value, or disables the whole menu when that value is -1.
 */
package gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import util.GMedia;

public class ItemsMenu extends JMenu implements ActionListener {

    private JMenuItem singleNMI, singleSMI, singleEMI, singleWMI,
    		      doubleNSMI, doubleEWMI, quadMI, bombMI, powerMI,
		      scramblerNSMI, scramblerEWMI; 

    private GridPanel gridp;

    public ItemsMenu(GridPanel gridp)
    {
	super("Items");
	setMnemonic('i');

	this.gridp = gridp;

	// Every entry follows the same pattern: an icon from GMedia, Alt plus the item's character as
	// accelerator, a mnemonic letter, and this class as listener.
	singleNMI = new JMenuItem("Single N", new ImageIcon(GMedia.getImage("paperWsingleN")));
	singleNMI.setAccelerator(KeyStroke.getKeyStroke('1', ActionEvent.ALT_MASK));
	singleNMI.setMnemonic('n');
	singleNMI.addActionListener(this);
	add(singleNMI);

	singleSMI = new JMenuItem("Single S", new ImageIcon(GMedia.getImage("paperWsingleS")));
	singleSMI.setAccelerator(KeyStroke.getKeyStroke('2', ActionEvent.ALT_MASK));
	singleSMI.setMnemonic('s');
	singleSMI.addActionListener(this);
	add(singleSMI);

	singleEMI = new JMenuItem("Single E", new ImageIcon(GMedia.getImage("paperWsingleE")));
	singleEMI.setAccelerator(KeyStroke.getKeyStroke('3', ActionEvent.ALT_MASK));
	singleEMI.setMnemonic('e');
	singleEMI.addActionListener(this);
	add(singleEMI);

	singleWMI = new JMenuItem("Single W", new ImageIcon(GMedia.getImage("paperWsingleW")));
	singleWMI.setAccelerator(KeyStroke.getKeyStroke('4', ActionEvent.ALT_MASK));
	singleWMI.setMnemonic('w');
	singleWMI.addActionListener(this);
	add(singleWMI);

	doubleNSMI = new JMenuItem("Double NS", new ImageIcon(GMedia.getImage("paperWdoubleNS")));
	doubleNSMI.setAccelerator(KeyStroke.getKeyStroke('5', ActionEvent.ALT_MASK));
	doubleNSMI.setMnemonic('d');
	doubleNSMI.addActionListener(this);
	add(doubleNSMI);

	doubleEWMI = new JMenuItem("Double EW", new ImageIcon(GMedia.getImage("paperWdoubleEW")));
	doubleEWMI.setAccelerator(KeyStroke.getKeyStroke('6', ActionEvent.ALT_MASK));
	doubleEWMI.setMnemonic('o');
	doubleEWMI.addActionListener(this);
	add(doubleEWMI);

	quadMI = new JMenuItem("Quad", new ImageIcon(GMedia.getImage("paperWquad")));
	quadMI.setAccelerator(KeyStroke.getKeyStroke('7', ActionEvent.ALT_MASK));
	quadMI.setMnemonic('q');
	quadMI.addActionListener(this);
	add(quadMI);

	bombMI = new JMenuItem("Bomb", new ImageIcon(GMedia.getImage("paperWbomb")));
	bombMI.setAccelerator(KeyStroke.getKeyStroke('8', ActionEvent.ALT_MASK));
	bombMI.setMnemonic('b');
	bombMI.addActionListener(this);
	add(bombMI);

	powerMI = new JMenuItem("Power Plant", new ImageIcon(GMedia.getImage("paperWpower")));
	powerMI.setAccelerator(KeyStroke.getKeyStroke('9', ActionEvent.ALT_MASK));
	powerMI.setMnemonic('p');
	powerMI.addActionListener(this);
	add(powerMI);

	scramblerNSMI = new JMenuItem("Scrambler NS", new ImageIcon(GMedia.getImage("paperWscramblerNS")));
	scramblerNSMI.setAccelerator(KeyStroke.getKeyStroke('0', ActionEvent.ALT_MASK));
	scramblerNSMI.setMnemonic('c');
	scramblerNSMI.addActionListener(this);
	add(scramblerNSMI);

	scramblerEWMI = new JMenuItem("Scrambler EW", new ImageIcon(GMedia.getImage("paperWscramblerEW")));
	// Alt with minus, following the ten digit keys, selects Scrambler EW.
	scramblerEWMI.setAccelerator(KeyStroke.getKeyStroke('-', ActionEvent.ALT_MASK));
	scramblerEWMI.setMnemonic('r');
	scramblerEWMI.addActionListener(this);
	add(scramblerEWMI);
    }

    public void actionPerformed(ActionEvent ev)
    {
	Object source = ev.getSource();

 	// The event source identifies the entry; a source that matches no entry is ignored.
 	if (source == singleNMI)
	    gridp.selectItem('1');
	else if (source == singleSMI)
	    gridp.selectItem('2');
	else if (source == singleEMI)
	    gridp.selectItem('3');
	else if (source == singleWMI)
	    gridp.selectItem('4');
	else if (source == doubleNSMI)
	    gridp.selectItem('5');
	else if (source == doubleEWMI)
	    gridp.selectItem('6');
	else if (source == quadMI)
	    gridp.selectItem('7');
	else if (source == bombMI)
	    gridp.selectItem('8');
	else if (source == powerMI)
	    gridp.selectItem('9');
	else if (source == scramblerNSMI)
	    gridp.selectItem('0');
	else if (source == scramblerEWMI)
	    gridp.selectItem('-');
    }

    /**
     * p of 1 enables the four singles, 2 adds the doubles and the bomb, and 4 adds the quad and
     * both scramblers. The power plant is enabled for any p of 0 or more. For example, p = 3
     * enables the singles, doubles, bomb and power plant, but not the quad or the scramblers.
     */
    public void enableForPower(int p)
    {
        // Minus one disables the whole menu and leaves each entry's own enabled state as it was.
        if (p == -1)
            setEnabled(false);
        else {
            setEnabled(true);
            singleNMI.setEnabled(p >= 1);
            singleSMI.setEnabled(p >= 1);
            singleEMI.setEnabled(p >= 1);
            singleWMI.setEnabled(p >= 1);
            doubleNSMI.setEnabled(p >= 2);
            doubleEWMI.setEnabled(p >= 2);
            bombMI.setEnabled(p >= 2);
            quadMI.setEnabled(p >= 4);
            scramblerNSMI.setEnabled(p >= 4);
            scramblerEWMI.setEnabled(p >= 4);
            // With p of 0, the power plant is the only entry left enabled.
            powerMI.setEnabled(p >= 0);
        }
    }
}
