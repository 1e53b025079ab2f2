/*
 * Runs the Main window inside an applet and keeps at most one instance in the static app field.
 * init and the reload button both call launch, which brings an existing window forward instead of
 * creating another. end clears the field so that reload can start a new window.
 */
package gui;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Image;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class AppletWrapper extends Applet {

    static Main app;
    static Applet applet;

    public void init() {
	applet = this;
	add(new Label(getAppletInfo()));
	Button b = new Button("reload");
	b.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    if (app == null) launch();
		    else {
			showStatus("Already running");
			app.toFront();
		    }
		}
	    });
	add(b);
	launch();
    }

    public void launch() {
	if (app != null) { 
	    app.toFront();
	    return;
	}
	app = new Main();
	app.setVisible(true);
    }

    public static void end() {
	app = null;
	if (applet != null) 
	    applet.showStatus("Press 'Reload' to start again");
    }

    public void start() { }

    public void stop() { }

    public void destroy() { }

    public String getAppletInfo() {
	return "AppletWrapper:  runs Java Applications as Applets";
    }

    /**
     * Before init has run, applet is null and the pathname goes to the default toolkit; afterwards
     * it is resolved against the applet's code base.
     */
    public static Image getImage(String pathname) {
	if (applet == null) 
	    return Toolkit.getDefaultToolkit().getImage(pathname);
	else 
	    return applet.getImage(applet.getCodeBase(), pathname);
    }
}
