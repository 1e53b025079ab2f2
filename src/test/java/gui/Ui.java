package gui;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/** Drives real windows the way a player does: menu items, dialogs, keys and mouse on the board. */
public final class Ui {
    private Ui() {}

    /** A new game window, built off the event thread as Main.main builds it, and shown. */
    public static Main main() throws Exception {
        Main m = new Main();
        SwingUtilities.invokeAndWait(() -> m.setVisible(true));
        return m;
    }

    public static void edt(Runnable r) {
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void until(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try { Thread.sleep(50); } catch (InterruptedException e) { }
        }
    }

    public static <T> T find(Container root, Class<T> type, Predicate<T> p) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && p.test(type.cast(c))) return type.cast(c);
            if (c instanceof Container) {
                T t = find((Container) c, type, p);
                if (t != null) return t;
            }
        }
        if (root instanceof JMenu) return find(((JMenu) root).getPopupMenu(), type, p);
        return null;
    }

    public static <T> T find(Container root, Class<T> type) {
        return find(root, type, t -> true);
    }

    /** The components of a type below root, in order. */
    public static <T> java.util.List<T> all(Container root, Class<T> type) {
        java.util.List<T> found = new java.util.ArrayList<>();
        find(root, type, t -> !found.add(t));
        return found;
    }

    public static JMenuItem item(Main m, String text) {
        return find(m.getJMenuBar(), JMenuItem.class, i -> text.equals(i.getText()));
    }

    public static AbstractButton button(Container root, String text) {
        return find(root, AbstractButton.class, b -> text.equals(b.getText()));
    }

    /** Clicks later, for a click that opens a modal dialog. */
    public static void clickLater(AbstractButton b) {
        SwingUtilities.invokeLater(b::doClick);
    }

    public static void click(AbstractButton b) {
        edt(b::doClick);
    }

    /** The showing dialog whose title ends with the given text. */
    public static JDialog dialog(String title) {
        JDialog[] d = new JDialog[1];
        until("dialog " + title, () -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle().endsWith(title))
                    d[0] = (JDialog) w;
            return d[0] != null;
        });
        return d[0];
    }

    /** Closes a notice with OK and returns its text. */
    public static String closeNotice(String title) {
        JDialog d = dialog(title);
        JLabel text = find(d, JLabel.class, l -> l.getText() != null && !l.getText().isEmpty());
        click(button(d, "OK"));
        return text.getText();
    }

    public static JPanel content(Main m) {
        return (JPanel) ((BorderLayout) m.getContentPane().getLayout()).getLayoutComponent(BorderLayout.CENTER);
    }

    public static String status(Main m) {
        return ((JLabel) ((BorderLayout) content(m).getLayout()).getLayoutComponent(BorderLayout.NORTH)).getText();
    }

    public static Component side(Main m) {
        return ((BorderLayout) content(m).getLayout()).getLayoutComponent(BorderLayout.EAST);
    }

    public static GridPanel board(Main m) {
        return find(m.getContentPane(), GridPanel.class);
    }

    /** Starts a local game on the named map through Game > New Game and its map dialog. */
    public static void newGame(Main m, String map) {
        clickLater(item(m, "New Game..."));
        JDialog d = dialog("Map Select");
        edt(() -> {
            find(d, javax.swing.JComboBox.class).setSelectedItem(map);
            button(d, "OK").doClick();
        });
        until("game start", () -> item(m, "Abort Game").isEnabled());
    }

    public static void key(GridPanel p, char ch) {
        edt(() -> p.keyTyped(new KeyEvent(p, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, ch)));
    }

    /** Moves the mouse onto cell x, y and releases the button there. */
    public static void place(GridPanel p, int x, int y) {
        edt(() -> {
            p.mouseMoved(new MouseEvent(p, MouseEvent.MOUSE_MOVED, 0, 0, x * 24 + 12, y * 24 + 12, 0, false));
            p.mouseReleased(new MouseEvent(p, MouseEvent.MOUSE_RELEASED, 0, 0, x * 24 + 12, y * 24 + 12, 1, false));
        });
    }

    /** The board as it is drawn. */
    public static BufferedImage paint(GridPanel p) {
        BufferedImage board = new BufferedImage(480, 480, BufferedImage.TYPE_INT_RGB);
        edt(() -> p.paint(board.getGraphics()));
        return board;
    }

    public static boolean same(BufferedImage a, BufferedImage b) {
        for (int x = 0; x < a.getWidth(); x++)
            for (int y = 0; y < a.getHeight(); y++)
                if (a.getRGB(x, y) != b.getRGB(x, y)) return false;
        return true;
    }

    /** True when cell x, y of the board is drawn as the image with that key. */
    public static boolean shows(GridPanel p, int x, int y, String key) {
        BufferedImage cell = new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB);
        cell.getGraphics().drawImage(util.GMedia.getImage(key), 0, 0, 24, 24, null);
        return same(paint(p).getSubimage(x * 24, y * 24, 24, 24), cell);
    }

    /** Ends a running game, closes the net panel with its connector, and disposes the window. */
    public static void close(Main m) {
        edt(() -> {
            if (item(m, "Abort Game").isEnabled()) m.doAbort();
            if (side(m) instanceof NetPanel) ((NetPanel) side(m)).close();
            m.dispose();
        });
    }
}
