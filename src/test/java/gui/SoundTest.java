package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import util.GMedia;

/** Sound goes to the stand-in sound card of stubs/asound.conf, which writes its samples under target/. */
class SoundTest {

    static long soundBytes() {
        long n = 0;
        File[] files = new File("target").listFiles((d, name) -> name.startsWith("sound.raw"));
        for (File f : files) n += f.length();
        return n;
    }

    /**
     * The byte count once nothing has been written for six seconds: the device holds back the last second
     * of a clip until Java Sound closes the idle clip, five seconds after it stopped.
     */
    static long settled() throws InterruptedException {
        long last;
        do {
            last = soundBytes();
            Thread.sleep(6000);
        } while (soundBytes() != last);
        return last;
    }

    @Test
    void placementPlaysASoundOnlyWhenEnabled() throws Exception {
        Main m = Ui.main();
        Ui.newGame(m, "Open");
        long before = settled();
        Ui.key(Ui.board(m), '9');
        Ui.place(Ui.board(m), 0, 0);
        Ui.until("sound", () -> soundBytes() > before);

        Ui.click(Ui.item(m, "Sound Enabled"));
        long off = settled();
        Ui.key(Ui.board(m), '9');
        Ui.place(Ui.board(m), 19, 19);
        assertTrue(Ui.status(m).startsWith("White: 2   Black: 2"));
        Thread.sleep(3000);
        assertEquals(off, soundBytes());
        Ui.click(Ui.item(m, "Sound Enabled"));
        Ui.close(m);
    }

    @Test
    void musicLoopsUntilUnticked() throws Exception {
        Main m = Ui.main();
        long before = settled();
        Ui.click(Ui.item(m, "Music Enabled"));
        Ui.until("music", () -> soundBytes() > before);
        long playing = soundBytes();
        Ui.until("music goes on", () -> soundBytes() > playing);
        Ui.click(Ui.item(m, "Music Enabled"));
        long stopped = settled();
        Thread.sleep(3000);
        assertEquals(stopped, soundBytes());
        m.dispose();
    }

    @Test
    void playingAnMp3AgainEndsTheEarlierPlaySoStopEndsAll() throws Exception {
        // A long file: the stand-in sound card takes samples at once, so a play that goes on keeps writing
        byte[] music = Files.readAllBytes(Paths.get("Media/music.mp3"));
        try (FileOutputStream out = new FileOutputStream("target/long.mp3")) {
            for (int i = 0; i < 1000; i++) out.write(music);
        }
        GMedia.addSound("long", "target/long.mp3");
        long before = settled();
        GMedia.playSound("long");
        Ui.until("first play", () -> soundBytes() > before);
        GMedia.playSound("long");
        GMedia.stopSound("long");
        Thread.sleep(500);
        long stopped = soundBytes();
        Thread.sleep(1000);
        assertEquals(stopped, soundBytes());
    }

    @Test
    void mp3PlayerPlaysAndPrintsANumber() throws Exception {
        long before = settled();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            util.MP3.main(new String[] {"Media/music.mp3"});
        } finally {
            System.setOut(out);
        }
        Double.parseDouble(printed.toString().trim());
        Ui.until("second play", () -> soundBytes() > before);
    }
}
