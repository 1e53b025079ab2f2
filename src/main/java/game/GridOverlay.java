/*
 * Keeps one code per grid cell, derived from the game's tile flags, and draws white, black and
 * scramble influence lines on a 24-pixel grid, animating every change. updateOverlay compares
 * fresh codes with the stored ones and queues one OverlayAnimation per changed cell in
 * pendingAnimations. Only the cell at (cx, cy), or its four neighbours, start at once; each
 * finished animation starts the pending neighbours of its cell, so a change spreads outward one
 * cell at a time. A background thread steps and paints currentAnimations every 40 ms, exits when
 * the list empties, and is respawned by startAnimation. setTheme must run before drawing so the
 * colours are set.
 */
package game;

import gui.GridPanel;
import gui.Main;
import gui.ThemeSettings;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;

public class GridOverlay implements Runnable{
	//White has least significant byte
	//Black second
	//Scramble third
	//Least significant bit is power
	private int[][] overlay;
	private Color whiteColor;
	private Color blackColor;
	private Color scrambleColor;
		
	private GridPanel panel;
	/**
	 * At most one queued animation per cell; a later updateOverlay replaces it before it starts.
	 */
	private OverlayAnimation[][] pendingAnimations;
	
	private ArrayList<OverlayAnimation> currentAnimations = new ArrayList<OverlayAnimation>();
	/**
	 * Null while no loop thread is alive; keepRunning clears it under the monitor.
	 */
	private Thread runner = null;
		
