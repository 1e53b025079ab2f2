// Stand-in for an applet host (a browser's plug-in or an applet viewer): runs gui.AppletWrapper in a frame.
// From the project root: java -cp target/grid-game.jar stubs/AppletHost.java

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.security.Permission;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * Hosts gui.AppletWrapper in an AWT frame as both its stub and its context, calling setStub, init
 * and start in that order, then stop and destroy when the window closes.
 */
@SuppressWarnings("removal")
public class AppletHost implements AppletStub, AppletContext {
    private final Applet applet = new gui.AppletWrapper();
    private final Label status = new Label();
    private final URL base;

    AppletHost() throws Exception {
        base = new File(".").getAbsoluteFile().toURI().toURL();
    }

    public static void main(String[] args) throws Exception {
        // A browser refuses an applet's System.exit; everything else is allowed.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) { }
            public void checkExit(int status) { throw new SecurityException("exit refused"); }
        });
        AppletHost host = new AppletHost();
        Frame f = new Frame("Applet");
        f.add(host.applet, BorderLayout.CENTER);
        f.add(host.status, BorderLayout.SOUTH);
        f.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                host.applet.stop();
                host.applet.destroy();
                System.setSecurityManager(null);
                System.exit(0);
            }
        });
        host.applet.setStub(host);
        f.setSize(400, 120);
        f.setVisible(true);
        host.applet.init();
        host.applet.start();
        f.validate();
    }

    // AppletStub
    public boolean isActive() { return true; }
    public URL getDocumentBase() { return base; }
    public URL getCodeBase() { return base; }
    /**
     * Every parameter reads as null here, whereas a real host returns the value of the matching
     * PARAM tag.
     */
    public String getParameter(String name) { return null; }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { }

    // AppletContext
    public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singletonList(applet)); }
    public void showDocument(URL url) { }
    public void showDocument(URL url, String target) { }
    public void showStatus(String text) { status.setText(text); }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
