/*
 * Plays a raw sound resource through one shared MediaPlayer, guarded by the class lock. While a
 * player exists, play only calls start on it and ignores the new rawId. The completion listener
 * releases that player and clears the field, so the next call creates a player for the resource it
 * is given.
 */
package com.hikvision.petrel.playlib.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;

/**
 * 音效播放类
 * 
 */
public class SoundPlayer {

    private SoundPlayer() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    private static SoundPool soundPool = null;
    private static int soundId = -1;
    private static MediaPlayer mediaPlayer = null;

    public static synchronized void play(Context context, int rawId) {
        if (null == mediaPlayer) {
            mediaPlayer = MediaPlayer.create(context, rawId);
            // create returns null when the sound cannot be opened; the action goes on silently.
            if (null == mediaPlayer) {
                return;
            }
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    // Takes the same class monitor as play, so a release cannot interleave with a
                    // start on the same player.
                    synchronized (SoundPlayer.class) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                }
            });
        }
        
        if (null != mediaPlayer) {
            mediaPlayer.start();
        }
    }
}
