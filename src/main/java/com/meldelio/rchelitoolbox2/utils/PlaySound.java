package com.meldelio.rchelitoolbox2.utils;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays a raw sound resource once, with a new MediaPlayer for each call that is released when the
 * sound ends.
 */
public class PlaySound {

    private Context context;

    public PlaySound(Context context) {
        this.context = context;
    }

    public void play(int soundId) {
        // MediaPlayer.create returns null when the resource cannot be prepared.
        MediaPlayer player = MediaPlayer.create(context, soundId);
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
            }
        });
        player.start();
    }
}
