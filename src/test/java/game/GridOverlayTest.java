package game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/** The influence lines of the overlay, as its paint draws them. */
class GridOverlayTest {

    @Test
    void aLineThatComesFromTheSouthAndTurnsIsDrawnToTheSouth() {
        // White influence (8) on cell 1,1 and on its south and east neighbours, and on cell 6,1 and on its
        // south and west neighbours
        int[][] tiles = new int[8][4];
        tiles[1][1] = tiles[1][2] = tiles[2][1] = 8;
        tiles[6][1] = tiles[6][2] = tiles[5][1] = 8;
        GridOverlay overlay = new GridOverlay(null, tiles, new int[8][4]);
        overlay.setTheme("paper");
        BufferedImage img = new BufferedImage(480, 480, BufferedImage.TYPE_INT_ARGB);
        boolean shown = GameGrid.showChecks;
        GameGrid.showChecks = true;
        try {
            overlay.paint(img.createGraphics());
        } finally {
            GameGrid.showChecks = shown;
        }
        for (int x : new int[] {1, 6}) {
            assertNotEquals(0, img.getRGB(x * 24 + 13, 24 + 21), "south half of cell " + x + ",1");
            assertEquals(0, img.getRGB(x * 24 + 13, 24 + 4), "north half of cell " + x + ",1");
        }
    }
}
