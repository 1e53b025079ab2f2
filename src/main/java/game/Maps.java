package game;

import javax.swing.JOptionPane;

/**
 * The maps a game can be played on, by name. Each map is a grid[x][y] of GameGrid's item codes.
 */
public class Maps
{
	// Generated map settings, set from the options dialog (0 to 0.5)
	public static double BLOCK_RAND = 0.1;
	public static double PLUG_RAND = 0.05;
	
	private static final int WIDTH = 20, HEIGHT = 20;
	
	private static final String[] mapList = {"Random", "Open"};
	
	public static String[] getMapList()
	{
		return mapList.clone();
	}
	
	/**
	 * Returns a new map for the name; a name not in the list gives a Random map.
	 */
	public static int[][] getMap(String name)
	{
		boolean open = "Open".equals(name);
		int[][] map = new int[WIDTH][HEIGHT];
		for(int x=0;x<WIDTH;x++)
		for(int y=0;y<HEIGHT;y++)
		{
			// The flags' rows stay clear so each flag reaches its corner plugs.
			double r = Math.random();
			if(open || y == 0 || y == HEIGHT-1)
				map[x][y] = GameGrid.iEMPTY;
			else if(r < BLOCK_RAND)
				map[x][y] = GameGrid.iBLOCK;
			else if(r < BLOCK_RAND + PLUG_RAND)
				map[x][y] = GameGrid.iPLUG;
			else
				map[x][y] = GameGrid.iEMPTY;
		}
		map[0][0] = map[WIDTH-1][0] = map[0][HEIGHT-1] = map[WIDTH-1][HEIGHT-1] = GameGrid.iCORNER_PLUG;
		map[WIDTH/2][0] = GameGrid.iW_FLAG;
		map[WIDTH/2][HEIGHT-1] = GameGrid.iB_FLAG;
		return map;
	}
	
	/**
	 * The map select dialog; closing it without a choice gives "Random".
	 */
	public static String showMapSelect()
	{
		Object choice = JOptionPane.showInputDialog(null, "Choose a map:", "Map Select",
			JOptionPane.QUESTION_MESSAGE, null, mapList, mapList[0]);
		return choice == null ? mapList[0] : (String)choice;
	}
}
