package util;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

/**
*   Multimedia utility class.
*/
public class GMedia {

    // Set this to an applet if this is running in an applet environment
    public static Applet applet = null;

    // Set false to disable sounds
    public static boolean soundsEnabled = true;

    // Tracks image loading
    private static MediaTracker tracker = null;

    // The ID to place in the next image
    private static int nextID = 0;

    // The images, stored by ID
    private static Hashtable images = new Hashtable();

    // The sound clips, stored by ID
    private static Hashtable sounds = new Hashtable();

    /**
    *   PUBLIC IMAGE METHODS.
    */

    /**
    *   Prepares the GMedia to load multiple images. Required before
    *   using finishLoadImages().
    */
    public static void beginLoadImages(Component c) {
        tracker = new MediaTracker(c);
        nextID = 0;
    }

    /**
    *   Loads all images previously added with addImage().
    *   Blocks until all images are loaded.
    *
    *   @return true if successful
    */
    public static boolean finishLoadImages() {
        if (tracker == null) {
            return false;
        }
        try {
            tracker.waitForAll();
        } catch (Exception e) { }
        return !tracker.isErrorAny();
    }

    /**
    *   Adds an image to be loaded later (using finishLoadImages) with the
    *   given ID. Image is located at the given file name (if a java
    *   application) or relative to the applet codebase (if an applet).
    *   If an image already exists with ID, it will be overwritten. This
    *   does not block.
    *   If this uses a MediaTracker to load images, does not check for
    *   success until finishLoadImages is called.
    *
    *   @param id the ID of this image
    *   @param addr the address to the image
    */
    public static void addImage(Object id, String addr) {
        Image img = null;
        if (applet == null) {
            img = Toolkit.getDefaultToolkit().getImage(addr);
        } else {
            img = applet.getImage(applet.getCodeBase(), addr);
        }
        if (tracker != null) {
            tracker.addImage(img, nextID++);
        }
        images.put(id, img);
    }

    /**
    *   Adds an image to be loaded later (using finishLoadImages) with the
    *   given ID. Image is located at the given URL. If an image already
    *   exists with ID, it will be overwritten. This does not block.
    *   If this uses a MediaTracker to load images, does not check for
    *   success until finishLoadImages is called.
    *
    *   @param id the ID of this image
    *   @param url the url the image is located at
    */
    public static void addImage(Object id, URL url) {
        Image img = null;
        if (applet == null) {
            img = Toolkit.getDefaultToolkit().getImage(url);
        } else {
            img = applet.getImage(url);
        }
        if (tracker != null) {
            tracker.addImage(img, nextID++);
        }
        images.put(id, img);
    }

    /**
    *   Adds a previously loaded image to the image list to be returned by
    *   getImage.
    *
    *   @param id the ID of this image
    *   @param img an image already loaded
    */
    public static void addImage(Object id, Image img) {
        images.put(id, img);
    }

    /**
    *   Returns the image associated with id.
    *
    *   @param id the image to get
    *   @return the image, or null if it does not exist
    */
    public static Image getImage(Object id) {
        return (Image) images.get(id);
    }


    /**
    *   PUBLIC SOUND METHODS
    */

    /**
    *   Adds an AudioClip. If it is an MP3 file (checked by whether or not it
    *   ends in .mp3), loads it as an MP3. Otherwise, loads it as an
    *   AudioClip. Overwrites any previous sound associated with the
    *   specified ID. If a malformed URL error occurs or no clip is created,
    *   this method fails and the table is not updated. Returns false if this
    *   method failed.
    *
    *   @param id the ID to associate with the sound
    *   @param addr the address of the AudioClip file
    *   @return true if the loading was successful
    */
    public static boolean addSound(Object id, String addr) {
        // See if it is a MP3 file
        int i = addr.lastIndexOf(".");
        String s = (i > 0) ? addr.substring(i+1) : "";
        if (s.equals("mp3")) {
            return addMP3(id, addr);
        }
        
        AudioClip clip = null;
        URL url = null;
        try {
            if (applet == null) {
                // We're a Java application. Must add the file, not a URL string
                File f = new File(addr);
                url = f.toURL();
            } else {
                // We're an applet. Use the URL string
                url = new URL(applet.getCodeBase(), addr);
            }
            clip = Applet.newAudioClip(url);
        } catch (MalformedURLException e) {
            System.err.println("Malformed URL error while loading snd:" + addr);
        }

        if (clip == null) {
            return false;
        }

        // Put the clip in the list
        sounds.put(id, clip);

        return true;
    }

