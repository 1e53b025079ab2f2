/*
 * Per-theme colours and side names kept in parallel arrays, all indexed by a theme's position in
 * themes. Each getter turns a name into that index with getThemeId and reads the matching array.
 * Every array must therefore keep the same order and length as themes.
 */
package gui;

import java.awt.Color;

public class ThemeSettings {

    public static final String STARTING_THEME = "paper";

    public static final String[] themes = {"paper", "space", "wood"};
    /**
     * Only the space theme has a colour here; getGUIColor returns null for paper and wood.
     */
    public static final Color[] guiColor = {null, new Color(10, 10, 10), null};
    public static final String[] whiteName = {"White", "Yellow", "Light"};
    public static final String[] blackName = {"Black", "Green", "Dark"};
    public static final Color[] whiteOverlayColor = {new Color(128, 128, 255), new Color(128, 128, 255), new Color(255, 255, 128)};
    public static final Color[] blackOverlayColor = {Color.blue, Color.blue, new Color(128, 255, 128)};
    public static final Color[] scrambleOverlayColor = {Color.red, Color.red, new Color(200, 200, 200)};

    public static int getThemeId(String theme) {
        for (int i = 0; i < themes.length; i++)
            if (theme.equals(themes[i]))
                return i;
        // An unknown name gives -1, which makes every getter below throw
        // ArrayIndexOutOfBoundsException; a null name throws NullPointerException at equals.
        return -1;
    }

    public static Color getGUIColor(String theme) {
        return guiColor[getThemeId(theme)];
    }

    public static Color getWhiteOverlayColor(String theme) {
        return whiteOverlayColor[getThemeId(theme)];
    }

    public static Color getBlackOverlayColor(String theme) {
        return blackOverlayColor[getThemeId(theme)];
    }

    public static Color getScrambleOverlayColor(String theme) {
        return scrambleOverlayColor[getThemeId(theme)];
    }
}
