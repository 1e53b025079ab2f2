/*
 * Runs one two-sided match on a rectangular grid of integer cell codes, validating the move under
 * the cursor, applying placements and redrawing the board. Each placement goes through placeItem,
 * which edits grid, resolves fire, bombs and burns, then calls makeCheckGrid to rebuild checkGrid
 * from scratch. checkGrid is a per-cell bitmask of scramble, influence and power-plant visits, and
 * the same pass recounts both power totals and detects a lost flag. checkItem reads grid,
 * checkGrid, the selected item and the turn state to decide mouseItem, the code that a click at
 * the cursor would place. beginGameOnMap must run before any placement, because it allocates
 * checkGrid and creates the overlay that placeItem updates.
 */
package game;

import gui.GridPanel;
import gui.Main;
import gui.ThemeSettings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import util.GMedia;

public class GameGrid
{
	/**
	 * Chooses the power-plant formula in makeCheckGrid: when true, a connected group of n working
	 * plants yields 2^n; when false, it yields 4n.
	 */
	public static boolean POWER_DOUBLE = true;
	public static boolean showChecks = false;
	public static boolean showScramble = true;
	
	private Main main;
	
	private String wName, bName;
	private String lastMsg = "";
	private String theme = ThemeSettings.STARTING_THEME;
	private GridOverlay overlay = null;
	
	private GridPanel gridp;
	
	/**
	 * Piece code chosen from the keyboard for the side to move, or -1 when nothing is selected;
	 * checkItem turns it into mouseItem.
	 */
	private int item = -1;
	/**
	 * Code that a click at (mouseX, mouseY) would write into grid, or -1 when nothing may be
	 * placed there; paint draws it as a preview, and placeItem() writes it.
	 */
	private int mouseItem = -1;
	private int mouseX = 0;
	private int mouseY = 0;
	
	// item menu item indexes
	private static final int iNONE = 0;
	/**
	 * Cell codes, which are also indexes into the image arrays. White pieces occupy 6..17 and
	 * black pieces 18..29, each black code being its white counterpart plus 12; range checks and
	 * the minus-12 mapping in checkItem rely on this layout, and corner plug (30) lies outside
	 * both ranges so it is never treated as a piece.
	 */
	static final int iEMPTY = 1;
	static final int iBLOCK = 2;
	static final int iPLUG = 3;
	static final int iCORNER_PLUG = 30;
	private static final int iRUBBLE = 4;
	private static final int iFIRE = 5;
	static final int iW_FLAG = 6;
	private static final int iW_SINGLE_N = 7;
	private static final int iW_SINGLE_S = 8;
	private static final int iW_SINGLE_E = 9;
	private static final int iW_SINGLE_W = 10;
	private static final int iW_DOUBLE_NS = 11;
	private static final int iW_DOUBLE_EW = 12;
	private static final int iW_QUAD = 13;
	private static final int iW_BOMB = 14;
	private static final int iW_POWER = 15;
	private static final int iW_SCRAMBLER_NS = 16;
	private static final int iW_SCRAMBLER_EW = 17;
	static final int iB_FLAG = 18;
	private static final int iB_SINGLE_N = 19;
	private static final int iB_SINGLE_S = 20;
	private static final int iB_SINGLE_E = 21;
	private static final int iB_SINGLE_W = 22;
	private static final int iB_DOUBLE_NS = 23;
	private static final int iB_DOUBLE_EW = 24;
	private static final int iB_QUAD = 25;
	private static final int iB_BOMB = 26;
	private static final int iB_POWER = 27;
	private static final int iB_SCRAMBLER_NS = 28;
	private static final int iB_SCRAMBLER_EW = 29;
	
	// images for item menu
	private Image[] itemImgs;
	
	/**
	 * One image table per theme, each indexed by cell code; itemImgs points at one of them.
	 */
	private Image[] paperImgs, spaceImgs, woodImgs;
	
	private int grid[][];
	/**
	 * Rebuilt entirely by makeCheckGrid after every placement, and sized in beginGameOnMap to
	 * match grid.
	 */
	private int checkGrid[][]; // used for checking status of pieces
	
	private boolean whiteTurn = true;
	/**
	 * True while the side to move has negative power and may only turn its own pieces into rubble.
	 */
	private boolean mustSac = false;
	/**
	 * Set when the overspend came from the mover's own placement; it makes the sac that brings
	 * power back to zero or above also end that turn.
	 */
	private boolean sacPart1 = false;
	private int whitePower = 0;
	private int blackPower = 0;
	
	private boolean playing = false;
	
	private boolean netMyTurn = true;	// for multiplayer notification
	
	//constants
	public static final int EMPTY = 0;
	/**
	 * Bit flags for checkGrid cells. Each is a distinct power of two, so one cell can hold any
	 * combination of them.
	 */
	public static final int WHITE_POWER = 1;
	public static final int BLACK_POWER = 2;
	public static final int SCRAMBLE = 4;
	public static final int WHITE_INFLUENCE = 8;
	public static final int BLACK_INFLUENCE = 16;
	
	public GameGrid(Main mainobj, GridPanel gridpobj)
	{
		main = mainobj;
		gridp = gridpobj;
		
		paperImgs = makeThemeImages("paper");
		spaceImgs = makeThemeImages("space");
		woodImgs = makeThemeImages("wood");
		setTheme(ThemeSettings.STARTING_THEME);
	}
	
