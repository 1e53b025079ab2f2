/*
 * Plays an MP3 file through the javazoom Player, once or looping, on a background thread. Both
 * play paths run one synchronized routine that closes any current player and builds a new one. The
 * thread keeps replaying only while the shared player field still holds its own player, so
 * close(), which nulls the field, ends it.
 */
package util;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

import javazoom.jl.player.Player;

public class MP3 {
  private String filename;
  /**
   * Volatile so the playback thread's loop test sees close() nulling it without taking the lock.
   */
  private volatile Player player;

  public MP3(String filename) {
    this.filename = filename;
  }

  public void play() {
    play(false);
  }

  public void loop() {
    play(true);
  }

  public void stop() { close(); }

  public synchronized void close() {if (player != null)  {player.close(); player = null;}}

  private synchronized void play(final boolean loop) {
    // A new play ends the one before, so that stop reaches every play
    close();
    if (!initializePlayer()) {
      return;
    }
    final Player first = player;

    new Thread() {
      public void run() {
        Player own = first;
        do {
          // A finished Player cannot replay, so each loop pass builds a new one under the lock,
          // giving up if another play or close replaced the field.
          if (own.isComplete())
          {synchronized (MP3.this) {if (player != own || !initializePlayer()) break; own = player;}}
          try {
            own.play();
          } catch (NullPointerException e) {  break;}
          catch (Exception e) {
            System.out.println(e);  break;}
        } while (player == own && loop);
      }
    }.start();
  }

  /**
   * Runs with the monitor held; on failure the field keeps its earlier value and false is
   * returned.
   */
  private boolean initializePlayer() {
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(filename);
      BufferedInputStream bis = new BufferedInputStream(fis);
      player = new Player(bis);
    }
    catch (Exception e) {
      if (fis != null) try { fis.close(); } catch (IOException ce) { }
      System.out.println("Problem playing file " + filename);
      System.out.println(e);
      return false;
    }

    return true;
  }

  
  /**
   * Demo: plays args[0], keeps the main thread busy, then closes it and plays it afresh.
   */
  public static void main(String[] args) {
    String filename = args[0];
    MP3 mp3 = new MP3(filename);
    mp3.play();
   
    int NUM = 4000;
    double sum = 0.0;
    for (int i = 0; i < NUM; i++)
      for (int j = 0; j < NUM; j++)
	sum += Math.sin(i + j);
    System.out.println(sum);
    
    mp3.close();
    new MP3(filename).play();
  }
}
