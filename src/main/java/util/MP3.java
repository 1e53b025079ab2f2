package util;

import java.io.BufferedInputStream;
import java.io.FileInputStream;

import javazoom.jl.player.Player;

public class MP3 {
  private String filename;
  private Player player;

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

  public void close() {if (player != null)  {player.close(); player = null;}}

  private void play(final boolean loop) {
    if (!initializePlayer()) {
      return;
    }

    new Thread() {
      public void run() {
        do {
          if (player.isComplete())
          {initializePlayer();}
          try {
            player.play();
          } catch (NullPointerException e) {  break;}
          catch (Exception e) {
            System.out.println(e);  break;}
        } while (player != null && loop);
      }
    }.start();
  }

  private boolean initializePlayer() {
    try {
      FileInputStream fis     = new FileInputStream(filename);
      BufferedInputStream bis = new BufferedInputStream(fis);
      player = new Player(bis);
    }
    catch (Exception e) {
      System.out.println("Problem playing file " + filename);
      System.out.println(e);
      return false;
    }

    return true;
  }

  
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
