package com.meldelio.rchelitoolbox2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * Does the host's part that Robolectric leaves out of a phone: the manifest's Facebook init
 * provider, and sound files the media player can play. Nothing of the app's is set here.
 */
public final class Host {

    private Host() {
    }

    public static void start() {
        if (!FacebookSdk.isInitialized()) {
            Robolectric.setupContentProvider(FacebookInitProvider.class,
                    "com.meldelio.rchelitoolbox2.FacebookInitProvider");
        }
        // Every raw sound is a short clip of 100 ms.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** Lets the main looper's clock run on by the given milliseconds. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
