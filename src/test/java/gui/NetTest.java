/*
 * Plays network games between two windows in one JVM, each opened on its net panel. One window
 * hosts with a port and password, and the other picks it from its peer list and joins. Tests then
 * check that moves, chat and an abort cross over. Network threads update the windows on their own,
 * so most checks poll with Ui.until.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Two game windows in one JVM play the two machines; the LAN broadcast goes to 127.0.0.1. */
class NetTest {
    Main a, b;

    @BeforeEach
    void openNetPanels() throws Exception {
        a = Ui.main();
        Ui.click(Ui.item(a, "Net Game..."));
        b = Ui.main();
        Ui.click(Ui.item(b, "Net Game..."));
    }

    @AfterEach
    void closeBoth() {
        try {
            // A game left running is aborted from a, its notice is closed, and the test waits for
            // b to return to its net panel before both windows close.
            if (Ui.item(a, "Abort Game").isEnabled()) {
                Ui.click(Ui.item(a, "Abort Game"));
                Ui.closeNotice("Abort Game");
                Ui.until("b back at its net panel", () -> Ui.side(b) instanceof NetPanel);
            }
        } finally {
            Ui.close(a);
            Ui.close(b);
        }
    }

    /**
     * Returns the peer list in the window's net panel; the cast fails if the side panel is
     * anything else.
     */
    static JList<?> peers(Main m) {
        return Ui.find((NetPanel) Ui.side(m), JList.class);
    }

    static boolean lists(Main m, String text) {
        JList<?> l = peers(m);
        for (int i = 0; i < l.getModel().getSize(); i++)
            if (l.getModel().getElementAt(i).toString().endsWith(text)) return true;
        return false;
    }

