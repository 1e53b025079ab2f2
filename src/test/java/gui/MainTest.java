/*
 * Checks the window's start, its help, one local move and quitting. The start runs on a plain
 * thread with a time limit, because a modal notice during loading would block the constructor. The
 * quit test catches System.exit with a security manager so the JVM keeps running.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

import util.GMedia;

class MainTest {

    @Test
    void startLoadsEveryImageWithoutNotice() throws Exception {
        Main[] m = new Main[1];
        // If loading stops at a modal notice, the constructor never returns and m[0] is still null
        // after the 30 second join.
        Thread t = new Thread(() -> m[0] = new Main());
        t.start();
        t.join(30000);
        assertNotNull(m[0], "the start stopped at a notice");
        assertEquals("Select New Game from the Game menu to begin", Ui.status(m[0]));
        // Every theme has all 31 item images at 24 pixels, the cell size that the board and
        // Ui.place use.
        for (String theme : new String[] {"paper", "space", "wood"})
            for (String name : ("Wflag WsingleN WsingleS WsingleE WsingleW WdoubleNS WdoubleEW Wquad Wbomb Wpower "
                    + "WscramblerNS WscramblerEW Bflag BsingleN BsingleS BsingleE BsingleW BdoubleNS BdoubleEW Bquad "
                    + "Bbomb Bpower BscramblerNS BscramblerEW empty none block plug cornerplug rubble fire").split(" "))
                assertEquals(24, GMedia.getImage(theme + name).getWidth(null), theme + name);
        for (JButton b : Ui.all(Ui.find(m[0].getContentPane(), ItemsToolbar.class), JButton.class))
            assertEquals(24, b.getIcon().getIconWidth());
        assertEquals(480, GMedia.getImage("splash").getWidth(null));
        m[0].dispose();
    }

    @Test
    void helpShowsReadme() throws Exception {
        Main m = Ui.main();
        Ui.click(Ui.item(m, "Help"));
        JFrame help = null;
        for (Frame f : Frame.getFrames())
            if (f.isShowing() && f.getTitle().endsWith("Help")) help = (JFrame) f;
        assertNotNull(help);
        assertTrue(Ui.find(help.getContentPane(), JEditorPane.class).getPage().toString().endsWith("/Readme.html"));
        help.dispose();
        m.dispose();
    }

    @Test
    void localGamePlacesWhitePlantAndPassesTurn() throws Exception {
        Main m = Ui.main();
        Ui.newGame(m, "Open");
        GridPanel board = Ui.board(m);
        Ui.key(board, '9');
        Ui.place(board, 0, 0);
        // A plant on White's corner plug is drawn with the paper theme's White plant image, gives
        // White 2 and passes the turn.
        assertTrue(Ui.shows(board, 0, 0, "paperWpower"));
        assertEquals("White: 2   Black: 0     Black's Turn", Ui.status(m));
        Ui.close(m);
    }

    @Test
    @SuppressWarnings("removal")
    void quitAbortsTheGameClosesTheConnectorAndExits() throws Exception {
        int[] exit = {-1};
        // checkPermission allows everything; checkExit records the status and throws, so the quit
        // can't end the test JVM.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(java.security.Permission p) { }
            public void checkExit(int status) { exit[0] = status; throw new SecurityException(); }
        });
        try {
            Main m = Ui.main();
            Ui.newGame(m, "Open");
            Ui.click(Ui.item(m, "Quit"));
            assertTrue(Ui.status(m).endsWith("Game Aborted"));
            // Quit aborts the running game first, then exits with status 0 and disposes the
            // window.
            assertEquals(0, exit[0]);
            assertFalse(m.isDisplayable());

            Main n = Ui.main();
            Ui.click(Ui.item(n, "Net Game..."));
            Ui.click(Ui.item(n, "Quit"));
            // Binding UDP port 2999 throws if the net panel's connector still holds it, so this
            // checks that Quit closed it.
            new java.net.DatagramSocket(2999).close();
        } finally {
            System.setSecurityManager(null);
        }
    }
}
