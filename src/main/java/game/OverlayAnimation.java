/*
 * Holds the fade state of one cell's white, black and scramble channels for GridOverlay. Each
 * channel has a code (or -1 when unchanged), an entering flag, and a frame counter that runs from
 * 0 to 3 when entering or from 3 to 0 when leaving. update advances every counter one step; paint
 * passes each live channel to GridOverlay.drawTilePartial.
 */
package game;

import java.awt.Graphics2D;

public class OverlayAnimation {
	private int[] type;
	private int[] frame;
	private int x;
	private int y;
	private boolean[] entering;
	private int dir = 0;
	
	public OverlayAnimation(int x, int y, int[] type, boolean[] entering) {
		this.x = x;
		this.y = y;
		this.type = type;
		this.entering = entering;
		frame = new int[3];
		// All counters move in step, so every channel finishes on the fourth update: entering 0 to
		// 4, leaving 3 to -1.
		frame[0] = entering[0] ? 0 : 3;
		frame[1] = entering[1] ? 0 : 3;
		frame[2] = entering[2] ? 0 : 3;
	}
	
	public int getType(int i) {
		return type[i];
	}
	
	// white, black and scramble bytes of an overlay tile
	public int getMask() {
		// Only changed channels contribute, so startAnimation leaves unchanged bytes of the cell
		// alone.
		int result = 0;
		if(type[0] != -1) {
			result |= 0xff;
		}
		if(type[1] != -1) {
			result |= 0xff00;
		}
		if(type[2] != -1) {
			result |= 0xff0000;
		}		
		return result;
	}
	
	public boolean isEntering(int i) {
		return entering[i];
	}
	
	public int getX() {
		return x;
	}
	
	public int getY() {
		return y;
	}
	
	public void setDirection(int d) {
		dir = d;
	}
	
	public boolean update() {
		boolean done = false;
		if(entering[0]) {
			if(++frame[0] > 3) {
				done = true;
			}
		} else {
			if(--frame[0] < 0) {
				done = true;
			}
		}
		if(entering[1]) {
			if(++frame[1] > 3) {
				done = true;
			}
		} else {
			if(--frame[1] < 0) {
				done = true;
			}
		}
		if(entering[2]) {
			if(++frame[2] > 3) {
				done = true;
			}
		} else {
			if(--frame[2] < 0) {
				done = true;
			}
		}
		return done;
	}
	
	/**
	 * Leaving channels use the opposite facing, so their line shrinks away from the cell that
	 * triggered the animation.
	 */
	public void paint(Graphics2D g, GridOverlay parent) {
		if(type[0] != -1) {
			parent.drawTilePartial(g, x, y, type[0], frame[0], entering[0] ? dir : opposite(dir));
		}
		if(type[1] != -1) {
			parent.drawTilePartial(g, x, y, type[1], frame[1], entering[1] ? dir : opposite(dir));
		}
		if(type[2] != -1) {
			parent.drawTilePartial(g, x, y, type[2], frame[2], entering[2] ? dir : opposite(dir));
		}
	}
	
	// swaps the N/S (6/7) and E/W (8/9) end directions
	private int opposite(int dir) {
		if(dir == 6) {
			return 7;
		} else 	if(dir == 7) {
			return 6;
		} else if(dir == 8) {
			return 9;
		} else if(dir == 9) {
			return 8;
		}
		return dir;

	}
}