    /**
     * Port 0 asks the system for a free port, which is released again on return so a host can bind
     * it.
     */
    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * A port counts as free when a server socket can bind it; that socket is closed again at once.
     */
    static boolean portFree(int port) {
        try (ServerSocket s = new ServerSocket(port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    void netPanelsListEachOtherAndNames() {
        // Both windows use the default name Player1, so each lists the other under it.
        Ui.until("peers", () -> lists(a, "Player1") && lists(b, "Player1"));
        JTextField name = Ui.find((NetPanel) Ui.side(b), JTextField.class);
        Ui.edt(() -> { name.setText("Bob"); name.postActionEvent(); });
        Ui.until("name", () -> lists(a, "Bob"));
    }

    @Test
    void chatReachesThePeerAndMarksTheTab() {
        NetPanel pb = (NetPanel) Ui.side(b);
        JTabbedPane tabs = Ui.find(pb, JTabbedPane.class);
        // b shows tab 1, so the message arrives while the chat tab is not selected, and that tab's
        // title gets a '*'.
        Ui.edt(() -> tabs.setSelectedIndex(1));
        ChatPane chat = Ui.find((NetPanel) Ui.side(a), ChatPane.class);
        JTextArea shown = Ui.find(Ui.find(pb, ChatPane.class), JTextArea.class);
        JTextField line = Ui.find(chat, JTextField.class);
        Ui.edt(() -> { line.setText("hello"); line.postActionEvent(); });
        Ui.until("chat marked", () -> shown.getText().equals("Player1: hello\n") && tabs.getTitleAt(0).equals("Chat*"));
        // An empty line is still sent and shown with the sender's name.
        Ui.edt(line::postActionEvent);
        Ui.until("empty line", () -> shown.getText().equals("Player1: hello\nPlayer1: \n"));
    }

    /** a hosts with a password; b picks a from its peer list and joins. */
    void hostAndJoin(boolean tryWrongPassword) throws Exception {
        int port = freePort();
        HostPane host = Ui.find((NetPanel) Ui.side(a), HostPane.class);
        List<JTextField> hf = Ui.all(host, JTextField.class);
        Ui.edt(() -> { hf.get(0).setText("" + port); hf.get(1).setText("pw"); });
        Ui.click(Ui.button(host, "Host"));
        // Waits until b's first peer entry carries a's game port, meaning b has a's game info.
        Ui.until("host info", () -> lists(b, "Player1") && port == ((net.PeerInfo) peers(b).getModel().getElementAt(0)).game.gamePort);
        // a's announce follows its game info and rebuilds b's list: let it land before the pick
        Thread.sleep(500);
        JoinPane join = Ui.find((NetPanel) Ui.side(b), JoinPane.class);
        List<JTextField> jf = Ui.all(join, JTextField.class);
        Ui.edt(() -> peers(b).setSelectedIndex(0));
        // the pick asks a for its game info, and the answer refills the fields from the network thread
        Thread.sleep(500);
        // Join field 1 holds the port and field 2 the password.
        assertEquals("" + port, jf.get(1).getText());
        assertEquals("Map: Random", Ui.find(join, JLabel.class, l -> l.getText().startsWith("Map")).getText());
        if (tryWrongPassword) {
            Ui.edt(() -> jf.get(2).setText("bad"));
            Ui.click(Ui.button(join, "Join"));
            // A wrong password is refused with a notice and b stays out of any network game; the
            // same join then succeeds with the right one.
            assertEquals("Incorrect password.", Ui.closeNotice("Password"));
            Ui.until("join refused", () -> !b.isNetworkGame());
        }
        Ui.edt(() -> jf.get(2).setText("pw"));
        Ui.click(Ui.button(join, "Join"));
        Ui.until("both playing", () -> Ui.side(a) instanceof InGameChatPanel && Ui.side(b) instanceof InGameChatPanel);
    }

    @Test
    void hostAndJoinStartTheSameGame() throws Exception {
        hostAndJoin(true);
        // Both boards paint the same pixels; menu 1 is enabled only for the host, whose turn comes
        // first.
        assertTrue(Ui.same(Ui.paint(Ui.board(a)), Ui.paint(Ui.board(b))));
        assertTrue(a.getJMenuBar().getMenu(1).isEnabled());
        assertFalse(b.getJMenuBar().getMenu(1).isEnabled());
    }

    @Test
    void movesChatAndAbortCrossOver() throws Exception {
        hostAndJoin(false);
        Ui.key(Ui.board(a), '9');
        Ui.place(Ui.board(a), 0, 0);
        // After a's move, b shows the plant and gets menu 1, since it is now b's turn.
        Ui.until("move on b", () -> Ui.shows(Ui.board(b), 0, 0, "paperWpower"));
        assertTrue(b.getJMenuBar().getMenu(1).isEnabled());
        Ui.key(Ui.board(a), '9');
        // A second move from a is refused because it is not a's turn, so the corner plug stays.
        Ui.place(Ui.board(a), 19, 0);
        assertTrue(Ui.shows(Ui.board(a), 19, 0, "papercornerplug"));

        JTextField line = Ui.find((InGameChatPanel) Ui.side(a), JTextField.class);
        JTextArea shown = Ui.find((InGameChatPanel) Ui.side(b), JTextArea.class);
        Ui.edt(() -> { line.setText("hi"); line.postActionEvent(); });
        Ui.until("in-game chat", () -> shown.getText().equals("Opponent: hi\n"));
        // The euro sign lies above 255, so this checks that chat text keeps characters wider than
        // one byte.
        Ui.edt(() -> { line.setText("5 \u20ac"); line.postActionEvent(); });
        Ui.until("a character above 255", () -> shown.getText().equals("Opponent: hi\nOpponent: 5 \u20ac\n"));

        Ui.click(Ui.item(a, "Abort Game"));
        // An abort from a shows this notice, and both windows fall back to their net panels with
        // no game left to abort on b.
        assertEquals("Lost connection or game aborted.", Ui.closeNotice("Abort Game"));
        Ui.until("net panels back", () -> Ui.side(a) instanceof NetPanel && Ui.side(b) instanceof NetPanel);
        assertFalse(Ui.item(b, "Abort Game").isEnabled());
    }

    @Test
    void cancelHostingFreesThePort() throws Exception {
        int port = freePort();
        HostPane host = Ui.find((NetPanel) Ui.side(a), HostPane.class);
        Ui.edt(() -> Ui.all(host, JTextField.class).get(0).setText("" + port));
        Ui.click(Ui.button(host, "Host"));
        // Cancel must release the host's port and enable the port field and the Host button again.
        Ui.until("hosting", () -> !portFree(port));
        Ui.click(Ui.button(host, "Cancel"));
        Ui.until("port freed", () -> portFree(port));
        assertTrue(Ui.button(host, "Host").isEnabled());
        assertTrue(Ui.all(host, JTextField.class).get(0).isEnabled());
    }
}
