package gui;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.NetConnector;

import util.GMedia;

/**
 * A side panel of Main holding a ChatPane, a HostPane and a JoinPane in
 * tabs.
 */
public class NetPanel extends SidePanel
                        implements ActionListener, FocusListener,
                                    ChangeListener {
    // The list of peers known to the connector
    private PeerList peerList = new PeerList();
    // The name of the player
    private JTextField nameF = new JTextField("Player", 10);
    // A button to close the NetPanel at any time
    private JButton closeB = new JButton(new ImageIcon(
        GMedia.getImage("NetClose")));
    // The panes in the tab
    private JTabbedPane panes = new JTabbedPane(JTabbedPane.BOTTOM);
    private HostPane hostPane;
    private JoinPane joinPane;
    private ChatPane chatPane;
    // The NetConnector used by this GUI object
    private NetConnector netConnector;
    // The Main window this is stowed in
    private Main reportTo;
    
    /**
     * Building the panel opens the shared connection. The PeerList is registered as an observer
     * first, so it sees updates from the start.
     */
    public NetPanel(Main reportTo, NetConnector netConnector) {
        // The vertical box layout arranges components from top to bottom
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        
        this.reportTo = reportTo;
        this.netConnector = netConnector;
        netConnector.addObserver(peerList);

        // uses a PeerList to hold player names
        add(peerList);
        
        // layout the text field controls
        JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        nameF.setInputVerifier(new NonNullTextInputVerifier(29));
        namePanel.add(new JLabel("Name: "));
        namePanel.add(nameF);
        namePanel.add(closeB);
        add(namePanel);
        
        // instantiate each tab pane
        chatPane = new ChatPane(this, netConnector);
        panes.add("Chat", chatPane);
        hostPane = new HostPane(reportTo, this, netConnector);
        panes.add("Host", hostPane);
        joinPane = new JoinPane(reportTo, netConnector);
        panes.add("Join", joinPane);
        add(panes);

        // Register event handlers and listen
        nameF.addFocusListener(this);
        // Both Enter and leaving the field send the name, so the same name may be sent twice.
        nameF.addActionListener(this);
        panes.addChangeListener(this);
        closeB.addActionListener(this);
        // The Join pane follows which peer is selected in the list.
        peerList.addListSelectionListener(joinPane);

        // Setup the network connection, which should remain persistent.  The
        // status change is made with the current player name.
        nameF.setText(netConnector.getPlayerName());
        // The field shows the connector's stored name before the status is set, and the status is
        // set before the connection opens.
        netConnector.setStatusWaiting();
        netConnector.open();
    }
    
    // Run when the user confirms the name or presses the close button
    public void actionPerformed(ActionEvent event) {
        Object obj = event.getSource();
        if(obj == nameF) {
            nameChanged();
        }
        else if(obj == closeB) {
            close();
        }
    }
    
    public void focusGained(FocusEvent event) {
    }

    // Run when the focus moves away from the name field
    public void focusLost(FocusEvent event) {
        Object obj = event.getSource();
        if(obj == nameF) {
            nameChanged();
        }
    }

    // Reset the title of the first (Chat) tab when it is selected
    public void stateChanged(ChangeEvent event) {
        // Index 0 is the Chat tab, the first one added.
        if(panes.getSelectedIndex() == 0) {
            // Remove the message indicator
            panes.setTitleAt(0, "Chat");
        }
    }
    
    /**
     * Closing shuts the connector that Main keeps. A later net game opens it again through a new
     * NetPanel.
     */
    public void close() {
        // The connector owns the network connection so it needs to close it
        netConnector.close();
        
        // Remove this panel from the main window
        reportTo.setSidePanel(null);
    }
    
    /**
     * Informs that there is a message to view.
     */
    public void notifyHasMessage() {
        // The asterisk is added only while Chat is not the visible tab. stateChanged removes it
        // when Chat is selected.
        if(panes.getSelectedIndex() != 0) {
            // Add the message indicator
            panes.setTitleAt(0, "Chat*");
        }
    }
    
    // Inform the network of a name change, when the field's verifier takes the name
    private void nameChanged() {
        if(nameF.getInputVerifier().verify(nameF))
            netConnector.setPlayerName(nameF.getText());
    }

    public void setStateHosting() {
        // Joining is disabled while this side is hosting.
        joinPane.setGUIEnabled(false);
    }
    
    public void setStateWaiting() {
        joinPane.setGUIEnabled(true);
    }
}