	/**
	 * Loads the 31 images for a theme in cell-code order, so index 30 is the corner plug. An image
	 * that is missing, or whose width is still reported as -1, is replaced by a 24x24 placeholder
	 * that shows its index. Grey marks index 0, yellow the white range, green the black range, and
	 * blue everything else.
	 */
	private Image[] makeThemeImages(String prefix)
	{
		Image[] newtheme = new Image[]
		{
			GMedia.getImage(prefix + "none"),
			GMedia.getImage(prefix + "empty"),
			GMedia.getImage(prefix + "block"),
			GMedia.getImage(prefix + "plug"),
			GMedia.getImage(prefix + "rubble"),
			GMedia.getImage(prefix + "fire"),
			GMedia.getImage(prefix + "Wflag"),
			GMedia.getImage(prefix + "WsingleN"),
			GMedia.getImage(prefix + "WsingleS"),
			GMedia.getImage(prefix + "WsingleE"),
			GMedia.getImage(prefix + "WsingleW"),
			GMedia.getImage(prefix + "WdoubleNS"),
			GMedia.getImage(prefix + "WdoubleEW"),
			GMedia.getImage(prefix + "Wquad"),
			GMedia.getImage(prefix + "Wbomb"),
			GMedia.getImage(prefix + "Wpower"),
			GMedia.getImage(prefix + "WscramblerNS"),
			GMedia.getImage(prefix + "WscramblerEW"),
			GMedia.getImage(prefix + "Bflag"),
			GMedia.getImage(prefix + "BsingleN"),
			GMedia.getImage(prefix + "BsingleS"),
			GMedia.getImage(prefix + "BsingleE"),
			GMedia.getImage(prefix + "BsingleW"),
			GMedia.getImage(prefix + "BdoubleNS"),
			GMedia.getImage(prefix + "BdoubleEW"),
			GMedia.getImage(prefix + "Bquad"),
			GMedia.getImage(prefix + "Bbomb"),
			GMedia.getImage(prefix + "Bpower"),
			GMedia.getImage(prefix + "BscramblerNS"),
			GMedia.getImage(prefix + "BscramblerEW"),
			GMedia.getImage(prefix + "cornerplug")
		};
		
		// in case they don't exist
		for(int i=0;i<newtheme.length;i++)
		if(newtheme[i] == null || newtheme[i].getWidth(null) == -1)
		{
			BufferedImage img = new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB);
			Graphics g = img.getGraphics();
			g.setColor(Color.black);
			g.fillRect(0, 0, 24, 24);
			g.setColor(Color.red);
			g.drawRect(3, 3, 18, 18);
			if(i == iNONE)
				g.setColor(Color.gray);
			else if(i >= iW_FLAG && i <= iW_SCRAMBLER_EW)
				g.setColor(Color.yellow);
			else if(i >= iB_FLAG && i <= iB_SCRAMBLER_EW)
				g.setColor(Color.green);
			else
				g.setColor(Color.blue);
			// Two-digit indexes start further left so that both widths fit inside the red frame.
			g.drawString(""+i, (i > 9) ? 4 : 8, 18);
			newtheme[i] = img;
		}
		
