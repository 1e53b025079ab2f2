/*
 * A chat panel. Typed text is echoed into a read-only area under the player's name and then passed
 * to the NetConnector. Incoming messages arrive through the ChatListener callback, are appended to
 * the area, and trigger a notice to the owning NetPanel. The Send button and Enter in the text
 * field both lead to sendMessage.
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
import net.NetConnector;
import net.PeerInfo;

public class ChatPane extends JPanel implements ActionListener, ChatListener {

    private JTextArea displayA = new JTextArea(12, 20);
    private JScrollPane scroll = new JScrollPane(displayA);
    private JTextField msgF = new JTextField("", 18);
    private JButton sendB = new JButton("Send");
    
    private NetConnector netConnector;
    private NetPanel toNotify;

    public ChatPane(NetPanel toNotify, NetConnector netConnector)
    {
	setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	this.toNotify = toNotify;
	this.netConnector = netConnector;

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
	netConnector.addChatListener(this);
    }


    // Listeners
    public void actionPerformed(ActionEvent ev)
    {
	sendMessage();
    }

    public void messageReceived(PeerInfo info, String msg)
    {
	displayA.append(info.name + ": " + msg);
	// Moving the caret to the end of the document makes the scroll pane follow the newest text.
	displayA.setCaretPosition(
		displayA.getDocument().getLength());
	toNotify.notifyHasMessage();
    }

    public void sendMessage()
    {
	String msg = msgF.getText();
	displayA.append(netConnector.getPlayerName() + ": " + msg + "\n");
	msgF.setText("");

	// The local echo is written before the text is sent, and empty text is sent as it is.
	netConnector.sendMessage(msg);
    }

}
