/*
 * A chat panel. Sent text is echoed as Self and handed to the NetGame. Messages from the
 * ChatListener callback are appended as Opponent, and the view scrolls to the newest line. The
 * sender's name in the PeerInfo is not shown.
 */
package gui;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.ChatListener;
import net.NetGame;
import net.PeerInfo;

public class InGameChatPanel extends SidePanel 
				implements ActionListener, ChatListener {

    private JTextArea displayA = new JTextArea(12, 20);
    private JScrollPane scroll = new JScrollPane(displayA);
    private JTextField msgF = new JTextField("", 18);
    private JButton sendB = new JButton("Send");
    
    private NetGame netGame;

    public InGameChatPanel(NetGame netGame)
    {
	this.netGame = netGame;

	setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

	displayA.setLineWrap(true);
	displayA.setEditable(false);
	add(scroll);

	JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
	p.add(msgF);
	p.add(sendB);
	add(p);

	// listeners
	sendB.addActionListener(this);
	msgF.addActionListener(this);
	this.netGame.addChatListener(this);
    }


    // Listeners
    public void actionPerformed(ActionEvent ev)
    {
		sendMessage();
    }

    public void messageReceived(PeerInfo info, String msg)
    {
		// Each received message gets its own trailing newline, so lines stay separate whatever the
		// peer sent.
		displayA.append("Opponent: " + msg + "\n");
		displayA.setCaretPosition(
			displayA.getDocument().getLength());
    }

    public void sendMessage()
    {
		String msg = msgF.getText();
		displayA.append("Self: " + msg + "\n");
		msgF.setText("");

		// Enter in the field and the Send button both reach this method through actionPerformed.
		netGame.sendMessage(msg);
    }
}
