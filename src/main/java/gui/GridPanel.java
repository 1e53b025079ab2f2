/*
 * Draws a 480-pixel-square board and turns mouse and keyboard input into GameGrid calls. paint
 * renders the grid into an opaque buffer and copies it to the screen, then blends the overlay
 * buffer over it at half opacity if an overlay is set. updateOverlay repeats only the copy and the
 * blend. When a NetGame is attached, each handler that acts returns early unless it is this
 * player's turn, and each successful placement is sent to the peer.
 */
package gui;

import game.GameGrid;
import game.GridOverlay;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import net.NetGame;

public class GridPanel extends JPanel
                implements MouseListener, MouseMotionListener,
		             KeyListener 
{
    private GameGrid grid;
    private GridOverlay overlay = null;
    private NetGame net = null;

    /**
     * Holds the last rendering of the grid, so updateOverlay can reuse it without repainting the
     * grid.
     */
    private BufferedImage gameBuffer = new BufferedImage(480, 480, 
		  		             BufferedImage.TYPE_INT_RGB);
    private BufferedImage overlayBuffer = new BufferedImage(480, 480,
			       		             BufferedImage.TYPE_INT_ARGB);
    private AlphaComposite overlayBlend =
	       AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);

    public GridPanel() 
    {	
	setPreferredSize(new Dimension(480, 480));
	addKeyListener(this);
	addMouseListener(this);
	addMouseMotionListener(this);
    }

    public void setGameGrid(GameGrid gg) 
    { grid = gg; }

    public void setNetGame(NetGame ng)
    { net = ng; }

    public void update(Graphics g) 
    { paint(g); }  // don't fill board with background first

    public void paint(Graphics g) 
    { 
        // grid is dereferenced without a check, so setGameGrid must be called before the first
        // paint.
        grid.paint(gameBuffer.getGraphics(), this);
	g.drawImage(gameBuffer, 0, 0, this);

	if (overlay != null) {
	    overlay.paint((Graphics2D)overlayBuffer.getGraphics());
	    ((Graphics2D)g).setComposite(overlayBlend);
	    g.drawImage(overlayBuffer, 0, 0, this);
	}
    }

    public Graphics2D getOverlayGraphics() 
    { return (Graphics2D)overlayBuffer.getGraphics(); }

    /**
     * Draws at once through getGraphics instead of scheduling a repaint, and shows whatever the
     * overlay buffer now holds, as drawn by paint or by a caller through getOverlayGraphics.
     */
    public void updateOverlay() {
	Graphics g = getGraphics();
	g.drawImage(gameBuffer, 0, 0, this);

	if (overlay != null) {
	    ((Graphics2D)g).setComposite(overlayBlend);
	    g.drawImage(overlayBuffer, 0, 0, this);
	}
	g.dispose();
    }

    public void setOverlay(GridOverlay go)
    { overlay = go; }

    // mouse listener methods
    public void mousePressed(MouseEvent e) {}

    public void mouseClicked(MouseEvent e) {}

    public void mouseReleased(MouseEvent e)
    {
	if (net != null && !net.myTurn())
	    return;

	// Position and item are captured before placeItem, so the message sent describes the placement
	// just made.
	int x = grid.getItemX();
	int y = grid.getItemY();
	int iType = grid.getSelectedItem();

	if (grid.placeItem()) {   // successfully placed
	    if (net != null)
		net.sendPlaceItem(iType, x, y);
	    repaint(); 
	}
    }

    public void mouseDragged(MouseEvent e) {}

    // mouse motion listener ops
    public void mouseMoved(MouseEvent e) 
    { 
	if (net != null && !net.myTurn())
	    return;

        // cells are 24 pixels square
        int col = e.getX()/24;
        int row = e.getY()/24;

        if (grid.setMouseLocation(col,row))
            repaint();     // redraw status row
    }

    public void mouseEntered(MouseEvent e) {}
    
    public void mouseExited(MouseEvent e) {}

    // keyboard listener ops
    public void keyReleased(KeyEvent e) {}

    public void keyTyped(KeyEvent e) 
    {
	if (net != null && !net.myTurn())
	    return;

	char ch = e.getKeyChar();

	if (grid.selectItem(ch))
	    repaint();  // redraw status row

        // This check runs even when selectItem has already taken the key.
        if (ch == 'D') {
            Main.DEBUG_GRID = !Main.DEBUG_GRID;
            repaint();
        }
    } 

    public void selectItem(char ch)    
    {
	if (net != null && !net.myTurn())
	    return;
	if (grid.selectItem(ch))
	    repaint();  // redraw status row
    }

    public void keyPressed(KeyEvent e) 
    {
	if (net != null && !net.myTurn())
	    return;

	int code = e.getKeyCode();


	// The arrow keys reuse the item codes '1' to '4', which ItemsMenu labels Single N, S, E and W:
	// up is N, down S, right E, left W.
	if (code == KeyEvent.VK_UP) {
		if (grid.selectItem('1'))
			repaint();
	}
	else if(code == KeyEvent.VK_DOWN) {
		if (grid.selectItem('2'))
			repaint();
	}
	else if(code == KeyEvent.VK_RIGHT) {
		if (grid.selectItem('3'))
			repaint();
	}
	else if(code == KeyEvent.VK_LEFT) {
		if (grid.selectItem('4'))
			repaint();
	}
    }
}
