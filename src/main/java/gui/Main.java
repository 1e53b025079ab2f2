package gui;

import game.GameGrid;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import net.NetConnector;
import net.NetGame;

import util.GMedia;

/**
 * The main class for a paper grid game.  A paper grid game is composed of a
 * GameGrid, a NetGame, and a GridPanel.
 */

public class Main extends JFrame implements ActionListener, ItemListener {
    // The location of the Media directory, may be overridden by the first
    // command line argument
    private static String mediaRoot = "Media/";
    
    // The GridPanel for the current game, and the underlying GameGrid
    private GridPanel gridp;
    /**
     * The grid is built with this frame and gridp, and gridp is handed the grid back, so both are
     * non-null once the constructor has run.
     */
    private GameGrid grid;
    
    // The current NetGame being played, if a game is running, else null
    private NetGame net = null;
    
    // The networking connecting object, created on first use
    private NetConnector netConnector = null;
       
    // True if the music is directly enabled in the GUI
    private static boolean musicEnabled = false;

    // Debug flag for the grid display
    public static boolean DEBUG_GRID = false;
    
    // global members representing objects and GUI elements
    private JLabel statL = new JLabel("Select New Game from the Game menu "
                    + "to begin");
    private OptionDialog optsD = new OptionDialog(this);
    private JFrame helpF = null;
    private JPanel contentP;
    private SidePanel sidePanel;

    // The items in the Game menu
    private JMenuItem newGameMI;
    private JMenuItem netGameMI;
    private JMenuItem abortGameMI;

    private JMenuItem quitMI;

    // The Items and Options menu
    private ItemsMenu itemsM;
    private ItemsToolbar itemsTB;
    private JMenuItem optionsMI;
    private JMenuItem helpMI;

    // Options menu items
    private JCheckBoxMenuItem gridMI;
    private JCheckBoxMenuItem scrambleMI;
    private JCheckBoxMenuItem soundsMI;
    private JCheckBoxMenuItem musicMI;
    private JRadioButtonMenuItem spaceMI;
    private JRadioButtonMenuItem paperMI;
    private JRadioButtonMenuItem woodMI;
    
    /**
     * Stays false until a theme is chosen from the menu or applied by default. While it is false,
     * doNewGame and doNetGame apply "paper", so an earlier menu choice is never overwritten.
     */
    private boolean hasSetTheme = false;
    
    public static void main(String args[]) {
        // The media root is joined to file names with no separator added, so it must end in one:
        // "res/" gives "res/splash.jpg".
        if(args.length > 0) {
            // First argument is assumed to be the media root
            mediaRoot = args[0];
        }
        
        // Show a loading panel while we create the actual panel
        showWaitFrame("Paper Grid", "  Loading . . .  ", null);
        // The constructor loads every image and sound, so the wait frame covers that time. It is
        // hidden before the main frame appears.
        Main p = new Main();
        hideWaitFrame();
        p.setVisible(true);
        // Music starts only once the main frame is visible, and only if it is enabled by then.
        if(musicEnabled) GMedia.loopSound("music");
    }
    
    /**
     * At most one wait frame exists at a time. The field is null while none is shown.
     */
    private static Frame waitFrame = null;
    public static void showWaitFrame(String title, String text,
                                        ActionListener cancel) {
        // A second call while a frame is showing is ignored, so the first title, text and cancel
        // listener stay.
        if(waitFrame != null) return;
        waitFrame = new Frame(title);
        JLabel l = new JLabel(text);
        waitFrame.setBackground(Color.black);
        l.setForeground(Color.green);
        l.setHorizontalAlignment(JLabel.CENTER);
        l.setFont(new Font("Dialog", Font.PLAIN, 48));
        waitFrame.add("Center", l);
        // The Cancel button appears only when a listener is given. Clicking it only calls that
        // listener, so hiding the frame is left to the caller.
        if(cancel != null) {
            JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            p.setBackground(Color.black);
            JButton b = new JButton("Cancel");
            b.setOpaque(false);
            p.add(b);
            waitFrame.add("South", p);
            b.addActionListener(cancel);
        }
        waitFrame.setSize(300, 100);
        waitFrame.setResizable(false);
        Dimension s = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension c = waitFrame.getSize();
        // The frame is centred on the screen: a 1920x1080 screen and a 300x100 frame give (810,
        // 490).
        waitFrame.setLocation((s.width-c.width)/2, (s.height-c.height)/2);
        waitFrame.setVisible(true);
    }

