package com.galberio.util;

import java.io.BufferedInputStream;
import java.io.FileInputStream;

import javazoom.jl.player.Player;

/**
 * Plays an MP3 file on its own thread; a missing file or sound device only prints its error.
 */
public class MP3Player {

    public void play(final String path) {
        // Each call starts its own thread and returns at once, so overlapping calls play together.
        new Thread(new Runnable() {
            public void run() {
                try {
                    BufferedInputStream in = new BufferedInputStream(new FileInputStream(path));
                    try {
                        new Player(in).play();
                    } finally {
                        in.close();
                    }
                } catch (Throwable ex) {
                    System.out.println("Can't play " + path + ": " + ex);
                }
            }
        }, "MP3Player").start();
    }
}
