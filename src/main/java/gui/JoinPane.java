/*
 * Lets the user join a networked game by host, port and optional password. When it listens to a
 * list of peers, selecting a peer asks the NetConnector for that peer's info and fills in the host
 * and port at once. The map name comes later through update, which the connector calls as an
 * Observer. The Join button runs Main.startJoinedGame on a background thread and marks the
 * connector as playing if that call returns true.
 */
package gui;

import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.NetConnector;
import net.PeerInfo;

@SuppressWarnings("serial")
public class JoinPane extends JPanel implements
										ActionListener,
										ListSelectionListener,
										Observer {

	private JTextField hostF	= new JTextField("127.0.0.1",10);
	/**
	 * This default is replaced in the constructor by the connector's game port.
	 */
	private JTextField portF	= new JTextField("2379",5);
	private JLabel mapL			= new JLabel("Map: --none--");
	private JTextField pwdF		= new JTextField("", 10);
	private JButton joinB		= new JButton("Join");
	
	private Main reportTo;
	private NetConnector netConnector;

	/**
	 * The peer whose details are on screen. update compares against it by reference, and
	 * clearPeerInfo resets it to null.
	 */
	private PeerInfo currentPeer = null;
	

	public JoinPane(Main rt, NetConnector netConn) {
		super();
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		reportTo = rt;
		netConnector = netConn;

		// host
		hostF.setInputVerifier(new NonNullTextInputVerifier(20));
		JPanel hostPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		hostPanel.add(new JLabel("Host: "));
		hostPanel.add(hostF);
		add(hostPanel);
			
		// port
		portF.setInputVerifier(new NumericTextInputVerifier(1,65535));
		JPanel portPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		portPanel.add(new JLabel("Port: "));
		portPanel.add(portF);
		add(portPanel);

		// password
		JPanel pwdPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pwdPanel.add(new JLabel("Pwd: "));
		pwdPanel.add(pwdF);
		add(pwdPanel);

		// map name
		JPanel mapPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		mapPanel.add(mapL);
		add(mapPanel);

		// join button
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(joinB);
		add(buttonPanel);
		
		joinB.addActionListener(this);
		netConn.addObserver(this);

		// Overrides the "2379" default with the port the connector reports.
		portF.setText(""+netConn.getGamePort());
	}


	// --- actionPerformed (JButtons)  ---
	public void actionPerformed(ActionEvent ev) {
		if (ev.getSource() == joinB) {
			joinPressed();
		}
	}
	

	// --- valueChanged (JList) ---
	public void valueChanged(ListSelectionEvent ev) {
		// user selects a different game
		JList l = (JList)ev.getSource();
		// The cast assumes every list entry is a PeerInfo; a null value means the selection was
		// cleared.
		PeerInfo peer = (PeerInfo)l.getSelectedValue();

		if (peer == null) {
			// nothing selected
			clearPeerInfo();
		}
		else {
			// new info will now arrive in update()
			netConnector.sendGetInfo(peer);
			// Showing the peer also records it as currentPeer, so the connector's later reply for
			// this same object passes the check in update.
			showPeerInfo(peer);	// host/port
		}
	}
	

	// --- update (Observable) ---
	public void update(Observable o, final Object arg) {
		// Replies for a peer that is no longer current, or for another object, are ignored.
		if (o instanceof NetConnector &&
			arg instanceof PeerInfo &&
			currentPeer == arg) {

			// The connector calls from its own thread; the fields are set on the event thread, so
			// that this does not interleave with the same call from valueChanged().
			SwingUtilities.invokeLater(new Runnable() {
				public void run() { showPeerInfo((PeerInfo)arg); }
			});
		}
	}
	

	// --- joinPressed ---
	private void joinPressed() {
		// user pressed "join" game
		(new Thread() {
			// Runs on its own thread so the event thread stays free while startJoinedGame runs.
			public void run() {
				int port;
				try {
					// A non-numeric port beeps, selects the port text, refocuses the field and
					// abandons the join.
					port = Integer.parseInt(portF.getText());
				}
				catch (NumberFormatException ex) {
					Toolkit.getDefaultToolkit().beep();
					portF.selectAll();
					portF.requestFocus();
					return;
				}
				
				String host = hostF.getText();
				String pwd = pwdF.getText();
				// An empty password is passed on as null.
				if (pwd.equals("")) pwd = null;
				if (reportTo.startJoinedGame(host, port, pwd)) {
					netConnector.setStatusPlaying();
				}
			}
		}).start();
	}


	// --- clearPeerInfo ---
	private void clearPeerInfo() {
		// Clearing currentPeer makes update drop any reply that arrives after the selection was
		// cleared.
		mapL.setText("Map: --none--");
		currentPeer = null;
	}


	// --- showPeerInfo ---
	private void showPeerInfo(PeerInfo peer) {
		currentPeer = peer;

		hostF.setText("");
		portF.setText("");
		hostF.setText(peer.addr.getHostName());
		portF.setText(""+peer.game.gamePort);
		mapL.setText("Map: "+peer.game.mapName);
	}


	// --- setGUIEnabled ---
	public void setGUIEnabled(boolean on) {
		// The map label is left as it is; only the editable fields and the Join button are
		// toggled.
		hostF.setEnabled(on);
		portF.setEnabled(on);
		pwdF.setEnabled(on);
		joinB.setEnabled(on);
	}

}
