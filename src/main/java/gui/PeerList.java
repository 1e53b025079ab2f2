/*
 * Swing panel listing the peers a NetConnector knows, with a label giving the host name and port
 * of the selected peer. As an Observer it reacts to connector notifications. One carrying a
 * PeerInfo refreshes the label only when that exact peer is selected; any other notification
 * rebuilds the list from a copy of the connector's peers. Other code can read the selection or
 * attach its own listeners to the inner list.
 */
package gui;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.NetConnector;
import net.PeerInfo;

/**
 * Lists the known peers and shows the address of the selected one.
 */
public class PeerList extends JPanel implements Observer, ListSelectionListener {

    private DefaultListModel listData;
    private JList list;
    private JLabel peerIpLabel;

    public PeerList() {
        super(new BorderLayout());

        listData = new DefaultListModel();
        list = new JList(listData);
        peerIpLabel = new JLabel(" IP: ");

        list.setVisibleRowCount(7);

        add("Center", list);
        add("South", peerIpLabel);

        list.addListSelectionListener(this);
    }

    /**
     * A cleared selection gives a null value and leaves the label as a bare " IP:".
     */
    public void valueChanged(ListSelectionEvent arg0) {
        PeerInfo pi = (PeerInfo) list.getSelectedValue();
        if (pi == null) {
            peerIpLabel.setText(" IP:");
        } else {
            peerIpLabel.setText(" IP: " + pi.addr.getHostName() + " (" + pi.addr.getPort() + ")");
        }
    }

    /**
     * Listeners are attached to the inner JList, so their events have the list, not this panel, as
     * source.
     */
    public void addListSelectionListener(ListSelectionListener l) {
        list.addListSelectionListener(l);
    }

    public PeerInfo getSelectedValue() {
        return (PeerInfo) list.getSelectedValue();
    }

    public void update(Observable theObservable, final Object obj) {
        if (theObservable instanceof NetConnector) {
            // The connector calls from its own thread: the peers are taken here, and the list is
            // changed on the event thread
            final ArrayList<PeerInfo> peers = new ArrayList<PeerInfo>(((NetConnector)theObservable).getPeers());
            SwingUtilities.invokeLater(new Runnable() { public void run() {
            if (obj instanceof PeerInfo) {
                // This is an identity comparison: only the same PeerInfo object that is selected
                // updates the label.
                if (list.getSelectedValue() == obj) {
                    PeerInfo pi = (PeerInfo) obj;
                    peerIpLabel.setText("IP: " + pi.addr.getHostName() + " (" + pi.addr.getPort() + ")");
                }
            } else {
                // The list is rebuilt in the connector's order from the copy taken on the
                // notifying thread, so later changes by that thread do not affect this loop.
                listData.clear();
                for (PeerInfo pi : peers) {
                    listData.addElement(pi);
                }
            }
            }});
        }
    }
}
