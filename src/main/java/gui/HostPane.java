/*
 * A form for hosting a networked game, with fields for map, port, who moves first and an optional
 * password. Pressing Host copies the settings into the NetConnector, locks the form, opens the
 * connection and asks Main for a host game. A background thread then calls Main.startHostedGame. A
 * true result sets the status to playing; otherwise the status goes back to waiting and the form
 * is unlocked on the event thread. Cancel resets the status, cancels the pending host game and
 * unlocks the form.
 */
package gui;

import game.Maps;

import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.NetConnector;
import net.NetGame;

public class HostPane extends JPanel implements ActionListener {

    /*
       GUI Components
    */
    private PeerList peerList = new PeerList();
    /**
     * Choosing a map stores it in the NetConnector at once. startPressed later reads the map from
     * the connector, not from this box.
     */
    private JComboBox mapName = new JComboBox(Maps.getMapList());
    private JTextField portF = new JTextField("2379", 5);
    private JCheckBox firstCB = new JCheckBox("I go first", true);
    private JTextField pwdF = new JTextField("", 10);
    private JButton startB, cancelB;

    private Main reportTo;
    private NetConnector netConnector;
    private NetPanel netPanel;
    
    // attributes that are not local to startPressed()
    private NetGame hostingNetGame = null;


    public HostPane(Main reportTo, NetPanel netPanel, NetConnector netConnector)
    {
	setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

	this.reportTo = reportTo;
	this.netConnector = netConnector;
	this.netPanel = netPanel;

	JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
	p.add(new JLabel("Map: "));
	p.add(mapName);
	add(p);

	portF.setInputVerifier(new NumericTextInputVerifier(1, 65535));
	p = new JPanel(new FlowLayout(FlowLayout.LEFT));
	p.add(new JLabel("Port: "));
	p.add(portF);
	add(p);

	p = new JPanel(new FlowLayout(FlowLayout.LEFT));
	p.add(firstCB);
	add(p);

	p = new JPanel(new FlowLayout(FlowLayout.LEFT));
	p.add(new JLabel("Pwd: "));
	p.add(pwdF);
	add(p);

	p = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	cancelB = new JButton("Cancel");
	cancelB.setEnabled(false);
	p.add(cancelB);
	startB = new JButton("Host");
	p.add(startB);
	add(p);

	// event handler
	cancelB.addActionListener(this);
	startB.addActionListener(this);
	mapName.addActionListener(this);
	
	// Replaces the 2379 placeholder with the port the connector already holds.
	portF.setText("" + netConnector.getGamePort());
    }

    /*
       Actions
    */
    public void actionPerformed(ActionEvent ev)
    {
	Object source = ev.getSource();

	if (source == cancelB)
	    cancelPressed();
	else if (source == startB)
	    startPressed();
	else if (source == mapName)
	    netConnector.setMapName((String)mapName.getSelectedItem());
    }

    private void startPressed()
    {
	int port;

	// get port number
	try { 
	    // Non-numeric text makes a beep and selects and refocuses the field, leaving the form and
	    // the connector unchanged.
	    port = Integer.parseInt(portF.getText()); 
	} catch (NumberFormatException e) { 
	    Toolkit.getDefaultToolkit().beep();
	    portF.selectAll();
	    portF.requestFocus();
	    return;
	}
	netConnector.setGamePort(port);
	netConnector.setHostGoesFirst(firstCB.isSelected());

	// start game and open connection
	disableHostFields();
	netConnector.open();
        
	netConnector.setStatusHosting();
	hostingNetGame = reportTo.makeHostGame();

	new Thread() {
	    public void run() {
			String pwd = pwdF.getText();
			if (pwd.equals(""))
			    pwd = null;

		    // This call runs off the event thread. It reads the settings back from the connector,
		    // which holds the values stored above.
		    if (reportTo.startHostedGame(netConnector.getMapName(),
			   			 netConnector.getGamePort(),
					 	 netConnector.getHostGoesFirst(),
					 	 pwd))
				netConnector.setStatusPlaying();
		    else {    // cancelled or request returned
				netConnector.setStatusWaiting();
				// The form is Swing's: it is changed on the event thread
				SwingUtilities.invokeLater(new Runnable() {
				    public void run() { enableHostFields(); }
				});
		    }
		}
	    }.start();
    }

    private void cancelPressed() 
    {
        netConnector.setStatusWaiting();
        // Stays null until Host has been pressed at least once.
        if (hostingNetGame != null) {
				hostingNetGame.cancelConnection();
		}

		// After a cancel, the background thread may also reach its failure branch and unlock the
		// form a second time, applying the same settings.
		enableHostFields();
    }

    private void disableHostFields()
    {
	mapName.setEnabled(false);
	portF.setEnabled(false);
	pwdF.setEnabled(false);
	firstCB.setEnabled(false);
	startB.setEnabled(false);
	cancelB.setEnabled(true);
	netPanel.setStateHosting();
    }

    private void enableHostFields()
    {
	mapName.setEnabled(true);
	portF.setEnabled(true);
	pwdF.setEnabled(true);
	firstCB.setEnabled(true);
	startB.setEnabled(true);
	cancelB.setEnabled(false);
	netPanel.setStateWaiting();
    }
}
