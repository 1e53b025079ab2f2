/*
 * Checks the game rules on small hand-drawn boards. start turns rows of characters into a
 * grid[x][y] of item codes and starts a game on it with one shared GameGrid. Tests then move
 * through the grid's own calls and read the results from three places: the item offered for a
 * cell, the same map array (which the grid plays on), and the totals parsed out of the status
 * line.
 */
package game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import gui.Main;
import gui.Ui;

/** The rules, on boards handed in with useMap and played with the grid's own calls. */
class GameGridTest {
    static final int NOTHING = -1, RUBBLE = 4, FIRE = 5, W_SINGLE_N = 7, B_BOMB = 26;

    static Main main;
    static GameGrid g;

    @BeforeAll
    static void open() throws Exception {
        main = Ui.main();
        g = new GameGrid(main, Ui.board(main));
    }

    @AfterAll
    static void close() {
        // Restores the flag that the power test clears, so a failure before that test's own reset
        // doesn't reach other tests.
        GameGrid.POWER_DOUBLE = true;
        Ui.close(main);
    }

    /**
     * Starts a game on rows of cells: ' ' none . empty # block o plug r rubble C corner plug; White's pieces
     * F flag, N S E W singles, D H doubles N/S and E/W, Q quad, B bomb, P plant, X Y scramblers N/S and E/W;
     * Black's the same in lower case.
     */
    static int[][] start(String... rows) {
        // The first row sets the width, so all rows must be as long; "PPF", "..f" gives a 3 by 2
        // map.
        int[][] map = new int[rows[0].length()][rows.length];
        for (int y = 0; y < rows.length; y++)
            for (int x = 0; x < map.length; x++) {
                char c = rows[y].charAt(x);
                // Legend characters are their own index ('r' is 4); pieces add their index to
                // White's base 6 or Black's base 18, so 'b' is 18 + 8 = 26.
                map[x][y] = c == 'C' ? 30 : " .#or".indexOf(c) >= 0 ? " .#or".indexOf(c)
                    : Character.isUpperCase(c) ? 6 + "FNSEWDHQBPXY".indexOf(c) : 18 + "fnsewdhqbpxy".indexOf(c);
            }
        g.abortGame();
        g.useMap(map);
        g.beginGameOnMap();
        g.showMessage("");
        return map;
    }

    /**
     * Returns the item that placing the key's piece at x, y would give, or NOTHING if it is
     * refused; it can be FIRE on influenced rubble or RUBBLE on one's own piece.
     */
    static int offered(int x, int y, char key) {
        g.setMouseLocation(x, y);
        g.selectItem(key);
        return g.getSelectedItem();
    }

    static void move(int x, int y, char key) {
        offered(x, y, key);
        assertTrue(g.placeItem(), "move at " + x + "," + y);
    }

    static int power(String side) {
        Matcher m = Pattern.compile(side + ": (-?\\d+)").matcher(Ui.status(main));
        assertTrue(m.find());
        return Integer.parseInt(m.group(1));
    }

    @Test
    void powerComesFromPlantsOnPlugsUnderInfluence() {
        start("C.F.o..C",
              "........",
              "C..f...C");
        // The empty cell beside the flag takes no plant, while the plug two cells on does.
        assertEquals(NOTHING, offered(3, 0, '9'));
        assertTrue(offered(4, 0, '9') != NOTHING);
        move(0, 0, '9');
        assertEquals(2, power("White"));
        move(0, 2, '9');
        assertEquals(NOTHING, offered(0, 1, '9'));
        move(1, 0, '9');
        assertEquals(4, power("White"));

        GameGrid.POWER_DOUBLE = false;
        start("PPF", "..f");
        assertEquals(8, power("White"));
        GameGrid.POWER_DOUBLE = true;
    }

    @Test
    void influenceRunsOverEmptyAndOneRunOfRubbleAndStopsAtPlugsAndBlocks() {
        // the quad's four lines are single lines
        start(".......",
              "...r...",
              "P..r...",
              "PPFQ#..",
              ".......",
              "...o...",
              ".......",
              "......f");
        assertEquals(4, power("White"));
        // 3,4 is just south of the quad; 3,2 is rubble on its north line, so a single placed there
        // becomes fire.
        assertTrue(offered(3, 4, '1') != NOTHING);
        assertTrue(offered(3, 5, '9') != NOTHING);
        assertEquals(NOTHING, offered(3, 6, '1'));
        assertEquals(FIRE, offered(3, 2, '1'));
        assertEquals(NOTHING, offered(3, 0, '1'));
        assertEquals(NOTHING, offered(5, 3, '1'));
    }

    @Test
    void bombsBreakEnemyPiecesButNotBombsAndBurnNewPiecesUnlessScrambled() {
        int[][] map = start("PPF..b", "....n.", ".....f");
        // White's bomb turns Black's single at 4,1 to rubble but leaves Black's bomb at 5,0.
        move(4, 0, '8');
        assertEquals(RUBBLE, map[4][1]);
        assertEquals(B_BOMB, map[5][0]);

        map = start("PPF..b", "......", ".....f");
        move(4, 0, '1');
        assertEquals(RUBBLE, map[4][0]);
        assertEquals(4, power("White"));

        map = start("PPF..b", "......", ".....x", ".....f");
        move(4, 0, '1');
        // Black's scrambler at 5,2, in the bomb's column, spares the new single.
        assertEquals(W_SINGLE_N, map[4][0]);
    }

    @Test
    void fireOnInfluencedRubbleNextToAPieceBurnsTheNeighbours() {
        int[][] map = start("PPF.re.", "r...N..", "......f");
        assertEquals(NOTHING, offered(0, 1, '1'));
        assertEquals(FIRE, offered(4, 0, '1'));
        // The fire burns both neighbouring pieces, White's at 4,1 and Black's at 5,0, and its own
        // cell stays rubble.
        assertTrue(g.placeItem());
        assertEquals(RUBBLE, map[4][0]);
        assertEquals(RUBBLE, map[5][0]);
        assertEquals(RUBBLE, map[4][1]);
    }

    @Test
    void scrambledPieceGivesNoInfluenceButCostsPower() {
        start("PPF....", ".......", ".E.....", ".......", ".x.....", "......f");
        assertEquals(3, power("White"));
        assertEquals(NOTHING, offered(3, 2, '1'));
    }

    @Test
    void sellingBackReturnsPower() {
        int[][] map = start("PPF.N..", "......f");
        assertEquals(3, power("White"));
        // A single offered on one's own single sells it: the cell turns to rubble and the point
        // comes back, 3 to 4.
        assertEquals(RUBBLE, offered(4, 0, '1'));
        assertTrue(g.placeItem());
        assertEquals(RUBBLE, map[4][0]);
        assertEquals(4, power("White"));
    }

    @Test
    void forcedSacKeepsTheTurnUntilPowerIsBack() {
        start("PFoNN..", "......f");
        // Selling the only plant leaves White short for its two singles, so White keeps the turn
        // and may only sac.
        move(0, 0, '1');
        assertTrue(g.isWhiteTurn());
        assertTrue(Ui.status(main).endsWith("White must sac an item"));
        assertEquals(NOTHING, offered(2, 0, '9'));
        move(3, 0, '1');
        assertTrue(g.isWhiteTurn());
        move(4, 0, '1');
        assertFalse(g.isWhiteTurn());
        assertEquals(0, power("White"));
    }

    @Test
    void flagFallingEndsTheGame() {
        start("PPF..", "....f");
        move(4, 0, '8');
        assertTrue(Ui.status(main).endsWith("White Wins!"));
        assertFalse(g.isPlaying());
    }
}