	private BasicStroke influenceStroke = new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
	protected BasicStroke scrambleStroke = new BasicStroke(16f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 8f, 
			new float[] {2, 3, 1, 2}, 0);
	/**
	 * The CLEAR composite wipes the overlay image to transparent before each full redraw.
	 */
	private AlphaComposite transparent = AlphaComposite.getInstance(AlphaComposite.CLEAR, 0);
	private AlphaComposite opaque = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1);
	
	private static final int WHITE_MASK = 0x00ff;
	private static final int BLACK_MASK = 0xff00;
	private static final int SCRAMBLE_MASK = 0xff0000;
	
	/**
	 * Within each channel byte, 1 and 2 mark power and piece and 3 to 9 are the DIR codes, so
	 * WHITE_x equals DIR_x and BLACK_x equals DIR_x << 8.
	 */
	private static final int EMPTY = 0x00;
	private static final int WHITE_POWER = 0x0001;
	private static final int WHITE_PIECE = 0x0002;
	private static final int WHITE_NS = 0x0003;
	private static final int WHITE_EW = 0x0004;
	private static final int WHITE_BOTH = 0x0005;
	private static final int WHITE_N_END = 0x0006;
	private static final int WHITE_S_END = 0x0007;
	private static final int WHITE_E_END = 0x0008;
	private static final int WHITE_W_END = 0x0009;
	private static final int BLACK_POWER = 0x0100;
	private static final int BLACK_PIECE = 0x0200;
	private static final int BLACK_NS = 0x0300;
	private static final int BLACK_EW = 0x0400;
	private static final int BLACK_BOTH = 0x0500;
	private static final int BLACK_N_END = 0x0600;
	private static final int BLACK_S_END = 0x0700;
	private static final int BLACK_E_END = 0x0800;
	private static final int BLACK_W_END = 0x0900;
	private static final int SCRAMBLE_NS = 0x030000;
	private static final int SCRAMBLE_EW = 0x040000;
	private static final int SCRAMBLE_BOTH = 0x050000;
	private static final int SCRAMBLE_N_END = 0x060000;
	private static final int SCRAMBLE_S_END = 0x070000;
	private static final int SCRAMBLE_E_END = 0x080000;
	private static final int SCRAMBLE_W_END = 0x090000;
	
	private static final int WHITE_SHIFT = 0, BLACK_SHIFT = 8, SCRAMBLE_SHIFT = 16;
	private static final int DIR_NS=0x3, DIR_EW=0x4, DIR_BOTH=0x5, DIR_N_END=0x6,
			DIR_S_END=0x7, DIR_E_END=0x8, DIR_W_END=0x9;
	
	/**
	 * tiles and pieces must share dimensions, with the first index as x; the starting codes are
	 * stored directly, with nothing animated.
	 */
	public GridOverlay(GridPanel p, int[][] tiles, int[][] pieces) {
		panel = p;
		int x = tiles.length;
		int y = tiles[0].length;
		overlay = new int[x][y];
		pendingAnimations = new OverlayAnimation[x][y];
		for(int i=0; i<x; i++) {
			for(int j=0; j<y; j++) {
				overlay[i][j] = constructOverlayTile(tiles, i, j, pieces[i][j]);
			}
		}
		
	}
	
	public void setTheme(String theme) {
		whiteColor = ThemeSettings.getWhiteOverlayColor(theme);
		blackColor = ThemeSettings.getBlackOverlayColor(theme);
		scrambleColor = ThemeSettings.getScrambleOverlayColor(theme);
	}
	
	/**
	 * cx and cy must lie inside the grid, since they index pendingAnimations without a bounds
	 * check.
	 */
	public synchronized void updateOverlay(int[][] tiles, int[][] pieces, int cx, int cy) {
		for(int x=0; x<overlay.length; x++) {
			for(int y=0; y<overlay[0].length; y++) {
				int ntile = constructOverlayTile(tiles, x, y, pieces[x][y]);
				if(overlay[x][y] != ntile) {
					addAnimationsFor(x, y, ntile);
				}
			}
		}
		// If the triggering cell itself changed, it animates first and its neighbours wait until
		// updateAnimations finishes it; otherwise the neighbours start now.
		if(pendingAnimations[cx][cy] != null) {
			pendingAnimations[cx][cy].setDirection(DIR_N_END);
			startAnimation(pendingAnimations[cx][cy]);
			pendingAnimations[cx][cy] = null;
		} else {
			startAnimationsNextTo(cx, cy);	
		}
		
	}
	
	// tile bits: GameGrid's checkGrid flags
	private int constructOverlayTile(int[][] tiles, int x, int y, int p) {
		int result = 0;
		// A power flag takes precedence over influence in the same channel; an influenced cell
		// holding a piece is marked as a piece rather than given a line.
		if((tiles[x][y] & GameGrid.WHITE_POWER) != 0) {
			//standard - power piece
			result |= WHITE_POWER; //0x0001
		} else if((tiles[x][y] & GameGrid.WHITE_INFLUENCE) != 0) {
			//standard - not power piece
			if(isPiece(p)) {
				result |= WHITE_PIECE; //0x0002
			} else {
				result |= checkDir(tiles, x, y, GameGrid.WHITE_INFLUENCE, WHITE_SHIFT);
			}
		}
		if((tiles[x][y] & GameGrid.BLACK_POWER) != 0) {
			//standard - power piece
			result |= BLACK_POWER; //0x0100
		} else if((tiles[x][y] & GameGrid.BLACK_INFLUENCE) != 0) {
			//standard - not power piece
			if(isPiece(p)) {
				result |= BLACK_PIECE; //0x0200
			} else {
				result |= checkDir(tiles, x, y, GameGrid.BLACK_INFLUENCE, BLACK_SHIFT);
			}
		}
		if((tiles[x][y] & GameGrid.SCRAMBLE) != 0) {
			//special - scrambling
			result |= checkDir(tiles, x, y, GameGrid.SCRAMBLE, SCRAMBLE_SHIFT);
		}
		return result;
	}
	
	/**
	 * Piece codes 6 through 29 count as pieces; any other value counts as none.
	 */
	private boolean isPiece(int p) {
		if(p>=6 && p<=29) {
			return true;
		}
		return false;
	}
	
	// shift -1 marks a neighbour lookup, which skips the recursive checks
	private int checkDir(int[][] tiles, int x, int y, int mask, int shift) {
		// Looks at the four orthogonal neighbours carrying the same flag and picks a line shape.
		// Example: east and west set, and the north neighbour's own lookup is S_END, gives
		// DIR_BOTH, a cross.
		int dir = 0;
		boolean north = false;
		boolean south = false;
		boolean east = false;
		boolean west = false;
		if(y>0 && (tiles[x][y-1] & mask) != 0) {
			north = true;
		}
		if(y<overlay[0].length-1 && (tiles[x][y+1] & mask) != 0) {
			south = true;
		}
		if(x<overlay.length-1 && (tiles[x+1][y] & mask) != 0) {
			east = true;
		}
		if(x>0 && (tiles[x-1][y] & mask) != 0) {
			west = true;
		}
		// A horizontal through line becomes a cross only if a vertical neighbour's line actually
		// runs into this cell, as judged by fromNorth or fromSouth.
		if(east && west) {
			dir = DIR_EW;
			if(shift != -1) {
				if((north && fromNorth(tiles,x,y,mask)) || (south && fromSouth(tiles,x,y,mask))) {
					dir = DIR_BOTH;
				}
			}
		} else if(north && south) {
			if(east && west) {
				dir = DIR_BOTH;
			} else {
				dir = DIR_NS;
			}
		} else if(east) {
			dir = DIR_E_END;
			if(shift != -1) {
				if(north && fromNorth(tiles,x,y,mask)) {
					dir = DIR_N_END;
				} else if(south && fromSouth(tiles,x,y,mask)) {
					dir = DIR_S_END;
				}
			}
		} else if(west) {
			dir = DIR_W_END;
			if(shift != -1) {
				if(north && fromNorth(tiles,x,y,mask)) {
					dir = DIR_N_END;
				} else if(south && fromSouth(tiles,x,y,mask)) {
					dir = DIR_S_END;
				}
			}
		} else if(north) {
			dir = DIR_N_END;
		} else if(south) {
			dir = DIR_S_END;
		}
		int shiftBy = shift;
		// -1 cannot serve as a shift amount, so neighbour lookups return the bare DIR code that
		// fromNorth and fromSouth compare against.
		if(shift == -1) {
			shiftBy = 0;
		}
		return dir << shiftBy;
	}
	
	/**
	 * Called only when north is set, so y-1 is in range. S_END, NS or BOTH from the cell above
	 * means its line reaches down into this cell.
	 */
	private boolean fromNorth(int[][] tiles, int x, int y, int mask) {
		int n = checkDir(tiles, x, y-1, mask, -1);
		if(n == DIR_S_END) {
			return true;
		} else if(n == DIR_NS) {
			return true;
		} else if(n == DIR_BOTH) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Mirror of fromNorth: N_END, NS or BOTH below means that line reaches up into this cell.
	 */
	private boolean fromSouth(int[][] tiles, int x, int y, int mask) {
		int n = checkDir(tiles, x, y+1, mask, -1);
		if(n == DIR_N_END) {
			return true;
		} else if(n == DIR_NS) {
			return true;
		} else if(n == DIR_BOTH) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Builds one entry per channel: -1 if unchanged, the new code if the new byte is non-zero
	 * (entering), else the old code to fade out. Example: old white 0x03 and new white 0 give
	 * type[0] = 0x03 with entering[0] false.
	 */
	private void addAnimationsFor(int x, int y, int n) {
		int oldWhite = overlay[x][y] & WHITE_MASK;
		int oldBlack = overlay[x][y] & BLACK_MASK;
		int oldScramble = overlay[x][y] & SCRAMBLE_MASK;
		int newWhite = n & WHITE_MASK;
		int newBlack = n & BLACK_MASK;
		int newScramble = n & SCRAMBLE_MASK;
		int[] type = new int[] {newWhite, newBlack, newScramble};
		boolean[] entering = new boolean[] {newWhite != 0, newBlack != 0, newScramble != 0};
		boolean animate = false;
		if(oldWhite == newWhite) {
			type[0] = -1;
		} else {
			animate = true;
			if(!entering[0]) {
				type[0] = oldWhite;
			}
		}
		if(oldBlack == newBlack) {
			type[1] = -1;
		} else {
			animate = true;
			if(!entering[1]) {
				type[1] = oldBlack;
			}
		}
		if(oldScramble == newScramble) {
			type[2] = -1;
		} else {
			animate = true;
			if(!entering[2]) {
				type[2] = oldScramble;
			}
		}	
		if(animate) {
			pendingAnimations[x][y] = new OverlayAnimation(x, y, type, entering);
		}
	}
	
	/**
	 * Clears the animated channel bytes so the static paint does not draw what the animation is
	 * drawing; updateAnimations ORs only the entering codes back in.
	 */
	private synchronized void startAnimation(OverlayAnimation anim) {
		currentAnimations.add(anim);
		overlay[anim.getX()][anim.getY()] &= ~ anim.getMask();
		if(runner == null) {
			startAnimationLoop();
		}
	}
	
	/**
	 * Each neighbour's facing names the side it lies on; drawPartialFrom then grows its line from
	 * the edge touching this cell.
	 */
	private void startAnimationsNextTo(int x, int y) {
		if(y>0 && pendingAnimations[x][y-1] != null) {
			OverlayAnimation anim = pendingAnimations[x][y-1];
			pendingAnimations[x][y-1] = null;
			anim.setDirection(DIR_N_END);
			startAnimation(anim);
		}
		if(y<overlay[0].length-1 && pendingAnimations[x][y+1] != null) {
			OverlayAnimation anim = pendingAnimations[x][y+1];
			pendingAnimations[x][y+1] = null;
			anim.setDirection(DIR_S_END);
			startAnimation(anim);
		}
		if(x<overlay.length-1 && pendingAnimations[x+1][y] != null) {
			OverlayAnimation anim = pendingAnimations[x+1][y];
			pendingAnimations[x+1][y] = null;
			anim.setDirection(DIR_E_END);
			startAnimation(anim);
		}
		if(x>0 && pendingAnimations[x-1][y] != null) {
			OverlayAnimation anim = pendingAnimations[x-1][y];
			pendingAnimations[x-1][y] = null;
			anim.setDirection(DIR_W_END);
			startAnimation(anim);
		}
	}
	
	/**
	 * Steps roughly 25 times a second; an interrupt only cuts one sleep short.
	 */
	public void run() {
		while(keepRunning()) {
			doLoop();
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {}
		}
	}
	
	/**
	 * Holding the monitor keeps a frame from interleaving with updateOverlay or startAnimation.
	 */
	private synchronized void doLoop() {
		updateAnimations();
		paintAnimations();
	}
	
	/**
	 * Clearing runner in the same lock as the empty check means any animation added afterwards
	 * sees null and starts a fresh thread.
	 */
	private synchronized boolean keepRunning() {
		if(currentAnimations.isEmpty()) {
			runner = null;
			return false;
		}
		return true;
	}
	
	private synchronized void startAnimationLoop() {
		if(runner == null) {
			runner = new Thread(this);
			runner.start();
		}
	}
	
	/**
	 * Neighbours are started only after the loop, because startAnimation appends to the list being
	 * iterated. The newly appended ones are then stepped once, so they begin at frame 1 (or 2 when
	 * leaving) in this same tick.
	 */
	private void updateAnimations() {
		Iterator<OverlayAnimation> it = currentAnimations.iterator();
		ArrayList<Point> nextTo = new ArrayList<Point>();
		int i = 0;
		for(; it.hasNext(); i++) {
			OverlayAnimation anim = it.next();
			boolean done = anim.update();
			if(done) {
				it.remove();
				// i ends as the count of kept animations, where the ones started below begin
				i--;
				// Only entering channels are written back; a leaving channel stays cleared by
				// startAnimation.
				if(anim.isEntering(0) && anim.getType(0) != -1) {
					overlay[anim.getX()][anim.getY()] |= anim.getType(0);
				}
				if(anim.isEntering(1) && anim.getType(1) != -1) {
					overlay[anim.getX()][anim.getY()] |= anim.getType(1);
				}
				if(anim.isEntering(2) && anim.getType(2) != -1) {
					overlay[anim.getX()][anim.getY()] |= anim.getType(2);
				}
				// Duplicates are harmless, since startAnimationsNextTo clears each pending slot as
				// it starts it.
				nextTo.add(new Point(anim.getX(), anim.getY()));
			}
		}
		for(Point p : nextTo) {
			startAnimationsNextTo(p.x, p.y);
		}
		for(; i < currentAnimations.size(); i++) {
			currentAnimations.get(i).update();
		}
	}
	
	/**
	 * Static codes are redrawn first, then each animation frame on top, before the panel is told
	 * to refresh.
	 */
	private void paintAnimations() {
		Graphics2D g = panel.getOverlayGraphics();
		paint(g);
		for(OverlayAnimation anim : currentAnimations) {
			anim.paint(g, this);
		}
		panel.updateOverlay();
	}
	
	public void paint(Graphics2D g) {
		g.setComposite(transparent);
		// 480 pixels spans 20 cells of 24 pixels each way.
		g.fillRect(0, 0, 480, 480);
		g.setComposite(opaque);
		for(int x=0; x<overlay.length; x++) {
			for(int y=0; y<overlay[0].length; y++) {
				drawTile(g, x*24, y*24, overlay[x][y]);
				if(Main.DEBUG_GRID) {
					if(pendingAnimations[x][y] != null) {
						g.setColor(Color.yellow);
						g.fillOval(x*24, y*24, 5, 5);
					}
				}
			}
		}
	}
	
	/**
	 * White lines sit one pixel right and down, black one pixel left and up, so overlapping
	 * influence stays visible. Piece and power codes draw nothing here and return at once; only
	 * drawTilePartial draws their markers.
	 */
	private void drawTile(Graphics2D g, int px, int py, int tile) {
		int white = tile & WHITE_MASK;
		int black = tile & BLACK_MASK;
		int scramble = tile & SCRAMBLE_MASK;
		if(GameGrid.showChecks) {
			if(white != 0) {
				g.setColor(whiteColor);
				if(white == WHITE_PIECE) {
					return;
				} else if(white == WHITE_POWER) {
					return;
				} else {
					drawInfluence(g, px, py, white, 1);
				}
			}
			if(black != 0) {
				g.setColor(blackColor);
				if(black == BLACK_PIECE) {
					return;
				} else if(black == BLACK_POWER) {
					return;
				} else {
					drawInfluence(g, px, py, black >> BLACK_SHIFT, -1);
				}
			}
		}
		if(GameGrid.showScramble) {
			if(scramble != 0) {
				g.setColor(scrambleColor);
				drawScramble(g, px, py, scramble >> SCRAMBLE_SHIFT);
			}
		}
	}
		
	private void drawInfluence(Graphics2D g, int px, int py, int dir, int offset) {
		g.setStroke(influenceStroke);
		drawDir(g, px, py, dir, offset);
	}
	
	private void drawScramble(Graphics2D g, int px, int py, int dir) {
		g.setStroke(scrambleStroke);
		drawDir(g, px, py, dir, 0);
	}
	
	/**
	 * End codes draw a 16-pixel stub from the edge toward a neighbour to just past the centre.
	 * Example: N_END runs from py to py+16.
	 */
	private void drawDir(Graphics2D g, int px, int py, int dir, int offset) {
		switch (dir) {
		case DIR_NS:
			g.drawLine(px + 12+offset, py + offset, px + 12+offset, py + 24+offset);
			break;			
		case DIR_EW:
			g.drawLine(px + offset, py + 12+offset, px + 24+offset, py + 12+offset);
			break;
		case DIR_N_END:
			g.drawLine(px + 12+offset, py + offset, px + 12+offset, py + 16+offset);
			break;
		case DIR_W_END:
			g.drawLine(px + offset, py + 12+offset, px + 16+offset, py + 12+offset);
			break;
		case DIR_S_END:
			g.drawLine(px + 12+offset, py + 8+offset, px + 12+offset, py + 24+offset);
			break;
		case DIR_E_END:
			g.drawLine(px + 8+offset, py + 12+offset, px + 24+offset, py + 12+offset);
			break;
		case DIR_BOTH:
			g.drawLine(px + 12+offset, py + offset, px + 12+offset, py + 24+offset);
			g.drawLine(px + offset, py + 12+offset, px + 24+offset, py + 12+offset); 
			break;
		}
	}
	
	/**
	 * tile holds one channel's code. Frame 0 draws nothing; frames 1 to 3 grow a piece square or
	 * power ring outward; lines grow 8 pixels per frame, and frame 3 or more draws the finished
	 * tile.
	 */
	public void drawTilePartial(Graphics2D g, int x, int y, int tile, int frame, int facing) {
		if(frame == 0) {
			return;
		}
		int px = x*24;
		int py = y*24;
		if(GameGrid.showChecks) {
			if((tile & WHITE_MASK) != 0) {
				g.setColor(whiteColor);
				if(tile == WHITE_PIECE) {
					if(frame == 1) {
						g.fillRect(px+12, py+12, 6, 6);
					} else if(frame == 2) {
						g.drawRect(px+7, py+7, 10, 10);
					} else if(frame == 3) {
						g.drawRect(px+2, py+2, 20, 20);
					}
				} else if(tile == WHITE_POWER) {
					if(frame == 1) {
						g.fillOval(px+12, py+12, 6, 6);
					} else if(frame == 2) {
						g.drawOval(px+4, py+4, 16, 16);
					} else if(frame == 3) {
						g.drawOval(px+1, py+1, 22, 22);
					}
				} else {
					if(frame >= 3) {
						drawTile(g, px, py, tile);
					} else {
						drawInfluencePartial(g, px, py, tile, 1, frame, facing);
					}
				}
			}
			if((tile & BLACK_MASK) != 0) {
				g.setColor(blackColor);
				if(tile == BLACK_PIECE) {
					if(frame == 1) {
						g.fillRect(px+12, py+12, 6, 6);
					} else if(frame == 2) {
						g.drawRect(px+7, py+7, 10, 10);
					} else if(frame == 3) {
						g.drawRect(px+2, py+2, 20, 20);
					}
				} else if(tile == BLACK_POWER) {
					if(frame == 1) {
						g.fillOval(px+12, py+12, 6, 6);
					} else if(frame == 2) {
						g.drawOval(px+4, py+4, 16, 16);
					} else if(frame == 3) {
						g.drawOval(px+1, py+1, 22, 22);
					}
				} else {
					if(frame >= 3) {
						drawTile(g, px, py, tile);
					} else {
						drawInfluencePartial(g, px, py, tile >> BLACK_SHIFT, -1, frame, facing);
					}
				}
			}
		}
		if(GameGrid.showScramble) {
			// Scramble at frame 3 or more is drawn whole through drawTile.
			if(frame >= 3) {
				drawTile(g, px, py, tile);
			} else {
				if((tile & SCRAMBLE_MASK) != 0) {
					g.setColor(scrambleColor);
					drawScramble(g, px, py, tile >> SCRAMBLE_SHIFT, frame, facing);
				}
			}
		}
	}
	
	private void drawInfluencePartial(Graphics2D g, int px, int py, int dir, int offset, int frame, int facing) {
		g.setStroke(influenceStroke);
		drawDirPartial(g, px, py, dir, offset, frame, facing);
	}
	
	private void drawScramble(Graphics2D g, int px, int py, int dir, int frame, int facing) {
		g.setStroke(scrambleStroke);
		drawDirPartial(g, px, py, dir, 0, frame, facing);
	}
	
	/**
	 * For a through line, a facing along its axis picks the edge it grows from; a facing across it
	 * falls back to a default edge. End codes ignore facing.
	 */
	private void drawDirPartial(Graphics2D g, int px, int py, int dir, int offset, int frame, int facing) {
		switch (dir) {
		case DIR_NS:
			// The facing is a DIR end code. A facing across the line falls back to growing from
			// one end.
			if(facing != DIR_E_END && facing != DIR_W_END) {
				drawPartialFrom(facing, g, px, py, offset, frame);
			} else {
				drawPartialFrom(DIR_N_END, g, px, py, offset, frame);
			}
			break;			
		case DIR_EW:
			if(facing != DIR_N_END && facing != DIR_S_END) {
				drawPartialFrom(facing, g, px, py, offset, frame);
			} else {
				drawPartialFrom(DIR_E_END, g, px, py, offset, frame);
			}
			break;
		case DIR_N_END:
			drawPartialFrom(DIR_N_END, g, px, py, offset, frame);
			break;
		case DIR_W_END:
			drawPartialFrom(DIR_W_END, g, px, py, offset, frame);
			break;
		case DIR_S_END:
			drawPartialFrom(DIR_S_END, g, px, py, offset, frame);
			break;
		case DIR_E_END:
			drawPartialFrom(DIR_E_END, g, px, py, offset, frame);
			break;
		case DIR_BOTH:
			// A cross grows both arms, the vertical one from the south or north edge and the
			// horizontal one from the west or east edge.
			drawPartialFrom(facing == DIR_S_END ? DIR_S_END : DIR_N_END, g, px, py, offset, frame);
			drawPartialFrom(facing == DIR_W_END ? DIR_W_END : DIR_E_END, g, px, py, offset, frame); 
			break;
		}
	}
	
	/**
	 * Draws a segment frame*8 pixels long anchored at one edge. Example: N_END at frame 2 runs
	 * from py+8 to py+24, upward from the bottom edge.
	 */
	private void drawPartialFrom(int side, Graphics2D g, int px, int py, int offset, int frame) {
		switch(side) {
		case DIR_N_END:
			g.drawLine(px + 12+offset, py + (24-frame*8)+offset, px + 12+offset, py + 24+offset);
			break;
		case DIR_S_END:
			g.drawLine(px + 12+offset, py + offset, px + 12+offset, py + frame*8+offset);
			break;
		case DIR_E_END:
			g.drawLine(px + offset, py + 12+offset, px + frame*8+offset, py + 12+offset);
			break;
		case DIR_W_END:
			g.drawLine(px + (24-frame*8)+offset, py + 12+offset, px + 24+offset, py + 12+offset);
			break;
		}
	}
	
}
