/*
 * Drives a fresh game window for each test through its menus, dialogs and keys. Tests that change
 * shared statics, such as Maps.BLOCK_RAND or GameGrid.POWER_DOUBLE, put them back in finally,
 * since every window in the run reads them.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import game.GameGrid;
import game.Maps;

class LocalGameTest {
    Main m;

    @BeforeEach
    void open() throws Exception {
        m = Ui.main();
    }

    @AfterEach
    void close() {
        Ui.close(m);
    }

    @Test
    void abortStopsTheGame() {
        Ui.newGame(m, "Open");
        Ui.click(Ui.item(m, "Abort Game"));
        assertTrue(Ui.status(m).endsWith("Game Aborted"));
        // Menu 1 is disabled once no game runs, and New Game is offered again.
        assertFalse(m.getJMenuBar().getMenu(1).isEnabled());
        assertTrue(Ui.item(m, "New Game...").isEnabled());
    }

    @Test
    void optionsRefuseBadFrequencyAndTakeGoodOnes() {
        double block = Maps.BLOCK_RAND;
        try {
            // Uses clickLater because the Options dialog is modal, and a click run on the event
            // thread would wait until it closed.
            Ui.clickLater(Ui.item(m, "Options..."));
            JDialog d = Ui.dialog("Options");
            List<JTextField> f = Ui.all(d, JTextField.class);
            // 0.7 is above the 0.5 the frequencies allow, so OK leaves the dialog open and the
            // value untouched.
            Ui.edt(() -> f.get(0).setText("0.7"));
            Ui.click(Ui.button(d, "OK"));
            assertTrue(d.isShowing());
            assertEquals(block, Maps.BLOCK_RAND);
            // The checkbox is the power-doubling rule; unticking it with a valid 0.2 applies both
            // settings and closes the dialog.
            Ui.edt(() -> { f.get(0).setText("0.2"); Ui.find(d, JCheckBox.class).setSelected(false); });
            Ui.click(Ui.button(d, "OK"));
            Ui.until("dialog closed", () -> !d.isShowing());
            assertEquals(0.2, Maps.BLOCK_RAND);
            assertFalse(GameGrid.POWER_DOUBLE);

            Ui.newGame(m, "Open");
            assertFalse(Ui.item(m, "Options...").isEnabled());
            // Uses invokeLater because the notice is modal; calling doOptions directly checks its
            // own guard, not just the disabled item.
            javax.swing.SwingUtilities.invokeLater(m::doOptions);
            assertEquals("Can't change options during a game", Ui.closeNotice("Notice"));
        } finally {
            Maps.BLOCK_RAND = block;
            GameGrid.POWER_DOUBLE = true;
        }
    }

    @Test
    void displayTogglesFlipTheOverlay() {
        Ui.newGame(m, "Open");
        BufferedImage plain = Ui.paint(Ui.board(m));
        Ui.click(Ui.item(m, "Show Influence"));
        assertTrue(GameGrid.showChecks);
        // Turning influence on changes the painted board, and turning it off gives it back pixel
        // for pixel.
        assertFalse(Ui.same(plain, Ui.paint(Ui.board(m))));
        Ui.click(Ui.item(m, "Show Influence"));
        assertFalse(GameGrid.showChecks);
        assertTrue(Ui.same(plain, Ui.paint(Ui.board(m))));

        // Show Scramble starts ticked, so the first click turns it off.
        Ui.click(Ui.item(m, "Show Scramble"));
        assertFalse(GameGrid.showScramble);
        Ui.click(Ui.item(m, "Show Scramble"));
        assertTrue(GameGrid.showScramble);

        // A typed 'D' on the board toggles the debug grid.
        Ui.key(Ui.board(m), 'D');
        assertTrue(Main.DEBUG_GRID);
        Ui.key(Ui.board(m), 'D');
        assertFalse(Main.DEBUG_GRID);
    }

    @Test
    void themesRenameSidesAndColourTheToolbar() {
        Ui.newGame(m, "Open");
        ItemsToolbar bar = Ui.find(m.getContentPane(), ItemsToolbar.class);
        Color paper = bar.getBackground();
        Ui.click(Ui.item(m, "Space"));
        assertTrue(Ui.status(m).startsWith("Yellow: 0   Green: 0"));
        // Space renames the sides Yellow and Green and darkens the toolbar; Paper restores both
        // names and the first colour.
        assertEquals(new Color(10, 10, 10), bar.getBackground());
        Ui.click(Ui.item(m, "Paper"));
        assertTrue(Ui.status(m).startsWith("White: 0   Black: 0"));
        assertNotEquals(new Color(10, 10, 10), bar.getBackground());
        assertEquals(paper, bar.getBackground());
    }
}