    /**
    *   Adds an AudioClip located at the given URL. Overwrites any previous
    *   sound associated with the specified ID. If no clip is created, this
    *   method fails and the table is not updated. Returns false if this
    *   method failed.
    *
    *   @param id the ID to associate with the sound
    *   @param url the URL of the AudioClip file
    *   @return true if the loading was successful
    */
    public static boolean addSound(Object id, URL url) {
        AudioClip clip = Applet.newAudioClip(url);
        if (clip == null) {
            return false;
        }

        // Put the clip in the list
        sounds.put(id, clip);

        return true;
    }

    /**
    *   Adds an AudioClip object. Overwrites any previous sound associated
    *   with the specified ID. If the given clip is null, returns false
    *   and the table is not updated.
    *
    *   @param id the ID to associate with the sound
    *   @param clip the AudioClip to load
    *   @return true if the load was successful
    */
    public static boolean addSound(Object id, AudioClip clip) {
        if (clip == null) {
            return false;
        }

        // Put the clip in the list
        sounds.put(id, clip);

        return true;
    }

    /**
    *   Adds an MP3 sound with the given address. Overwrites any previous
    *   sound with the given ID. Stored as an MP3 object. Returns false if
    *   the file does not exist.
    *
    *   @param id the ID to associate this MP3 file with
    *   @param addr the address of the file
    *   @return true if the loading was successful
    */
    public static boolean addMP3(Object id, String addr) {
        // Find the file
        File f = new File(addr);
        if (!f.exists()) {
            return false;
        } else {
            sounds.put(id, new MP3(addr));
        }
        return true;
    }

    /**
    *   Plays the sound with the given ID.
    *   This does nothing if soundsEnabled is false. Does nothing
    *   if the sound has not already been loaded, so be careful to use
    *   addSound() ahead of time.
    *
    *   @param id the ID associated with this sound
    */
    public static void playSound(Object id) {
        if (!soundsEnabled) {
            return;
        }
        Object obj = sounds.get(id);
        if (obj != null) {
            if (obj instanceof AudioClip) {
                ((AudioClip) obj).play();
            } else if (obj instanceof MP3) {
                ((MP3) obj).play();
            }
        }
    }

    /**
    *   Stops the audio clip with the given ID.
    *
    *   @param id the ID associated with this sound
    */
    public static void stopSound(Object id) {
        Object obj = sounds.get(id);
        if (obj != null) {
            if (obj instanceof AudioClip) {
                ((AudioClip) obj).stop();
            } else if (obj instanceof MP3) {
                ((MP3) obj).stop();
            }
        }
    }

    /**
    *   Loops the sound with the given ID.
    *   This does nothing if soundsEnabled is false. Does nothing
    *   if the sound has not already been loaded, so be careful to use
    *   addSound() ahead of time.
    *
    *   @param id the ID associated with this sound
    */
    public static void loopSound(Object id) {
        if (!soundsEnabled) {
            return;
        }
        Object obj = sounds.get(id);
        if (obj != null) {
            if (obj instanceof AudioClip) {
                ((AudioClip) obj).loop();
            } else if (obj instanceof MP3) {
                ((MP3) obj).loop();
            }
        }
    }

    /**
    *   Returns true if the sound with the given ID exists.
    *   
    *   @param id the ID to test
    *   @return true if there is a sound associated with the ID
    */
    public static boolean hasSound(Object id) {
        return (sounds.get(id) != null);
    }
}