		return newtheme;
	}
	
	public boolean isPlaying()
	{
		return playing;
	}
	
	public void setTheme(String themename)
	{
		theme = themename;
		
		// An unknown theme name leaves itemImgs unchanged, but the player names below are still
		// looked up by that name's theme id.
		if(theme.equals("space"))
			itemImgs = spaceImgs;
		else if(theme.equals("paper"))
			itemImgs = paperImgs;
		else if(theme.equals("wood"))
			itemImgs = woodImgs;
		
		wName = ThemeSettings.whiteName[ThemeSettings.getThemeId(theme)];
		bName = ThemeSettings.blackName[ThemeSettings.getThemeId(theme)];
		// Shows the last message again so the status line picks up the new player names.
		showMessage(lastMsg);
		if(overlay != null)
			overlay.setTheme(theme);
	}
	
	public void paint(Graphics g, Component canvas)
	{
		Dimension canvasSize = canvas.getSize();
		
		// Until a map has been chosen, the canvas shows only the scaled splash image.
		if(grid == null)
		{
			g.drawImage(GMedia.getImage("splash"), 0, 0, canvasSize.width, canvasSize.height, canvas);
		}
		else
		{
			int x, y;
			
			for(x=0;x<grid.length;x++)
			{
				for(y=0;y<grid[0].length;y++)
				{
					// Each cell is a 24-pixel tile at (x*24, y*24). In debug mode the checkGrid
					// bits are drawn on top: dots for power visits, a cross of lines for influence
					// and a red X for scramble.
					g.drawImage(itemImgs[grid[x][y]], x*24, y*24, 24, 24, canvas);
					
					if(Main.DEBUG_GRID)
					{
						if((checkGrid[x][y] & WHITE_POWER) != 0)
						{
							g.setColor(new Color(128, 128, 255));
							g.fillOval(x*24+8, y*24+8, 6, 6);
						}
						if((checkGrid[x][y] & BLACK_POWER) != 0)
						{
							g.setColor(Color.blue);
							g.fillOval(x*24+10, y*24+10, 6, 6);
						}
						if((checkGrid[x][y] & WHITE_INFLUENCE) != 0)
						{
							g.setColor(new Color(128, 128, 255));
							g.drawLine(x*24+11, y*24, x*24+11, y*24+24);
							g.drawLine(x*24, y*24+11, x*24+24, y*24+11);
						}
						if((checkGrid[x][y] & BLACK_INFLUENCE) != 0)
						{
							g.setColor(Color.blue);
							g.drawLine(x*24+13, y*24, x*24+13, y*24+24);
							g.drawLine(x*24, y*24+13, x*24+24, y*24+13);
						}
						if((checkGrid[x][y] & SCRAMBLE) != 0)
						{
							g.setColor(Color.red);
							g.drawLine(x*24, y*24, x*24+24, y*24+24);
							g.drawLine(x*24+24, y*24, x*24, y*24+24);
						}
					}
				}
				
				// y has run past the last grid row, so this loop fills the rest of the column down
				// to the canvas bottom with blank tiles.
				for(;y*24<canvasSize.height;y++)
				{
		 			g.drawImage(itemImgs[iNONE], x*24, y*24, 24, 24, canvas);
				}
			}
			
			// x has run past the last grid column, so blank tiles cover every column to the right
			// edge of the canvas.
			for(;x*24<canvasSize.width;x++)
			{
				for(int y2=0;y2*24<canvasSize.height;y2++)
				{
		 			g.drawImage(itemImgs[iNONE], x*24, y2*24, 24, 24, canvas);
				}
			}
			
			// The preview of the pending placement is drawn last so that it sits on top of the
			// board.
			if(mouseItem != -1)
				g.drawImage(itemImgs[mouseItem], mouseX*24, mouseY*24, 24, 24, canvas);
		}
	}
	
	public void showMessage(String msg)
	{
		// Stored even when no game is running, so that setTheme can show it again later. While
		// playing, each message is prefixed with both names and their current power totals.
		lastMsg = msg;
		if(playing)
			main.showStatus(wName
							+": "+whitePower+"   "+
							bName+": "+blackPower+"     "+
							msg);
		else
			main.showStatus("Select New Game from the Game menu to begin");
	}
	
	/**
	 * Recomputes mouseItem for the cursor cell. Rules are tried in order and the first match wins:
	 * an own piece can always be replaced by rubble; during a forced sac nothing else is allowed;
	 * the cell must carry the mover's influence bit and must not hold an enemy piece; rubble next
	 * to any piece of either side can be set on fire; and any cell other than blank or block takes
	 * the selected item when the power cost allows.
	 */
	public void checkItem()
	{
		mouseItem = -1;
		// -1 in either coordinate is treated as no cursor position.
		if(!playing || mouseX == -1 || mouseY == -1)
			return; // not started yet
		
		if(grid[mouseX][mouseY] >= (whiteTurn ? iW_FLAG : iB_FLAG) && grid[mouseX][mouseY] <= (whiteTurn ? iW_SCRAMBLER_EW : iB_SCRAMBLER_EW))
		{
			mouseItem = iRUBBLE; // things that have been placed can always be sold back
		}
		else
		if(mustSac)
		{
			mouseItem = -1; // nothing can be sacced except that which has been placed
		}
		else
		if((whiteTurn && (checkGrid[mouseX][mouseY] & WHITE_INFLUENCE) == 0) ||
			(!whiteTurn && (checkGrid[mouseX][mouseY] & BLACK_INFLUENCE) == 0))
			return; // cannot place in this square
		else
		if(grid[mouseX][mouseY] >= (whiteTurn ? iB_FLAG : iW_FLAG) && grid[mouseX][mouseY] <= (whiteTurn ? iB_SCRAMBLER_EW : iW_SCRAMBLER_EW))
			return; // cannot place in this square
		else
		if(grid[mouseX][mouseY] == iRUBBLE)
		{
			// can set ablaze if next to any placed piece
			if((mouseX != 0 && grid[mouseX-1][mouseY] >= iW_FLAG && grid[mouseX-1][mouseY] <= iB_SCRAMBLER_EW) ||
				(mouseY != 0 && grid[mouseX][mouseY-1] >= iW_FLAG && grid[mouseX][mouseY-1] <= iB_SCRAMBLER_EW) ||
				(mouseX != grid.length-1 && grid[mouseX+1][mouseY] >= iW_FLAG && grid[mouseX+1][mouseY] <= iB_SCRAMBLER_EW) ||
				(mouseY != grid[0].length-1 && grid[mouseX][mouseY+1] >= iW_FLAG && grid[mouseX][mouseY+1] <= iB_SCRAMBLER_EW))
			{
				// Fire is offered on rubble only when at least one of the four orthogonal
				// neighbours holds a piece, whichever side owns it.
				mouseItem = iFIRE;
			}
		}
		else
		if(grid[mouseX][mouseY] != iNONE && grid[mouseX][mouseY] != iBLOCK)
		{
			// Black codes are folded onto their white equivalents so one cost table serves both
			// sides; for example black quad 25 becomes 13, white quad. The comparison is strictly
			// greater, so code 18 itself is not shifted, and -1 (nothing selected) matches no case
			// and leaves mouseItem at -1.
			int pieceType = item;
			if(pieceType > iB_FLAG)
				pieceType -= 12;
			
			// A plug accepts only a power plant, and it does so with no power check.
			if(grid[mouseX][mouseY] == iPLUG)
			{
				// if they have selected the power plant item, we're good,
				// but all other items would require more than this spot can supply
				if(pieceType == iW_POWER)
					mouseItem = item;
			}
			else
			{
				// ok it's not a plug and one can be placed... but do they have the power?
				int useablePower;
				if(whiteTurn)
					useablePower = whitePower;
				else
					useablePower = blackPower;
				
				// Costs are checked against the mover's current total: singles need 1, doubles and
				// bombs 2, quads and scramblers 4. A shortfall shows a message and leaves
				// mouseItem at -1. With 3 power, a double is accepted but a quad is refused.
				switch(pieceType)
				{
					case iW_FLAG:
					case iNONE:
					case iW_SINGLE_N:
					case iW_SINGLE_S:
					case iW_SINGLE_E:
					case iW_SINGLE_W:
					case iEMPTY:
					case iBLOCK:
					case iPLUG:
					case iRUBBLE:
					case iFIRE:
						if(useablePower >= 1) // power level 1 or above
							mouseItem = item;
						else
							{showMessage("Insufficient Power"); return;}
						break;
					
					case iW_DOUBLE_NS: // can use power level 2 or above
					case iW_DOUBLE_EW:
						if(useablePower >= 2) // adjusted for white/black stuff above
							mouseItem = item;
						else
							{showMessage("Insufficient Power"); return;}
						break;
					
					case iW_QUAD: // can use power level 4 or above
						if(useablePower >= 4) // adjusted for white/black stuff above
							mouseItem = item;
						else
							{showMessage("Insufficient Power"); return;}
						break;
					
					case iW_BOMB: // power level 2 or above
						if(useablePower >= 2)
							mouseItem = item;
						else
							{showMessage("Insufficient Power"); return;}
						break;
					
					// A plant needs no power, but it must go on a corner plug or orthogonally next
					// to one of the mover's own plants. If neither holds, no message is shown.
					case iW_POWER: // only on a corner plug or next to an own power plant
						if(grid[mouseX][mouseY] == iCORNER_PLUG ||
							(mouseX != 0 && grid[mouseX-1][mouseY] == (whiteTurn ? iW_POWER : iB_POWER)) ||
							(mouseY != 0 && grid[mouseX][mouseY-1] == (whiteTurn ? iW_POWER : iB_POWER)) ||
							(mouseX != grid.length-1 && grid[mouseX+1][mouseY] == (whiteTurn ? iW_POWER : iB_POWER)) ||
							(mouseY != grid[0].length-1 && grid[mouseX][mouseY+1] == (whiteTurn ? iW_POWER : iB_POWER)))
							mouseItem = item;
						break;
					
					case iW_SCRAMBLER_NS: // can use power level 4 or above
					case iW_SCRAMBLER_EW:
						if(useablePower >= 4) // adjusted for white/black stuff above
							mouseItem = item;
						else
							{showMessage("Insufficient Power"); return;}
						break;
				}
			}
		}
	}
	
	/**
	 * Recomputes checkGrid and both power totals from grid in three passes: clear, scramble, then
	 * influence and power. Order matters, because pieces test their own SCRAMBLE bit before
	 * projecting influence. Returns true when either side has no flag left, after showing the win
	 * message.
	 */
	private boolean makeCheckGrid()
	{
		int x, y;
		
		// clear check grid
		whitePower = 0;
		// Flags present are recorded during the third pass; when both are missing, the white check
		// runs first, so black is announced as the winner.
		blackPower = 0;
		boolean whiteStillHasFlag = false;
		boolean blackStillHasFlag = false;
		
		for(x=0;x<grid.length;x++)
		for(y=0;y<grid[0].length;y++)
		{
			checkGrid[x][y] = EMPTY;
		}
		
		// A scrambler whose cell is already exactly SCRAMBLE, marked by an earlier scrambler's ray
		// in scan order, does not cast its own rays.
		for(x=0;x<grid.length;x++)
		for(y=0;y<grid[0].length;y++)
		if(checkGrid[x][y] != SCRAMBLE)
		{
			if(grid[x][y] == iW_SCRAMBLER_NS || grid[x][y] == iB_SCRAMBLER_NS)
			{
				checkGrid[x][y] |= SCRAMBLE;
				scrambleGridN(x,y);
				scrambleGridS(x,y);
			}
			else
			if(grid[x][y] == iW_SCRAMBLER_EW || grid[x][y] == iB_SCRAMBLER_EW)
			{
				checkGrid[x][y] |= SCRAMBLE;
				scrambleGridE(x,y);
				scrambleGridW(x,y);
			}
		}
		
		// Each piece subtracts its upkeep before the scramble test, so a scrambled piece still
		// costs power but projects no influence. Plants cost nothing and add power only when
		// unscrambled.
		for(x=0;x<grid.length;x++)
		for(y=0;y<grid[0].length;y++)
		switch(grid[x][y])
		{
			// Flags project influence east and west only.
			case iW_FLAG:
				whiteStillHasFlag = true;
				if((checkGrid[x][y] & SCRAMBLE) != 0)
					break;
				
				checkGrid[x][y] |= WHITE_INFLUENCE;
				orGridE(x,y,WHITE_INFLUENCE);
				orGridW(x,y,WHITE_INFLUENCE);
				break;
			case iW_SINGLE_N:
				whitePower--;
				if((checkGrid[x][y] & SCRAMBLE) != 0)
					break;
				
				checkGrid[x][y] |= WHITE_INFLUENCE;
				orGridN(x,y,WHITE_INFLUENCE);
				break;
			case iW_SINGLE_S:
				whitePower--;
				if((checkGrid[x][y] & SCRAMBLE) != 0)
					break;
				
				checkGrid[x][y] |= WHITE_INFLUENCE;
				orGridS(x,y,WHITE_INFLUENCE);
				break;
			case iW_SINGLE_E:
				whitePower--;
				if((checkGrid[x][y] & SCRAMBLE) != 0)
					break;
				
				checkGrid[x][y] |= WHITE_INFLUENCE;
				orGridE(x,y,WHITE_INFLUENCE);
				break;
			case iW_SINGLE_W:
				whitePower--;
				if((checkGrid[x][y] & SCRAMBLE) != 0)
					break;
				
				checkGrid[x][y] |= WHITE_INFLUENCE;
				orGridW(x,y,WHITE_INFLUENCE);
				break;
			case iW_DOUBLE_NS:
				whitePower -= 2;
				if((checkGrid[x][y] & SCRAMBLE) != 0)
					break;
				
				checkGrid[x][y] |= WHITE_INFLUENCE;
				orGridN(x,y,WHITE_INFLUENCE);
				orGridS(x,y,WHITE_INFLUENCE);
				break;
			case iW_DOUBLE_EW:
				whitePower -= 2;
				if((checkGrid[x][y] & SCRAMBLE) != 0)
					break;
				
				checkGrid[x][y] |= WHITE_INFLUENCE;
				orGridE(x,y,WHITE_INFLUENCE);
				orGridW(x,y,WHITE_INFLUENCE);
				break;
			case iW_QUAD:
				whitePower -= 4;
				if((checkGrid[x][y] & SCRAMBLE) != 0)
					break;
				
				checkGrid[x][y] |= WHITE_INFLUENCE;
				orGridN(x,y,WHITE_INFLUENCE);
				orGridS(x,y,WHITE_INFLUENCE);
				orGridE(x,y,WHITE_INFLUENCE);
				orGridW(x,y,WHITE_INFLUENCE);
				break;
			case iW_BOMB:
				whitePower -= 2;
				if((checkGrid[x][y] & SCRAMBLE) != 0)
					break;
				
				checkGrid[x][y] |= WHITE_INFLUENCE;
				break;
			case iW_POWER:
				if((checkGrid[x][y] & SCRAMBLE) != 0)
					break;
				
				checkGrid[x][y] |= WHITE_INFLUENCE;
				if(POWER_DOUBLE)
				{
					// The scan marks the whole connected plant group, so only the first plant
					// reached in scan order gets a nonzero count. For example, three joined
					// working plants give 2^3 = 8 here, or 4*3 = 12 with the other formula, and
					// nothing for the other two plants.
					int power = scanWhitePower(x,y);
					// if hub not asleep, hub gives 2 ^ # hubs we can access
					if(power != 0)
						whitePower += Math.pow(2, power);
				}
				else
				{
					// each hub removes a requirement of 4, so multiply by 4
					// and calc the power through each plug hub
					whitePower += 4*scanWhitePower(x,y);
				}
				break;
			case iW_SCRAMBLER_NS:
				whitePower -= 4;
				if((checkGrid[x][y] & SCRAMBLE) != 0)
					break;
				
				checkGrid[x][y] |= WHITE_INFLUENCE;
				break;
			case iW_SCRAMBLER_EW:
				whitePower -= 4;
				if((checkGrid[x][y] & SCRAMBLE) != 0)
					break;
				
				checkGrid[x][y] |= WHITE_INFLUENCE;
				break;
				
				
				
			case iB_FLAG:
				blackStillHasFlag = true;
				if((checkGrid[x][y] & SCRAMBLE) != 0)
					break;
				
				checkGrid[x][y] |= BLACK_INFLUENCE;
				orGridE(x,y,BLACK_INFLUENCE);
				orGridW(x,y,BLACK_INFLUENCE);
				break;
			case iB_SINGLE_N:
				blackPower--;
				if((checkGrid[x][y] & SCRAMBLE) != 0)
					break;
				
				checkGrid[x][y] |= BLACK_INFLUENCE;
				orGridN(x,y,BLACK_INFLUENCE);
				break;
			case iB_SINGLE_S:
				blackPower--;
				if((checkGrid[x][y] & SCRAMBLE) != 0)
					break;
				
				checkGrid[x][y] |= BLACK_INFLUENCE;
				orGridS(x,y,BLACK_INFLUENCE);
				break;
			case iB_SINGLE_E:
				blackPower--;
				if((checkGrid[x][y] & SCRAMBLE) != 0)
					break;
				
				checkGrid[x][y] |= BLACK_INFLUENCE;
				orGridE(x,y,BLACK_INFLUENCE);
				break;
			case iB_SINGLE_W:
				blackPower--;
				if((checkGrid[x][y] & SCRAMBLE) != 0)
					break;
				
				checkGrid[x][y] |= BLACK_INFLUENCE;
				orGridW(x,y,BLACK_INFLUENCE);
				break;
			case iB_DOUBLE_NS:
				blackPower -= 2;
				if((checkGrid[x][y] & SCRAMBLE) != 0)
					break;
				
				checkGrid[x][y] |= BLACK_INFLUENCE;
				orGridN(x,y,BLACK_INFLUENCE);
				orGridS(x,y,BLACK_INFLUENCE);
				break;
			case iB_DOUBLE_EW:
				blackPower -= 2;
				if((checkGrid[x][y] & SCRAMBLE) != 0)
					break;
				
				checkGrid[x][y] |= BLACK_INFLUENCE;
				orGridE(x,y,BLACK_INFLUENCE);
				orGridW(x,y,BLACK_INFLUENCE);
				break;
			case iB_QUAD:
				blackPower -= 4;
				if((checkGrid[x][y] & SCRAMBLE) != 0)
					break;
				
				checkGrid[x][y] |= BLACK_INFLUENCE;
				orGridN(x,y,BLACK_INFLUENCE);
				orGridS(x,y,BLACK_INFLUENCE);
				orGridE(x,y,BLACK_INFLUENCE);
				orGridW(x,y,BLACK_INFLUENCE);
				break;
			case iB_BOMB:
				blackPower -= 2;
				if((checkGrid[x][y] & SCRAMBLE) != 0)
					break;
				
				checkGrid[x][y] |= BLACK_INFLUENCE;
				break;
			case iB_POWER:
				if((checkGrid[x][y] & SCRAMBLE) != 0)
					break;
				
				checkGrid[x][y] |= BLACK_INFLUENCE;
				if(POWER_DOUBLE)
				{
					int power = scanBlackPower(x,y);
					// if hub not asleep, hub gives 2 ^ # hubs we can access
					if(power != 0)
						blackPower += Math.pow(2, power);
				}
				else
				{
					// each hub removes a requirement of 4, so multiply by 4
					// and calc the power through each plug hub
					blackPower += 4*scanBlackPower(x,y);
				}
				break;
			case iB_SCRAMBLER_NS:
				blackPower -= 4;
				if((checkGrid[x][y] & SCRAMBLE) != 0)
					break;
				
				checkGrid[x][y] |= BLACK_INFLUENCE;
				break;
			case iB_SCRAMBLER_EW:
				blackPower -= 4;
				if((checkGrid[x][y] & SCRAMBLE) != 0)
					break;
				
				checkGrid[x][y] |= BLACK_INFLUENCE;
				break;
		}
		
		// Both power totals and all influence bits are already complete when the win check runs.
		if(!whiteStillHasFlag)
		{
			showMessage(bName+" Wins!");
			return true;
		}
		if(!blackStillHasFlag)
		{
			showMessage(wName+" Wins!");
			return true;
		}
		
		return false;
	}
	
	/**
	 * Flood-fills orthogonally connected white plants from (x,y), setting WHITE_POWER on each so
	 * no plant is counted twice. Returns the number of unscrambled plants in the group. Scrambled
	 * plants still link the group but add 0, and out-of-range or non-plant cells return 0.
	 */
	private int scanWhitePower(int x, int y)
	{
		int add = 0;
		
		if(x < 0 || x >= checkGrid.length || y < 0 || y >= checkGrid[0].length)
			return add;
		
		
		// check if pos checked and if this square is a power plant
		if((checkGrid[x][y] & WHITE_POWER) == 0 &&
			grid[x][y] == iW_POWER)
		{
			// The mark is set before recursing into neighbours; without it, two adjacent plants
			// would recurse forever.
			checkGrid[x][y] |= WHITE_POWER;
			add = ((checkGrid[x][y] & SCRAMBLE) == 0 ? 1 : 0) +
					scanWhitePower(x,y-1) + scanWhitePower(x,y+1) + scanWhitePower(x+1,y) + scanWhitePower(x-1,y);
		}
		
		return add;
	}
	
	/**
	 * Black mirror of scanWhitePower, using the BLACK_POWER bit and black plants.
	 */
	private int scanBlackPower(int x, int y)
	{
		int add = 0;
		
		if(x < 0 || x >= checkGrid.length || y < 0 || y >= checkGrid[0].length)
			return add;
		
		// check if pos checked and if this square is a power plant
		if((checkGrid[x][y] & BLACK_POWER) == 0 &&
			grid[x][y] == iB_POWER)
		{
			checkGrid[x][y] |= BLACK_POWER;
			add = ((checkGrid[x][y] & SCRAMBLE) == 0 ? 1 : 0) +
					scanBlackPower(x,y-1) + scanBlackPower(x,y+1) + scanBlackPower(x+1,y) + scanBlackPower(x-1,y);
		}
		
		return add;
	}
	
	/**
	 * Extends influence north from (x,y), one cell per recursive call. Empty and rubble cells are
	 * marked and passed through, a plug or corner plug is marked and ends the ray, and any other
	 * code ends the ray unmarked. A scrambled empty or rubble cell also stops the ray without
	 * being marked.
	 */
	private void orGridN(int x, int y, int color)
	{
		if(y == 0)
			return;
		
		// Once a ray is inside rubble, it may continue only into more rubble. So a ray crossing
		// empty, rubble, empty marks the rubble cell and stops there.
		if(grid[x][y] == iRUBBLE && grid[x][y-1] != iRUBBLE)
			return;
		
		y--;
		
		if(grid[x][y] == iPLUG || grid[x][y] == iCORNER_PLUG)
		{
			checkGrid[x][y] |= color;
		}
		else
		if(grid[x][y] == iEMPTY || grid[x][y] == iRUBBLE)
		{
			if((checkGrid[x][y] & SCRAMBLE) != 0)
				return;
			
			checkGrid[x][y] |= color;
			orGridN(x,y,color);
		}
	}
	
	/**
	 * Southward version of orGridN. The index is advanced first, so the rubble test looks back at
	 * y-1, the cell the ray came from.
	 */
	private void orGridS(int x, int y, int color)
	{
		y++;
		
		if(y == grid[0].length)
			return;
		
		if(grid[x][y-1] == iRUBBLE && grid[x][y] != iRUBBLE)
			return;
		
		if(grid[x][y] == iPLUG || grid[x][y] == iCORNER_PLUG)
		{
			checkGrid[x][y] |= color;
		}
		else
		if(grid[x][y] == iEMPTY || grid[x][y] == iRUBBLE)
		{
			if((checkGrid[x][y] & SCRAMBLE) != 0)
				return;
			
			checkGrid[x][y] |= color;
			orGridS(x,y,color);
		}
	}
	
	/**
	 * Eastward version of orGridN, with the same rules; the rubble test looks back at x-1.
	 */
	private void orGridE(int x, int y, int color)
	{
		x++;
		
		if(x == grid.length)
			return;
		
		if(grid[x-1][y] == iRUBBLE && grid[x][y] != iRUBBLE)
			return;
		
		if(grid[x][y] == iPLUG || grid[x][y] == iCORNER_PLUG)
		{
			checkGrid[x][y] |= color;
		}
		else
		if(grid[x][y] == iEMPTY || grid[x][y] == iRUBBLE)
		{
			if((checkGrid[x][y] & SCRAMBLE) != 0)
				return;
			
			checkGrid[x][y] |= color;
			orGridE(x,y,color);
		}
	}
	
	/**
	 * Westward version of orGridN, with the same rules.
	 */
	private void orGridW(int x, int y, int color)
	{
		if(x == 0)
			return;
		
		if(grid[x][y] == iRUBBLE && grid[x-1][y] != iRUBBLE)
			return;
		
		x--;
		
		if(grid[x][y] == iPLUG || grid[x][y] == iCORNER_PLUG)
		{
			checkGrid[x][y] |= color;
		}
		else
		if(grid[x][y] == iEMPTY || grid[x][y] == iRUBBLE)
		{
			if((checkGrid[x][y] & SCRAMBLE) != 0)
				return;
			
			checkGrid[x][y] |= color;
			orGridW(x,y,color);
		}
	}
	
	/**
	 * Casts a scramble ray north. Empty cells are marked and passed through; rubble, block and
	 * blank stop it unmarked; any other code, such as a piece or a plug, is marked and stops it.
	 * This is how a scrambler disables the first piece along its axis.
	 */
	private void scrambleGridN(int x, int y)
	{
		if(y == 0)
			return;
		
		y--;
		
		if(grid[x][y] == iEMPTY)
		{
			checkGrid[x][y] |= SCRAMBLE;
			scrambleGridN(x,y);
		}
		else
		if(grid[x][y] == iRUBBLE || grid[x][y] == iBLOCK || grid[x][y] == iNONE)
		{
		}
		else
			checkGrid[x][y] |= SCRAMBLE;
	}
	
	/**
	 * Southward scramble ray, with the same rules as scrambleGridN.
	 */
	private void scrambleGridS(int x, int y)
	{
		y++;
		
		if(y == grid[0].length)
			return;
		
		if(grid[x][y] == iEMPTY)
		{
			checkGrid[x][y] |= SCRAMBLE;
			scrambleGridS(x,y);
		}
		else
		if(grid[x][y] == iRUBBLE || grid[x][y] == iBLOCK || grid[x][y] == iNONE)
		{
		}
		else
			checkGrid[x][y] |= SCRAMBLE;
	}
	
	/**
	 * Eastward scramble ray, with the same rules as scrambleGridN.
	 */
	private void scrambleGridE(int x, int y)
	{
		x++;
		
		if(x == grid.length)
			return;
		
		if(grid[x][y] == iEMPTY)
		{
			checkGrid[x][y] |= SCRAMBLE;
			scrambleGridE(x,y);
		}
		else
		if(grid[x][y] == iRUBBLE || grid[x][y] == iBLOCK || grid[x][y] == iNONE)
		{
		}
		else
			checkGrid[x][y] |= SCRAMBLE;
	}
	
	/**
	 * Westward scramble ray, with the same rules as scrambleGridN.
	 */
	private void scrambleGridW(int x, int y)
	{
		if(x == 0)
			return;
		
		x--;
		
		if(grid[x][y] == iEMPTY)
		{
			checkGrid[x][y] |= SCRAMBLE;
			scrambleGridW(x,y);
		}
		else
		if(grid[x][y] == iRUBBLE || grid[x][y] == iBLOCK || grid[x][y] == iNONE)
		{
		}
		else
			checkGrid[x][y] |= SCRAMBLE;
	}
	
	/**
	 * netMyTurn is read only in placeItem, to choose the sound played when the game ends.
	 */
	public void notifyMyTurn()
	{
		Main.playThemeSoundAfterPause(theme, "NetMyTurn", 1000);
		netMyTurn = true;
	}
	
	public void notifyNotMyTurn()
	{
		netMyTurn = false;
	}
	
	/**
	 * Commits the pending placement at the cursor. Returns false when no game is running or
	 * mouseItem is -1, and does not re-check the rules.
	 */
	public boolean placeItem()
	{
		if(!playing)
			return false;	// do nothing
		
		if(mouseItem != -1)
		{
			placeItem(mouseX, mouseY, mouseItem);
			return true;
		}
		return false;
	}
	
	/**
	 * Writes item at (x,y) with no legality check, applies its side effects and refreshes the
	 * derived state. It then advances the turn or enforces a sac, updates the menus and
	 * re-evaluates the cursor. Requires beginGameOnMap to have run, since it updates the overlay.
	 */
	public void placeItem(int x, int y, int item)
	{
		grid[x][y] = item;
		
		String placeSound = null; // sound
		String breakSound = null; // sound if that space breaks
		
		// Fire leaves rubble in its own cell and turns every orthogonally adjacent piece of either
		// side into rubble.
		if(item == iFIRE)
		{
			grid[x][y] = iRUBBLE;
			if(y != 0 && grid[x][y-1] >= iW_FLAG && grid[x][y-1] <= iB_SCRAMBLER_EW)
				grid[x][y-1] = iRUBBLE;
			if(y != grid[0].length-1 && grid[x][y+1] >= iW_FLAG && grid[x][y+1] <= iB_SCRAMBLER_EW)
				grid[x][y+1] = iRUBBLE;
			if(x != grid.length-1 && grid[x+1][y] >= iW_FLAG && grid[x+1][y] <= iB_SCRAMBLER_EW)
				grid[x+1][y] = iRUBBLE;
			if(x != 0 && grid[x-1][y] >= iW_FLAG && grid[x-1][y] <= iB_SCRAMBLER_EW)
				grid[x-1][y] = iRUBBLE;
			
			placeSound = "Ignite";
		}
		else
		if(item == iW_BOMB)
		{
			// A bomb destroys adjacent enemy pieces except enemy bombs; the bomb itself stays.
			placeSound = "PlaceBomb";
			
			// check if hit black pieces
			if(y != 0 && grid[x][y-1] >= iB_FLAG && grid[x][y-1] <= iB_SCRAMBLER_EW &&
				grid[x][y-1] != iB_BOMB)
			{
				grid[x][y-1] = iRUBBLE;
				breakSound = "Bomb";
			}
			if(y != grid[0].length-1 && grid[x][y+1] >= iB_FLAG && grid[x][y+1] <= iB_SCRAMBLER_EW &&
				grid[x][y+1] != iB_BOMB)
			{
				grid[x][y+1] = iRUBBLE;
				breakSound = "Bomb";
			}
			if(x != grid.length-1 && grid[x+1][y] >= iB_FLAG && grid[x+1][y] <= iB_SCRAMBLER_EW &&
				grid[x+1][y] != iB_BOMB)
			{
				grid[x+1][y] = iRUBBLE;
				breakSound = "Bomb";
			}
			if(x != 0 && grid[x-1][y] >= iB_FLAG && grid[x-1][y] <= iB_SCRAMBLER_EW &&
				grid[x-1][y] != iB_BOMB)
			{
				grid[x-1][y] = iRUBBLE;
				breakSound = "Bomb";
			}
		}
		else
		if(item == iB_BOMB)
		{
			placeSound = "PlaceBomb";
			
			// check if hit white pieces
			if(y != 0 && grid[x][y-1] >= iW_FLAG && grid[x][y-1] <= iW_SCRAMBLER_EW &&
				grid[x][y-1] != iW_BOMB)
			{
				grid[x][y-1] = iRUBBLE;
				breakSound = "Bomb";
			}
			if(y != grid[0].length-1 && grid[x][y+1] >= iW_FLAG && grid[x][y+1] <= iW_SCRAMBLER_EW &&
				grid[x][y+1] != iW_BOMB)
			{
				grid[x][y+1] = iRUBBLE;
				breakSound = "Bomb";
			}
			if(x != grid.length-1 && grid[x+1][y] >= iW_FLAG && grid[x+1][y] <= iW_SCRAMBLER_EW &&
				grid[x+1][y] != iW_BOMB)
			{
				grid[x+1][y] = iRUBBLE;
				breakSound = "Bomb";
			}
			if(x != 0 && grid[x-1][y] >= iW_FLAG && grid[x-1][y] <= iW_SCRAMBLER_EW &&
				grid[x-1][y] != iW_BOMB)
			{
				grid[x-1][y] = iRUBBLE;
				breakSound = "Bomb";
			}
		}
		else
		if(grid[x][y] >= iW_FLAG && grid[x][y] <= iW_SCRAMBLER_EW && grid[x][y] != iW_BOMB)	// all white pieces but bomb
		{
			// A non-bomb piece placed next to an unscrambled enemy bomb burns to rubble. checkGrid
			// still reflects the board before this placement, so scramble status is the old one,
			// and only the first matching neighbour in N, S, E, W order is checked.
			if(y != 0 && grid[x][y-1] == iB_BOMB && (checkGrid[x][y-1] & SCRAMBLE) == 0)
			{
				grid[x][y] = iRUBBLE;
				breakSound = "Burnt";
			}
			else
			if(y != grid[0].length-1 && grid[x][y+1] == iB_BOMB && (checkGrid[x][y+1] & SCRAMBLE) == 0)
			{
				grid[x][y] = iRUBBLE;
				breakSound = "Burnt";
			}
			else
			if(x != grid.length-1 && grid[x+1][y] == iB_BOMB && (checkGrid[x+1][y] & SCRAMBLE) == 0)
			{
				grid[x][y] = iRUBBLE;
				breakSound = "Burnt";
			}
			else
			if(x != 0 && grid[x-1][y] == iB_BOMB && (checkGrid[x-1][y] & SCRAMBLE) == 0)
			{
				grid[x][y] = iRUBBLE;
				breakSound = "Burnt";
			}
		}
		else
		if(grid[x][y] >= iB_FLAG && grid[x][y] <= iB_SCRAMBLER_EW && grid[x][y] != iB_BOMB)	// all black pieces but bomb
		{
			if(y != 0 && grid[x][y-1] == iW_BOMB && (checkGrid[x][y-1] & SCRAMBLE) == 0)
			{
				grid[x][y] = iRUBBLE;
				breakSound = "Burnt";
			}
			else
			if(y != grid[0].length-1 && grid[x][y+1] == iW_BOMB && (checkGrid[x][y+1] & SCRAMBLE) == 0)
			{
				grid[x][y] = iRUBBLE;
				breakSound = "Burnt";
			}
			else
			if(x != grid.length-1 && grid[x+1][y] == iW_BOMB && (checkGrid[x+1][y] & SCRAMBLE) == 0)
			{
				grid[x][y] = iRUBBLE;
				breakSound = "Burnt";
			}
			else
			if(x != 0 && grid[x-1][y] == iW_BOMB && (checkGrid[x-1][y] & SCRAMBLE) == 0)
			{
				grid[x][y] = iRUBBLE;
				breakSound = "Burnt";
			}
		}
		
		// Only one sound plays, chosen in priority order: destruction first, then the item's own
		// sound, then a sound by piece kind. Placing rubble, which is how a sac happens, plays the
		// burn sound.
		if(breakSound != null)
			Main.playThemeSound(theme, breakSound);
		else if(placeSound != null)
			Main.playThemeSound(theme, placeSound);
		else if((item >= iW_SINGLE_N && item <= iW_QUAD) || (item >= iB_SINGLE_N && item <= iB_QUAD))
			Main.playThemeSound(theme, "PlacePiece");
		else if(item == iW_SCRAMBLER_NS || item == iW_SCRAMBLER_EW || item == iB_SCRAMBLER_NS || item == iB_SCRAMBLER_EW)
			Main.playThemeSound(theme, "PlaceScrambler");
		else if(item == iW_POWER || item == iB_POWER)
			Main.playThemeSound(theme, "PlacePower");
		else if(item == iRUBBLE)
			Main.playThemeSound(theme, "Burnt");
		
		// The selection is cleared so the next move starts with no item chosen.
		this.item = -1;
		mouseItem = -1;
		
		// Influence and power must be recomputed before the overlay update and the sac checks
		// below, which read them.
		boolean someoneWon = makeCheckGrid();
		
		overlay.updateOverlay(checkGrid, grid, x, y);
		
		if(someoneWon)
		{
			if(main.isNetworkGame() && netMyTurn)
				Main.playThemeSoundAfterPause(theme, "NetGameLost", 1200);
			else
				Main.playThemeSoundAfterPause(theme, "GameOver", 1200);
			Main.restartMusic(3000);
			playing = false;
			main.menusNotPlaying();
			return;
		}
		
		// Sac rules. If the mover overspent, the turn stays with them until they sac back to zero
		// or above, and that sac ends the turn. If the next player starts negative, for example
		// because an enemy bomb destroyed their plant, they must sac first; once power is not
		// negative, mustSac clears without sacPart1 and they still take their normal move.
		boolean iMustSac = false;
		
		if(whiteTurn)
		{
			if(whitePower < 0)
			{
				showMessage(wName+" must sac an item");
				iMustSac = true;
			}
		}
		else
		{
			if(blackPower < 0)
			{
				showMessage(bName+" must sac an item");
				iMustSac = true;
			}
		}
		
		// sacPart1 is set only when a sac begins; further sacs while still negative leave it
		// unchanged.
		if(iMustSac)
		{
			if(!mustSac)
			{
				sacPart1 = true;
				mustSac = true;
			}
		}
		else
		{
			// If mustSac is true and sacPart1 is false, the forced sac has finished at the start
			// of the turn, so the turn does not pass.
			if(sacPart1 || !mustSac)
			{
				whiteTurn = !whiteTurn;
				sacPart1 = false;
				
				iMustSac = false;
				if(whiteTurn)
				{
					if(whitePower < 0)
					{
						showMessage(wName+" must sac an item");
						iMustSac = true;
					}
				}
				else
				{
					if(blackPower < 0)
					{
						showMessage(bName+" must sac an item");
						iMustSac = true;
					}
				}
				if(iMustSac)
					mustSac = true;
				else
					mustSac = false;
			}
			else
				mustSac = false;
		}
		// While a sac is pending, the turn prompt is skipped so the sac message stays visible.
		if(mustSac)
			main.menusItemsForPower(-1); // all menus
		else
		{
			String s = "";
			if(whiteTurn)
				s = wName;
			else
				s = bName;
			showMessage(s+"'s Turn");
			main.menusItemsForPower(whiteTurn ? whitePower : blackPower);
			main.menusForPlayer(whiteTurn);
		}
		// Re-evaluates the cursor cell against the new board and turn.
		checkItem();
		return;
	}
	
	/**
	 * Stores the cursor cell and returns true only when it changed. Coordinates past the last row
	 * or column are clamped to it; the lower bound is not clamped here.
	 */
	public boolean setMouseLocation(int x, int y)
	{
		if(!playing)
			return false;	// just in case
		if(x > grid.length-1)
			x = grid.length-1;
		if(y > grid[0].length-1)
			y = grid[0].length-1;
		if(x == mouseX && y == mouseY)
			return false;
		mouseX = x;
		mouseY = y;
		
		checkItem();
		return true;
	}
	
	public boolean selectItem(char num)
	{
		if(!playing)
			return false;	// just in case
		
		switch(num)
		{
			case '-':
				if(whiteTurn)
					item = iW_SCRAMBLER_EW;
				else
					item = iB_SCRAMBLER_EW;
				// During a forced sac, the selection message is suppressed so the sac prompt stays
				// visible.
				if(!mustSac) showMessage("-Scrambler E/W-");
				break;
			case '0':
				if(whiteTurn)
					item = iW_SCRAMBLER_NS;
				else
					item = iB_SCRAMBLER_NS;
				if(!mustSac) showMessage("-Scrambler N/S-");
				break;
			case '1':
				if(whiteTurn)
					item = iW_SINGLE_N;
				else
					item = iB_SINGLE_N;
				if(!mustSac) showMessage("-Single North-");
				break;
			case '2':
				if(whiteTurn)
					item = iW_SINGLE_S;
				else
					item = iB_SINGLE_S;
				if(!mustSac) showMessage("-Single South-");
				break;
			case '3':
				if(whiteTurn)
					item = iW_SINGLE_E;
				else
					item = iB_SINGLE_E;
				if(!mustSac) showMessage("-Single East-");
				break;
			case '4':
				if(whiteTurn)
					item = iW_SINGLE_W;
				else
					item = iB_SINGLE_W;
				if(!mustSac) showMessage("-Single West-");
				break;
			case '5':
				if(whiteTurn)
					item = iW_DOUBLE_NS;
				else
					item = iB_DOUBLE_NS;
				if(!mustSac) showMessage("-Double N/S-");
				break;
			case '6':
				if(whiteTurn)
					item = iW_DOUBLE_EW;
				else
					item = iB_DOUBLE_EW;
				if(!mustSac) showMessage("-Double E/W-");
				break;
			case '7':
				if(whiteTurn)
					item = iW_QUAD;
				else
					item = iB_QUAD;
				if(!mustSac) showMessage("-Quad-");
				break;
			case '8':
				if(whiteTurn)
					item = iW_BOMB;
				else
					item = iB_BOMB;
				if(!mustSac) showMessage("-Bomb-");
				break;
			case '9':
				if(whiteTurn)
					item = iW_POWER;
				else
					item = iB_POWER;
				if(!mustSac) showMessage("-Power Plant-");
				break;
			default:
				return false; // unknown choice, maybe not a mouseItem number
		}
		
		// Returns true only when the new selection changes what would be placed at the cursor.
		int oldMouseItem = mouseItem;
		checkItem();
		if(mouseItem != oldMouseItem)
			return true;
		else
			return false;
	}
	
	public int getSelectedItem()
	{
		return mouseItem;
	}
	
	public int getItemX()
	{
		return mouseX;
	}
	
	public int getItemY()
	{
		return mouseY;
	}
	
	public boolean isWhiteTurn()
	{
		return whiteTurn;
	}
	
	/**
	 * Does nothing while a game is running; otherwise it asks for a map and then starts on it.
	 */
	public void beginGame()
	{
		if(playing)
			return;
		
		selectMap();
		beginGameOnMap();
	}
	
	/**
	 * Replaces grid with the map from the selection dialog and returns it, even during a game.
	 */
	public int[][] selectMap()
	{
		// map comes from the map select dialog
		return (grid = Maps.getMap(Maps.showMapSelect()));
	}
	
	/**
	 * Ignored while a game is running.
	 */
	public void useMap(int newmap[][])
	{
		if(playing)
			return;
		
		grid = newmap;
	}
	
	/**
	 * Resets turn, power and sac state and starts a game on the current grid, which must already
	 * be set. It does nothing if a game is already running.
	 */
	public void beginGameOnMap()
	{
		if(playing)
			return;
		
		// A fresh checkGrid matching the map's size; makeCheckGrid and the overlay both rely on
		// it.
		checkGrid = new int[grid.length][grid[0].length];
		playing = true;
		whitePower = blackPower = 0;
		mustSac = sacPart1 = false;
		whiteTurn = true;
		showMessage(wName+"'s Turn");
		// Builds the initial influence from flags already on the map, so that the first player has
		// cells to place into. The win result is not used here.
		makeCheckGrid();
		
		// The overlay receives the same checkGrid and grid arrays, and placeItem then passes them
		// again on every update.
		overlay = new GridOverlay(gridp, checkGrid, grid);
		overlay.setTheme(theme);
		gridp.setOverlay(overlay);
		
		main.menusPlaying();
		main.menusItemsForPower(0);
	}
	
	/**
	 * Clears the cursor and selection so that nothing is placed after the abort.
	 */
	public void abortGame()
	{
		// Runs while playing is still true, so the abort message appears with the power line in
		// front of it.
		showMessage("Game Aborted");
		playing = false;
		mouseItem = -1;
		item = -1;
		main.menusNotPlaying();
	}
}
