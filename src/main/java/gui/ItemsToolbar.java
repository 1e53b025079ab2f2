/*
 * Shows a vertical, non-floating toolbar with one button per game item, and tells the grid panel
 * which item the user picked. Each button press is turned into a one-character item code for
 * GridPanel.selectItem, and keyboard focus then goes back to the grid. enableForPower turns
 * buttons on or off by comparing a power value against each item's threshold. setTheme and
 * setPlayer each store one half of the icon key prefix and then reload every icon.
 */
package gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

import util.GMedia;

@SuppressWarnings("serial")
public class ItemsToolbar extends JToolBar implements ActionListener {
	
	private JButton singleN, singleS, singleE, singleW;
	private JButton doubleNS, doubleEW;
	private JButton quad;
	private JButton bomb;
	private JButton power;
	private JButton scramblerNS, scramblerEW;

	private GridPanel gridp;
	
	/**
	 * theme and player together form the prefix of every icon key. The constructor uses literal
	 * "spaceW" keys, which match these starting values, so changing these defaults does not change
	 * the first icons until setTheme or setPlayer runs.
	 */
	private String theme = "space";
	private String player = "W";
	
	
	public ItemsToolbar(GridPanel gridp) {
		super("Items", JToolBar.VERTICAL);
		this.gridp = gridp;
		this.setFloatable(false);
		// The toolbar background follows the current theme and is set again whenever setTheme is
		// called.
		this.setBackground(ThemeSettings.getGUIColor(theme));

		singleN = new JButton(new ImageIcon(GMedia.getImage("spaceWsingleN")));
		singleN.setToolTipText("Single North");
		singleN.addActionListener(this);
		add(singleN);

		singleS = new JButton(new ImageIcon(GMedia.getImage("spaceWsingleS")));
		singleS.setToolTipText("Single South");
		singleS.addActionListener(this);
		add(singleS);

		singleE = new JButton(new ImageIcon(GMedia.getImage("spaceWsingleE")));
		singleE.setToolTipText("Single East");
		singleE.addActionListener(this);
		add(singleE);

		singleW = new JButton(new ImageIcon(GMedia.getImage("spaceWsingleW")));
		singleW.setToolTipText("Single West");
		singleW.addActionListener(this);
		add(singleW);


		doubleNS = new JButton(new ImageIcon(GMedia.getImage("spaceWdoubleNS")));
		doubleNS.setToolTipText("Double North-South");
		doubleNS.addActionListener(this);
		add(doubleNS);

		doubleEW = new JButton(new ImageIcon(GMedia.getImage("spaceWdoubleEW")));
		doubleEW.setToolTipText("Double East-West");
		doubleEW.addActionListener(this);
		add(doubleEW);

		
		quad = new JButton(new ImageIcon(GMedia.getImage("spaceWquad")));
		quad.setToolTipText("Quad");
		quad.addActionListener(this);
		add(quad);

		
		bomb = new JButton(new ImageIcon(GMedia.getImage("spaceWbomb")));
		bomb.setToolTipText("Bomb");
		bomb.addActionListener(this);
		add(bomb);

		power = new JButton(new ImageIcon(GMedia.getImage("spaceWpower")));
		power.setToolTipText("Power Plant");
		power.addActionListener(this);
		add(power);

		
		scramblerNS = new JButton(new ImageIcon(GMedia.getImage("spaceWscramblerNS")));
		scramblerNS.setToolTipText("Scrambler North-South");
		scramblerNS.addActionListener(this);
		add(scramblerNS);

		scramblerEW = new JButton(new ImageIcon(GMedia.getImage("spaceWscramblerEW")));
		scramblerEW.setToolTipText("Scrambler East-West");
		scramblerEW.addActionListener(this);
		add(scramblerEW);

	}
	
	public void actionPerformed(ActionEvent ev) {
		Object src = ev.getSource();

		// Buttons map to codes '1' through '9', then '0' and '-', in declaration order, e.g. bomb
		// sends '8'. An event from any other source selects nothing but still reaches the focus
		// request below.
		if (src == singleN)			gridp.selectItem('1');
		else if (src == singleS)	gridp.selectItem('2');
		else if (src == singleE)	gridp.selectItem('3');
		else if (src == singleW)	gridp.selectItem('4');
		else if (src == doubleNS)	gridp.selectItem('5');
		else if (src == doubleEW)	gridp.selectItem('6');
		else if (src == quad)		gridp.selectItem('7');
		else if (src == bomb)		gridp.selectItem('8');
		else if (src == power)		gridp.selectItem('9');
		else if (src == scramblerNS)gridp.selectItem('0');
		else if (src == scramblerEW)gridp.selectItem('-');
		
		// Gives focus back to the grid after a click so that keyboard input goes to the grid, not
		// to the toolbar button.
		gridp.requestFocus();
	}

	/**
	 * Thresholds are 1 for the singles, 2 for the doubles and the bomb, and 4 for quad and the
	 * scramblers. For example, pow = 3 enables the singles, doubles, bomb and power plant but not
	 * quad or the scramblers. The power plant needs only pow >= 0, so only a negative value
	 * disables it.
	 */
	public void enableForPower(int pow) {
		singleN.setEnabled(pow >= 1);
		singleS.setEnabled(pow >= 1);
		singleE.setEnabled(pow >= 1);
		singleW.setEnabled(pow >= 1);
		doubleNS.setEnabled(pow >= 2);
		doubleEW.setEnabled(pow >= 2);
		bomb.setEnabled(    pow >= 2);
		quad.setEnabled(    pow >= 4);
		scramblerNS.setEnabled(pow >=4);
		scramblerEW.setEnabled(pow >=4);
		power.setEnabled(   pow >= 0);
	}

	public void setTheme(String theme) {
		this.theme = theme;
		setBackground(ThemeSettings.getGUIColor(theme));
		updateIcons();
	}
	
	/**
	 * true selects the "W" set and false the "B" set; the icons are reloaded at once.
	 */
	public void setPlayer(boolean white) {
		if (white) player = "W";
		else player = "B";
		updateIcons();
	}
	
	/**
	 * Builds each key as theme + player + item suffix, e.g. "space" + "B" + "quad" gives
	 * "spaceBquad". A new ImageIcon is created for every button on each call.
	 */
	private void updateIcons() {
		singleN.setIcon(new ImageIcon(GMedia.getImage(theme + player + "singleN")));
		singleS.setIcon(new ImageIcon(GMedia.getImage(theme + player + "singleS")));
		singleE.setIcon(new ImageIcon(GMedia.getImage(theme + player + "singleE")));
		singleW.setIcon(new ImageIcon(GMedia.getImage(theme + player + "singleW")));

		doubleNS.setIcon(new ImageIcon(GMedia.getImage(theme + player + "doubleNS")));
		doubleEW.setIcon(new ImageIcon(GMedia.getImage(theme + player + "doubleEW")));

		quad.setIcon(new ImageIcon(GMedia.getImage(theme + player + "quad")));

		bomb.setIcon(new ImageIcon(GMedia.getImage(theme + player + "bomb")));
		power.setIcon(new ImageIcon(GMedia.getImage(theme + player + "power")));

		scramblerNS.setIcon(new ImageIcon(GMedia.getImage(theme + player + "scramblerNS")));
		scramblerEW.setIcon(new ImageIcon(GMedia.getImage(theme + player + "scramblerEW")));
	}

}
