package com.meldelio.rchelitoolbox2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;
import com.karumi.dexter.Dexter;
import com.meldelio.rchelitoolbox2.ircha.VotingCallAPI;
import com.meldelio.rchelitoolbox2.utils.MySharedPreferences;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Does the host's part that Robolectric leaves out of a phone: a fresh app process (Robolectric
 * keeps static fields from one test to the next), the manifest's Facebook init provider, and
 * sound files the media player can play. Nothing of the app's is set here.
 */
public final class Host {

    private Host() {
    }

    public static void start() {
        // A new process starts without the preferences', Dexter's and the voting calls' single
        // instances.
        try {
            for (Field field : new Field[] {MySharedPreferences.class.getDeclaredField("myPreference"),
                    Dexter.class.getDeclaredField("instance"),
                    VotingCallAPI.class.getDeclaredField("queue")}) {
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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
