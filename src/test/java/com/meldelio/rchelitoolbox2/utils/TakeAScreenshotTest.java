/*
 * Checks the camera icon on three screens: each click must add one PNG to the public Pictures
 * folder, sized like the screen's content view and passed to the media scanner, and must start one
 * shutter sound. The new file is found by comparing the folder listing before and after the click,
 * since its name comes from the clock. Every MediaPlayer created is collected through a
 * ShadowMediaPlayer create listener, so the number of sounds started can be counted. A second test
 * blocks the file's name with a folder and expects a toast and no shutter.
 */
package com.meldelio.rchelitoolbox2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.media.MediaPlayer;
import android.view.View;

import com.meldelio.rchelitoolbox2.Host;
import com.meldelio.rchelitoolbox2.R;
import com.meldelio.rchelitoolbox2.headSpeedCalc.HeadSpeedCalcActivity;
import com.meldelio.rchelitoolbox2.pitchGauge.PitchGaugeActivity;
import com.meldelio.rchelitoolbox2.speedRecorder.SpeedRecorderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The host's part: TakeAScreenshot's System.currentTimeMillis, which names the file, follows the
 * main looper's clock (its class is instrumented).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.meldelio.rchelitoolbox2.utils.TakeAScreenshot")
public class TakeAScreenshotTest {

    /**
     * The PNG file signature, compared against the first eight bytes read as one big-endian long.
     */
    private static final long PNG = 0x89504E470D0A1A0AL;

    private File pictures;
    /**
     * One shadow for each MediaPlayer created, filled by the listener set in setUp.
     */
    private final List<ShadowMediaPlayer> played = new ArrayList<>();

    @Before
    public void setUp() {
        Host.start();
        pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Registered again before each test, so played only sees players from the current test.
        ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> played.add(shadow));
    }

    @Test
    public void cameraIconsSaveAScannedPngAndPlayTheShutter() throws Exception {
        Activity pitchGauge = Robolectric.buildActivity(PitchGaugeActivity.class).setup().get();
        Activity speedRecorder = Robolectric.buildActivity(SpeedRecorderActivity.class).setup().get();
        Activity headSpeed = Robolectric.buildActivity(HeadSpeedCalcActivity.class).setup().get();
        // The head-speed screen is shot after its iv_manual click, once Host.advance(0) has run
        // what that click posts.
        headSpeed.findViewById(R.id.iv_manual).performClick();
        Host.advance(0);

        for (Activity screen : Arrays.asList(pitchGauge, speedRecorder, headSpeed)) {
            played.clear();
            Host.advance(1000); // the file is named after the clock
            // The folder may hold files from earlier shots, so only names that are new after the
            // click count.
            List<String> before = Arrays.asList(pictures.list());
            screen.findViewById(R.id.ivTakeScreenshot).performClick();

            String name = screen.getClass().getSimpleName();
            List<String> added = new ArrayList<>(Arrays.asList(pictures.list()));
            added.removeAll(before);
            assertEquals(name, 1, added.size());
            File shot = new File(pictures, added.get(0));
            try (DataInputStream png = new DataInputStream(new FileInputStream(shot))) {
                assertEquals(name, PNG, png.readLong());
                png.skipBytes(8); // the header chunk's length and type, then the picture's size
                View content = screen.findViewById(android.R.id.content);
                // DataInputStream reads big-endian ints, which is the order PNG uses to store
                // width and height.
                assertEquals(name, content.getWidth(), png.readInt());
                assertEquals(name, content.getHeight(), png.readInt());
            }
            // The shot's absolute path must be among those handed to the media scanner.
            assertTrue(name, ShadowMediaScannerConnection.getSavedPaths().contains(shot.getAbsolutePath()));
            assertEquals(name, 1, played.size());
            // The one player created uses the shutter sound and has been started.
            assertEquals(name, R.raw.photo_shutter, played.get(0).getSourceResId());
            assertEquals(name, ShadowMediaPlayer.State.STARTED, played.get(0).getState());
        }
    }

    @Test
    public void aShotThatCannotBeWrittenIsReportedAndPlaysNoShutter() {
        Activity speedRecorder = Robolectric.buildActivity(SpeedRecorderActivity.class).setup().get();
        // a folder holds the shot's name, so the picture cannot be written
        assertTrue(new File(pictures, ShadowSystem.currentTimeMillis() + ".png").mkdir());
        speedRecorder.findViewById(R.id.ivTakeScreenshot).performClick();
        assertEquals("screenshot could not be saved!", ShadowToast.getTextOfLatestToast());
        // A failed save creates no player, so no shutter sound plays.
        assertTrue(played.isEmpty());
    }
}
