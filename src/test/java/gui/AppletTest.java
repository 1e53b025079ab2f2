/*
 * Compiles the applet host from stubs/AppletHost.java at test time and runs its main in a class
 * loader layered over the test's. It then drives the host's Reload button and the game's Quit
 * item, counting game windows after each step. The finally block clears the static state the run
 * sets.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.awt.Button;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;

/** Runs the game under the applet host stand-in, stubs/AppletHost.java, as the applet job starts it. */
class AppletTest {

    /**
     * Lists game windows that are still displayable; disposed ones are left out, which is how a
     * quit gets counted.
     */
    static List<Main> games() {
        List<Main> l = new ArrayList<>();
        for (Frame f : Frame.getFrames())
            if (f instanceof Main && f.isDisplayable()) l.add((Main) f);
        return l;
    }

    static void press(Button b) {
        // An AWT Button has no doClick, so the press is an action event dispatched on the event
        // thread.
        Ui.edt(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel())));
    }

    @Test
    @SuppressWarnings("removal")
    void reloadQuitAndReloadAgain() throws Exception {
        File out = new File("target/stub-classes");
        out.mkdirs();
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-d", out.getPath(),
            "-cp", System.getProperty("java.class.path"), "stubs/AppletHost.java"));
        // Windows left open by other tests are disposed first so the counts start from zero.
        for (Main m : games()) m.dispose();
        try (URLClassLoader loader = new URLClassLoader(new URL[] {out.toURI().toURL()}, getClass().getClassLoader())) {
            loader.loadClass("AppletHost").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
            Ui.until("game window", () -> games().size() == 1);
            Main first = games().get(0);
            Frame host = Arrays.stream(Frame.getFrames()).filter(f -> "Applet".equals(f.getTitle())).findFirst().get();
            Label status = Ui.find(host, Label.class, l -> l.getParent() == host);
            Button reload = Ui.find(host, Button.class);

            // A second Reload while the game runs opens nothing and says so.
            press(reload);
            assertEquals(1, games().size());
            assertEquals("Already running", status.getText());

            Ui.click(Ui.item(first, "Quit"));
            assertEquals(0, games().size());
            assertEquals("Press 'Reload' to start again", status.getText());

            press(reload);
            Ui.until("new game window", () -> games().size() == 1);
            assertNotSame(first, games().get(0));
            Ui.click(Ui.item(games().get(0), "Quit"));
            host.dispose();
        } finally {
            // Clears what the applet run set, so later tests run as a plain application.
            System.setSecurityManager(null);
            AppletWrapper.applet = null;
            util.GMedia.applet = null;
        }
    }
}
