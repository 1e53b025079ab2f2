/*
 * Checks that generated maps leave both sides a corner to start from, even at the highest block
 * and plug frequencies, and that getMap builds a fresh array on each call.
 */
package game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

import gui.Main;
import gui.Ui;

class MapsTest {

    @Test
    void randomMapAtHighestFrequenciesLetsBothSidesPlacePlants() throws Exception {
        double block = Maps.BLOCK_RAND, plug = Maps.PLUG_RAND;
        // At 0.5 each, every cell off the top and bottom rows becomes a block or a plug; twenty
        // maps cover the randomness.
        Maps.BLOCK_RAND = Maps.PLUG_RAND = 0.5;
        Main m = Ui.main();
        GameGrid g = new GameGrid(m, Ui.board(m));
        try {
            for (int i = 0; i < 20; i++) {
                g.useMap(Maps.getMap("Random"));
                g.beginGameOnMap();
                // White on a corner of the top row, then Black on a corner of the bottom row
                g.selectItem('9');
                g.setMouseLocation(0, 0);
                assertNotEquals(-1, g.getSelectedItem());
                g.placeItem();
                g.selectItem('9');
                g.setMouseLocation(19, 19);
                assertNotEquals(-1, g.getSelectedItem());
                g.placeItem();
                g.abortGame();
            }
        } finally {
            Maps.BLOCK_RAND = block;
            Maps.PLUG_RAND = plug;
            m.dispose();
        }
    }

    @Test
    void everyCallGivesANewMap() {
        int[][] a = Maps.getMap("Open");
        a[5][5] = 2;
        // 1 is an empty cell, so the 2 written into the first map did not reach the second.
        assertEquals(1, Maps.getMap("Open")[5][5]);
    }
}