    public static void hideWaitFrame() {
        // This can be called when nothing is shown. Clearing the field after dispose lets
        // showWaitFrame build a new frame.
        if(waitFrame == null) return;
        waitFrame.setVisible(false);
        waitFrame.dispose();
        waitFrame = null;
    }
    
    /**
     * Constructs the main frame for one Paper Grid game.  The window will
     * become visible upon calling <code>setVisible(true)</code>.
     */
    public Main() {
        super("Paper Grid");

        try {
            // A failure here is ignored and the default look and feel stays.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {}
        
        if(AppletWrapper.applet != null) {
            // The applet is handed to GMedia before any media is added below.
            GMedia.applet = AppletWrapper.applet;
        }

        // quit when the window is closed, then load the graphics media
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                doQuit();
            }
        });
        // Images are queued between beginLoadImages and finishLoadImages. A false result only
        // shows a notice and startup carries on.
        GMedia.beginLoadImages(this);
        GMedia.addImage("splash", mediaRoot + "splash.jpg");
        GMedia.addImage("NetClose", mediaRoot + "close.jpg");
        // Theme images are keyed by theme name plus piece name: "space" and "Wbomb" give
        // "spaceWbomb", loaded from mediaRoot + "space/Wbomb.jpg".
        loadThemeImages("space");
        loadThemeImages("paper");
        loadThemeImages("wood");
        // finish loading the images if we can
        if(!GMedia.finishLoadImages()) {
            showMessage("Couldn't load all graphics, some items may apear "
                            + "incorrectly.");
        }
        
        loadDefaultSounds();
        loadThemeSounds("space");
        loadThemeSounds("paper");
        loadThemeSounds("wood");

        // construct the components of the window
        contentP = new JPanel(new BorderLayout());
        getContentPane().add("Center", contentP);
        contentP.add("North", statL);
        gridp = new GridPanel();
        grid = new GameGrid(this, gridp);
        // The grid needs the panel when it is built, so the panel only gets the grid afterwards.
        gridp.setGameGrid(grid);
        contentP.add("Center", gridp);

        JMenuBar menuBar = new JMenuBar();

        // The menu key accelerator modifier is platform dependent
        int ctrlMask = InputEvent.CTRL_MASK;
        String os = System.getProperty("os.name");
        // Any os.name containing "Mac" uses Command instead of Ctrl for every accelerator below.
        if(os.indexOf("Mac") >= 0) ctrlMask = InputEvent.META_MASK;

        // The game menu has new, net, abort, and quit (if applicable)
        JMenu gameM = new JMenu("Game");
        gameM.setMnemonic('g');

        newGameMI = new JMenuItem("New Game...", KeyEvent.VK_N);
        newGameMI.setAccelerator(
            KeyStroke.getKeyStroke(KeyEvent.VK_N, ctrlMask));
        newGameMI.addActionListener(this);
        gameM.add(newGameMI);

        netGameMI = new JMenuItem("Net Game...", KeyEvent.VK_G);
        netGameMI.setAccelerator(
            KeyStroke.getKeyStroke(KeyEvent.VK_G, ctrlMask));
        netGameMI.addActionListener(this);
        gameM.add(netGameMI);

        gameM.addSeparator();

        abortGameMI = new JMenuItem("Abort Game", KeyEvent.VK_A);
        abortGameMI.setAccelerator(
            KeyStroke.getKeyStroke(KeyEvent.VK_A, ctrlMask));
        abortGameMI.addActionListener(this);
        abortGameMI.setEnabled(false);
        gameM.add(abortGameMI);

        // Only an os.name of exactly "Mac OS X" skips Quit. On that system quitMI stays null and
        // never matches an event source.
        if(!"Mac OS X".equals(System.getProperty("os.name"))) {
            // There is no exit menu item in the Mac OSX JRE
            gameM.addSeparator();

            quitMI = new JMenuItem("Quit", KeyEvent.VK_Q);
            quitMI.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_Q, ctrlMask));
            quitMI.addActionListener(this);
            gameM.add(quitMI);
        }

        // The Items menu is managed separately
        itemsM = new ItemsMenu(gridp);
        // The Items menu stays disabled until menusPlaying enables it.
        itemsM.setEnabled(false);

        // The Options menu holds options to change the game interface and
        // features
        JMenu optionsM = new JMenu("Options");
        optionsM.setMnemonic('o');
        optionsMI = new JMenuItem("Options...", KeyEvent.VK_O);
        optionsMI.setAccelerator(
            KeyStroke.getKeyStroke(KeyEvent.VK_O, ctrlMask));
        optionsMI.addActionListener(this);
        optionsM.add(optionsMI);
        gridMI = new JCheckBoxMenuItem("Show Influence");
        gridMI.setAccelerator(
            KeyStroke.getKeyStroke(KeyEvent.VK_I, ctrlMask));
        gridMI.setMnemonic('i');
        // itemStateChanged flips the static flag on each event rather than reading the box. The
        // two stay in step because they start equal here.
        gridMI.setSelected(GameGrid.showChecks);
        gridMI.addItemListener(this);
        optionsM.add(gridMI);
        scrambleMI = new JCheckBoxMenuItem("Show Scramble");
        scrambleMI.setAccelerator(
            KeyStroke.getKeyStroke(KeyEvent.VK_R, ctrlMask));
        scrambleMI.setMnemonic('r');
        scrambleMI.setSelected(GameGrid.showScramble);
        scrambleMI.addItemListener(this);
        optionsM.add(scrambleMI);
        optionsM.addSeparator();
        JMenu themeM = new JMenu("Themes");
        themeM.setMnemonic('t');
        ButtonGroup g = new ButtonGroup();
        paperMI = new JRadioButtonMenuItem("Paper");
        paperMI.setMnemonic('p');
        paperMI.addActionListener(this);
        // Only Paper starts selected. This matches the "paper" theme that doNewGame and doNetGame
        // apply by default.
        paperMI.setSelected(ThemeSettings.STARTING_THEME.equals("paper"));
        g.add(paperMI);
        themeM.add(paperMI);
        spaceMI = new JRadioButtonMenuItem("Space");
        spaceMI.setMnemonic('s');
        spaceMI.setSelected(ThemeSettings.STARTING_THEME.equals("space"));
        spaceMI.addActionListener(this);
        g.add(spaceMI);
        themeM.add(spaceMI);
        woodMI = new JRadioButtonMenuItem("Wood");
        woodMI.setMnemonic('w');
        woodMI.addActionListener(this);
        woodMI.setSelected(ThemeSettings.STARTING_THEME.equals("wood"));
        g.add(woodMI);
        themeM.add(woodMI);
        optionsM.add(themeM);
        soundsMI = new JCheckBoxMenuItem("Sound Enabled");
        soundsMI.setAccelerator(
            KeyStroke.getKeyStroke(KeyEvent.VK_S, ctrlMask));
        soundsMI.setMnemonic('s');
        soundsMI.setSelected(GMedia.soundsEnabled);
        soundsMI.addItemListener(this);
        optionsM.add(soundsMI);
        musicMI = new JCheckBoxMenuItem("Music Enabled");
        musicMI.setAccelerator(
            KeyStroke.getKeyStroke(KeyEvent.VK_M, ctrlMask));
        musicMI.setMnemonic('m');
        musicMI.setSelected(musicEnabled);
        musicMI.addItemListener(this);
        optionsM.add(musicMI);
        optionsM.addSeparator();
        helpMI = new JMenuItem("Help", KeyEvent.VK_H);
        helpMI.setAccelerator(
            KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, ctrlMask));
        helpMI.addActionListener(this);
        optionsM.add(helpMI);

        // Add the completed menu to the frame
        menuBar.add(gameM);
        menuBar.add(itemsM);
        menuBar.add(optionsM);
        setJMenuBar(menuBar);

        // The toolbar of pieces mirrors the functions of the Items Menu
        itemsTB = new ItemsToolbar(gridp);
        // The toolbar mirrors the Items menu, and both are enabled per power by
        // menusItemsForPower.
        getContentPane().add("West", itemsTB);

        // Key events reaching the toolbar or the content panel are forwarded to gridp, so play
        // keys work whichever of them has focus.
        itemsTB.addKeyListener(gridp);
        contentP.addKeyListener(gridp);
        
        // Size and place the frame
        Dimension s = Toolkit.getDefaultToolkit().getScreenSize();
        // pack sets the size that the centring below depends on. Later repacks from setSidePanel
        // resize the frame without centring it again.
        pack();
        Dimension c = getSize();
        setLocation((s.width-c.width)/2, (s.height-c.height)/2);
        setResizable(false);
    }

    // Handle action events from menu items that are not checkboxes
    public void actionPerformed(ActionEvent event) {
        // Sources are matched by identity against the stored menu items.
        Object s = event.getSource();
        if(s == newGameMI) {
            doNewGame();
        }
        else if(s == netGameMI) {
            doNetGame();
        }
        else if(s == abortGameMI) {
            doAbort();
        }
        else if(s == quitMI) {
            doQuit();
        }
        else if(s == optionsMI) {
            doOptions();
        }
        else if(s == helpMI) {
            doHelp();
        }
        else if(s == spaceMI) {
            grid.setTheme("space");
            itemsTB.setTheme("space");
            // Marks the theme as chosen, so later games keep it instead of falling back to paper.
            hasSetTheme = true;
            gridp.repaint();
        }
        else if(s == paperMI) {
            grid.setTheme("paper");
            itemsTB.setTheme("paper");
            hasSetTheme = true;
            gridp.repaint();
        }
        else if(s == woodMI) {
            grid.setTheme("wood");
            itemsTB.setTheme("wood");
            hasSetTheme = true;
            gridp.repaint();
        }
    }

    // Handle item events from checkbox menu items
    public void itemStateChanged(ItemEvent event) {
        Object s = event.getSource();
        if(s == gridMI) {
            GameGrid.showChecks = !GameGrid.showChecks;
            gridp.repaint();
        }
        else if(s == scrambleMI) {
            GameGrid.showScramble = !GameGrid.showScramble;
            gridp.repaint();
        }
        else if(s == soundsMI) {
            // Unlike the two flags above, this reads the checkbox state directly.
            GMedia.soundsEnabled = soundsMI.getState();
        }
        else if(s == musicMI) {
            setMusicEnabled(musicMI.getState());
        }
    }

    // Perform the new game action
    protected void doNewGame() {
        // Drop any network game and the side panel
        gridp.setNetGame(null);
        // Any network game is unlinked and the connector closed before the board is cleared, so a
        // new game is always local.
        net = null;
        if(netConnector != null) netConnector.close();
        setSidePanel(null);

        // Set the default paper theme if it hasn't been set
        if(!hasSetTheme) {
            itemsTB.setTheme(ThemeSettings.STARTING_THEME);
            grid.setTheme(ThemeSettings.STARTING_THEME);
            hasSetTheme = true;
        }

        // Clear the board, which starts the game
        grid.beginGame();
        gridp.repaint();
        gridp.requestFocus();

        // Music is stopped now and looped again after 500 ms.
        restartMusic(500);
    }

    // Perform the net game action
    protected void doNetGame() {
        // All NetConnections are managed from one NetConnector object
        if(netConnector == null) netConnector = new NetConnector();
        // One NetConnector lives for the whole frame and is reused. Each NetPanel built here sets
        // it to waiting and opens it.
        setSidePanel(new NetPanel(this, netConnector));

        // Set the default paper theme if it hasn't been set
        if(!hasSetTheme) {
            itemsTB.setTheme(ThemeSettings.STARTING_THEME);
            grid.setTheme(ThemeSettings.STARTING_THEME);
            hasSetTheme = true;
        }
    }

    /**
     * Creates and returns a NetGame for hosting.
     */
    public NetGame makeHostGame() {
        // The NetGame is stored at once, so isNetworkGame is true from here on, even before
        // hosting succeeds.
        net = new NetGame(grid, gridp);
        return net;
    }
    
    /**
     * Starts a game by hosting.  This creates a net game and an in-game chat
     * panel.
     */
    public boolean startHostedGame(String mapName, int port, boolean meFirst,
                                    String password) {
        // A NetGame from makeHostGame is reused rather than replaced.
        if(net == null) {
            net = new NetGame(grid, gridp);
        }
        // Set the game password
        net.setPassword(password);
        // On success the chat panel and the grid link are set up before the game begins on the
        // map. On failure net is cleared, which also drops a game from makeHostGame.
        if(net.openHostGame(mapName, port, meFirst)) {
            setSidePanel(new InGameChatPanel(net));
            gridp.setNetGame(net);
            grid.beginGameOnMap();
            gridp.repaint();
            gridp.requestFocus();
            
            if(netConnector != null) {
                netConnector.setStatusPlaying();
            }
            restartMusic(500);
            return true;
        }
        // Error case
        net = null;
        return false;
    }
    
    /**
     * Starts a game by joining.  This creates a net game and an in-game chat
     * panel.
     */
    public boolean startJoinedGame(String host, int port, String password) {
        // Joining always builds a fresh NetGame and replaces any earlier one.
        net = new NetGame(grid, gridp);
        // Set the game password
        net.setPassword(password);
        if(net.openJoinGame(host, port)) {
            setSidePanel(new InGameChatPanel(net));
            gridp.setNetGame(net);
            grid.beginGameOnMap();
            gridp.repaint();
            gridp.requestFocus();

            if(netConnector != null) {
                netConnector.setStatusPlaying();
            }
            restartMusic(500);
            return true;
        }
        // Error case
        net = null;
        return false;
    }
    
    /**
     * Returns true if the grid is a network connected game.
     */
    public boolean isNetworkGame() {
        return net != null;
    }
    
    // Perform the abort game action
    protected void doAbort() {
        // The grid is aborted before the network game is closed. The panel is then unlinked, so
        // the next game is local.
        grid.abortGame();
        if(net != null) {
            net.closeGame();
            net = null;
            // A null NetGame indicate a local game
            gridp.setNetGame(null);
        }
        gridp.repaint();
    }

    // Perform the options dialog action
    protected void doOptions() {
        // Options can be changed only while no game is in play.
        if(grid.isPlaying()) {
            showMessage("Can't change options during a game");
        }
        else {
            optsD.show();
        }
    }

    // Perform the help action
    protected void doHelp() {
        // The help frame is built once it loads. Later calls only show it and bring it to the front.
        if(helpF != null) {
            // Show the existing help window again
            helpF.setVisible(true);
            helpF.toFront();
            return;
        }
        try {
            // Show a new help window
            helpF = new JFrame("Paper Grid Help");
            // Open the URL from the appropriate location
            URL helpURL = null;
            if(AppletWrapper.applet != null) {
                // Paths relative to codebase defined in applet
                helpURL = new URL(AppletWrapper.applet.getCodeBase(),
                                        "Readme.html");
            }
            else {
                // Paths relative to the working directory
                File f = new File("Readme.html");
                helpURL = f.toURI().toURL();
            }
            JEditorPane helpE = new JEditorPane(helpURL);
            helpE.setEditable(false);
            JScrollPane sp = new JScrollPane(helpE,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            helpF.getContentPane().add("Center", sp);
            Dimension s = Toolkit.getDefaultToolkit().getScreenSize();
            // Each axis is sized on its own: 800 if the screen is over 900 on that axis, else 600.
            // A 1280x800 screen gives 800x600.
            helpF.setSize(s.width > 900 ? 800 : 600,
                                s.height > 900 ? 800 : 600);
            Dimension c = helpF.getSize();
            helpF.setLocation((s.width-c.width)/2, (s.height-c.height)/2);
            helpF.setVisible(true);
        }
        catch(Exception e) {
            // The next Help tries again
            helpF = null;
            showMessage("Couldn't load Readme.html");
        }
    }

    // Perform the quit action
    protected void doQuit() {
        // A running game is aborted before the connector closes, so the network game is shut
        // first.
        if(grid.isPlaying()) doAbort();
        if(netConnector != null) netConnector.close();
        // Tell the applet
        AppletWrapper.end();
        // If exiting is not permitted, just dispose the window
        try {
            // If exit is refused with a SecurityException, the window is only disposed.
            System.exit(0);
        }
        catch(SecurityException e) {
            dispose();
        }
    }

    // Show a modal message. s is the message text
    public void showMessage(String s) {
        // With a null parent the dialog is not tied to this frame.
        JOptionPane.showMessageDialog(null, s, "Notice",
            JOptionPane.PLAIN_MESSAGE);
    }

    // Show a minor status message or hint. s is the status text.
    public void showStatus(String s) {
        statL.setText(s);
    }
    
    /**
     * Sets the side panel to be one of the available side panels.
     */
    public void setSidePanel(SidePanel panel) {
        // Any earlier side panel is replaced, and a null argument just removes it. pack resizes
        // the frame to fit.
        if(sidePanel != null) {
            contentP.remove(sidePanel);
        }
        if(panel != null) {
            contentP.add("East", panel);
        }
        this.sidePanel = panel;
        pack();
    }

    // Perform menu updates suitable for when the game is running
    public void menusPlaying() {
        // During play only the items and abort are available. Starting a game and options are
        // locked.
        itemsM.setEnabled(true);
        abortGameMI.setEnabled(true);

        newGameMI.setEnabled(false);
        netGameMI.setEnabled(false);
        optionsMI.setEnabled(false);
    }

    // Perform menu updates suitable for when the game is not running
    public void menusNotPlaying() {
        itemsM.setEnabled(false);
        abortGameMI.setEnabled(false);

        newGameMI.setEnabled(true);
        netGameMI.setEnabled(true);
        optionsMI.setEnabled(true);
        
        // The connector is told only if it was ever created.
        if(netConnector != null) {
            // Tell the server we're back as a waiting peer
            netConnector.setStatusWaiting();
        }
        
        // When a network game ends, its in-game chat is swapped for a fresh NetPanel.
        if(sidePanel instanceof InGameChatPanel) {
            // This chat was done in the game
            doNetGame();
        }
    }

    // Perform menu and toolbar updates according to the available power.
    // When it isn't our turn in a network game, everything is disabled.
    public void menusItemsForPower(int power) {
        // In a network game, -1 is passed when it is not our turn, so menu and toolbar disable
        // everything.
        if(net != null && !net.myTurn()) power = -1;
        itemsM.enableForPower(power);
        itemsTB.enableForPower(power);
    }

    // In-game network event to set local interface to the player
    public void menusForPlayer(boolean me) {
        itemsTB.setPlayer(me);
    }

    // Initialize image media for a theme
    private void loadThemeImages(String name) {
        // The per-theme image folder, e.g. "Media/paper/" with the default root.
        String pre = mediaRoot + name + "/";

        GMedia.addImage(name + "Wflag", pre + "Wflag.jpg");
        GMedia.addImage(name + "WsingleN", pre + "WsingleN.jpg");
        GMedia.addImage(name + "WsingleS", pre + "WsingleS.jpg");
        GMedia.addImage(name + "WsingleE", pre + "WsingleE.jpg");
        GMedia.addImage(name + "WsingleW", pre + "WsingleW.jpg");
        GMedia.addImage(name + "WdoubleNS", pre + "WdoubleNS.jpg");
        GMedia.addImage(name + "WdoubleEW", pre + "WdoubleEW.jpg");
        GMedia.addImage(name + "Wquad", pre + "Wquad.jpg");
        GMedia.addImage(name + "Wbomb", pre + "Wbomb.jpg");
        GMedia.addImage(name + "Wpower", pre + "Wpower.jpg");
        GMedia.addImage(name + "WscramblerNS", pre + "WscramblerNS.jpg");
        GMedia.addImage(name + "WscramblerEW", pre + "WscramblerEW.jpg");

        GMedia.addImage(name + "Bflag", pre + "Bflag.jpg");
        GMedia.addImage(name + "BsingleN", pre + "BsingleN.jpg");
        GMedia.addImage(name + "BsingleS", pre + "BsingleS.jpg");
        GMedia.addImage(name + "BsingleE", pre + "BsingleE.jpg");
        GMedia.addImage(name + "BsingleW", pre + "BsingleW.jpg");
        GMedia.addImage(name + "BdoubleNS", pre + "BdoubleNS.jpg");
        GMedia.addImage(name + "BdoubleEW", pre + "BdoubleEW.jpg");
        GMedia.addImage(name + "Bquad", pre + "Bquad.jpg");
        GMedia.addImage(name + "Bbomb", pre + "Bbomb.jpg");
        GMedia.addImage(name + "Bpower", pre + "Bpower.jpg");
        GMedia.addImage(name + "BscramblerNS", pre + "BscramblerNS.jpg");
        GMedia.addImage(name + "BscramblerEW", pre + "BscramblerEW.jpg");

        GMedia.addImage(name + "empty", pre + "empty.jpg");
        GMedia.addImage(name + "none", pre + "none.jpg");
        GMedia.addImage(name + "block", pre + "block.jpg");
        GMedia.addImage(name + "plug", pre + "plug.jpg");
        GMedia.addImage(name + "cornerplug", pre + "cornerplug.jpg");
        GMedia.addImage(name + "rubble", pre + "rubble.jpg");
        GMedia.addImage(name + "fire", pre + "fire.jpg");
    }

    public static void setMusicEnabled(boolean enable) {
        // Music is started or stopped only on a real change, so repeated calls with the same value
        // do nothing.
        if(!musicEnabled && enable) {
            GMedia.loopSound("music");
        } else if(musicEnabled && !enable) {
            GMedia.stopSound("music");
        }
        musicEnabled = enable;
    }

    public static void restartMusic(final long waitMillis) {
        // Music is always stopped, even when disabled. The loop restarts on a new thread after
        // waitMillis if music is still enabled then, and an interrupt only shortens the pause.
        GMedia.stopSound("music");
        if(!musicEnabled) return;
        // Start the music again after a pause
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(waitMillis);
                }
                catch(InterruptedException e) {}
                if(musicEnabled) GMedia.loopSound("music");
            }
        }.start();
    }

    private void loadDefaultSounds() {
        for (String fileName : soundFileNames) {
            // The key is the name up to the first dot: "NetMyTurn.wav" gives "NetMyTurn". Missing
            // files are skipped, but music is always added.
            String key = fileName.substring(0, fileName.indexOf("."));
            loadSoundIfExists(key, mediaRoot + fileName);
        }
        GMedia.addSound("music", mediaRoot + "music.mp3");
    }

    private void loadThemeSounds(String theme) {
        String themePrefix = mediaRoot + theme + "/";
        for (String fileName : soundFileNames) {
            String key = fileName.substring(0, fileName.indexOf("."));
            // Theme keys put the theme first: "wood" and "Bomb.wav" give "woodBomb", loaded from
            // "Media/wood/Bomb.wav".
            loadSoundIfExists(theme + key, themePrefix + fileName);
        }
    }

    private void loadSoundIfExists(String key, String fileName) {
        File file = new File(fileName);
        if (file.exists()) {
            GMedia.addSound(key, fileName);
        }
    }

    public static void playThemeSound(String theme, String key) {
        // A theme sound is used only if its file existed at load time. Otherwise the default key
        // plays.
        if (GMedia.hasSound(theme + key)) {
            GMedia.playSound(theme + key);
        } else {
            GMedia.playSound(key);
        }
    }

    public static void playThemeSoundAfterPause(final String theme, final String key, final long pause) {
        // Returns at once. The sound plays on a new thread after the pause.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(pause);
                } catch (InterruptedException e) {
                }
                playThemeSound(theme, key);
            }
        }).start();
    }


    /**
     * Every name must contain a dot. Otherwise substring(0, -1) throws while the sounds load in
     * the constructor.
     */
    private static final String[] soundFileNames = {
            "NetMyTurn.wav",
            "GameOver.wav",
            "NetGameLost.wav",
            "Ignite.wav",
            "PlaceBomb.wav",
            "Bomb.wav",
            "Burnt.wav",
            "PlacePiece.wav",
            "PlaceScrambler.wav",
            "PlacePower.wav"};
}
