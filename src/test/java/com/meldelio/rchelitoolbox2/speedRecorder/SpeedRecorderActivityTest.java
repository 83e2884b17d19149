/*
 * Exercises SpeedRecorderActivity as a user would: location permission is granted and GPS is
 * enabled in setUp, fix() simulates one GPS fix and advances the clock by a second, and the tests
 * read the activity's text views. Speech is observed through ShadowTextToSpeech: spoken() reports
 * text only from an engine instance it has not seen before, after completing that engine's
 * initialisation itself. The recite interval is chosen from a list dialog opened by the sound
 * icon, and pick() clicks the matching item. The tests cover unit conversion, the rounding of
 * spoken speeds, the maximum that counts only from the 21st fix, staying live across pause and
 * resume, and the settings prompt when no provider is on.
 */
package com.meldelio.rchelitoolbox2.speedRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.meldelio.rchelitoolbox2.Host;
import com.meldelio.rchelitoolbox2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class SpeedRecorderActivityTest {

    private ShadowLocationManager gps;
    private SpeedRecorderActivity activity;
    /**
     * The engine already read by spoken(); repeated speech only shows up if the activity has made
     * a new engine since then.
     */
    private TextToSpeech heard;

    @Before
    public void setUp() {
        Host.start();
        Application app = RuntimeEnvironment.getApplication();
        // The user granted location when the main menu asked, and the GPS is on.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void showsAndRecitesTheSpeedAsAUserRunsIt() {
        open();
        fix(1000, 10);
        // From 1000 m and 10 m/s: 3280.84 ft, 899.97 mbar, which is 11.2% below 1013.25, and 10 ×
        // 2.23694 = 22.37 mph.
        assertEquals("Lat: 40.1|Long: -85.3|1000.00m|3280.84f|899.97|13.05|26.58|675.03|-11.2 %|Speed: 22.37 mph",
                texts(R.id.tv_lat, R.id.tv_long, R.id.tv_meter, R.id.tv_feet, R.id.tv_mbar, R.id.tv_pounds,
                        R.id.tv_inOfMercury, R.id.tv_mmOfMercury, R.id.tv_percentLessAir, R.id.tv_Speed));

        activity.findViewById(R.id.iv_soundOnOff).performClick();
        assertEquals("On", texts(R.id.tv_OffOn));
        // Turning the sound on opens the interval dialog, which closes once an item is picked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(find(dialog.getWindow().getDecorView(), v -> v instanceof TextView
                && "Reciting Interval time".contentEquals(((TextView) v).getText())));
        pick("Recite every 10 Seconds");
        assertFalse(dialog.isShowing());
        // Nothing is spoken until a full 10 s after the pick.
        Host.advance(9999);
        assertNull(spoken());
        Host.advance(1);
        // 22.37 mph is spoken as a whole number.
        assertEquals("22 miles an hour", spoken());
        Host.advance(10000);
        // A second recitation comes 10 s later, through a new engine.
        assertEquals("22 miles an hour", spoken());

        activity.findViewById(R.id.iv_soundOnOff).performClick();
        assertEquals("Off", texts(R.id.tv_OffOn));
        Host.advance(60000);
        assertNull(spoken());
    }

    @Test
    public void convertsUnitsAndSpeaksTheRoundedSpeed() {
        open();
        activity.findViewById(R.id.iv_soundOnOff).performClick();
        pick("Recite every 10 Seconds");
        // At 0 m the pressures are standard sea level; 1 m/s is 2.24 mph.
        fix(0, 1);
        assertEquals("0.00m|0.00f|1013.25|14.70|29.92|760.00|Speed: 2.24 mph",
                texts(R.id.tv_meter, R.id.tv_feet, R.id.tv_mbar, R.id.tv_pounds, R.id.tv_inOfMercury,
                        R.id.tv_mmOfMercury, R.id.tv_Speed));
        // fix() already advanced 1000, so 9000 more completes the 10 s interval.
        Host.advance(9000);
        assertEquals("2 miles an hour", spoken());
        // 1.6 m/s is 3.58 mph and is spoken as "4", so the speed is rounded rather than cut; 1
        // takes the singular; a row with one entry flips the unit switch to km/h, where 0.5 m/s =
        // 1.8 → 2 and 0.3 m/s = 1.08 → 1.
        String[][] cases = {{"1.6", "4 miles an hour"}, {"0.5", "1 mile an hour"},
                {"kmh"}, {"0.5", "2 kilometers per hour"}, {"0.3", "1 kilometer per hour"}};
        for (String[] c : cases) {
            if (c.length == 1) {
                activity.findViewById(R.id.sw_kmhOrMph).performClick();
                continue;
            }
            fix(0, Double.parseDouble(c[0]));
            Host.advance(9000);
            assertEquals(c[0], c[1], spoken());
        }
    }

    @Test
    public void countsTheMaximumOnlyAfterTwentyFixes() {
        // The phone still holds a fix from before: it is shown at once and is the first fix.
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(0, 30));
        open();
        // 30 m/s is 67.11 mph, but the maximum is still 0.
        assertEquals("Lat: 40.1|Speed: 67.11 mph|Max: 0.00 mph", texts(R.id.tv_lat, R.id.tv_Speed, R.id.tv_MaxSpeed));
        for (int i = 2; i <= 20; i++) {
            fix(0, 30);
        }
        assertEquals("Max: 0.00 mph", texts(R.id.tv_MaxSpeed));
        // The 21st fix is the first one counted, so the maximum is 22.37 and the earlier 30 m/s
        // fixes never enter it.
        fix(0, 10);
        assertEquals("Speed: 22.37 mph|Max: 22.37 mph", texts(R.id.tv_Speed, R.id.tv_MaxSpeed));
        fix(0, 5);
        assertEquals("Speed: 11.18 mph|Max: 22.37 mph", texts(R.id.tv_Speed, R.id.tv_MaxSpeed));

        activity.findViewById(R.id.sw_kmhOrMph).performClick();
        // The switch converts both the current and the maximum value: 5 m/s = 18 km/h and 10 m/s =
        // 36 km/h.
        assertEquals("Speed: 18.00 kmh|Max: 36.00 kmh", texts(R.id.tv_Speed, R.id.tv_MaxSpeed));
    }

    @Test
    public void recitesAtTheChosenIntervalUntilToldNotTo() {
        open();
        fix(0, 10);
        String[] items = {"Recite every 10 Seconds", "Recite every 30 Seconds", "Recite every 1 Minute",
                "Recite every 5 Minutes", "Recite every 10 Minutes"};
        int[] seconds = {10, 30, 60, 300, 600};
        // For each interval: sound on, pick the item, silence until 1 ms before the interval,
        // speech at the interval, then sound off again before the next pass.
        for (int i = 0; i < items.length; i++) {
            activity.findViewById(R.id.iv_soundOnOff).performClick();
            pick(items[i]);
            Host.advance(seconds[i] * 1000L - 1);
            assertNull(items[i], spoken());
            Host.advance(1);
            assertEquals(items[i], "22 miles an hour", spoken());
            activity.findViewById(R.id.iv_soundOnOff).performClick();
        }

        activity.findViewById(R.id.iv_soundOnOff).performClick();
        // "Don't Recite Speed" leaves the sound off and stops all speech.
        pick("Don't Recite Speed");
        assertEquals("Off", texts(R.id.tv_OffOn));
        Host.advance(600000);
        assertNull(spoken());
    }

    @Test
    public void keepsRecordingWhenTheScreenComesBack() {
        ActivityController<SpeedRecorderActivity> controller = Robolectric.buildActivity(SpeedRecorderActivity.class).setup();
        activity = controller.get();
        fix(1000, 10);
        // Home, then back to the screen.
        controller.pause().stop().restart().resume();
        fix(500, 20);
        assertEquals("500.00m|Speed: 44.74 mph", texts(R.id.tv_meter, R.id.tv_Speed));
    }

    @Test
    public void asksForTheLocationSettingsWhenBothProvidersAreOff() {
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        open();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Gps network not enabled", ((TextView) dialog.findViewById(android.R.id.message)).getText());
        // With both GPS and network off, no location listener is registered.
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
        find(dialog, v -> v instanceof Button
                && "open location setting".contentEquals(((Button) v).getText())).performClick();
        // The settings activity is started only once Host.advance(0) has run the click's posted
        // work.
        Host.advance(0);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    private void open() {
        // setup() runs create, start, resume and visible.
        activity = Robolectric.buildActivity(SpeedRecorderActivity.class).setup().get();
    }

    private static Location location(double altitude, double speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(40.1);
        location.setLongitude(-85.3);
        location.setAltitude(altitude);
        location.setSpeed((float) speed);
        // Stamped with the current elapsed realtime so that each fix looks fresh.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private void fix(double altitude, double speed) {
        // The GPS gives one fix a second.
        gps.simulateLocation(location(altitude, speed));
        Host.advance(1000);
    }

    private void pick(String item) {
        ListView list = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                v -> v instanceof ListView);
        // Clicks the first row whose text contains the item.
        shadowOf(list).clickFirstItemContainingText(item);
    }

    /** The text last handed to a speech engine, once the engine has connected (the host's part). */
    private String spoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (tts == null || tts == heard) {
            return null;
        }
        heard = tts;
        // Completing initialisation with SUCCESS lets the activity speak; only then is the last
        // spoken text read.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return shadowOf(tts).getLastSpokenText();
    }

    private String texts(int... ids) {
        StringBuilder joined = new StringBuilder();
        for (int id : ids) {
            // Texts are joined with '|' and no leading separator.
            joined.append(joined.length() == 0 ? "" : "|").append(((TextView) activity.findViewById(id)).getText());
        }
        return joined.toString();
    }

    /**
     * Searches depth-first in pre-order and returns the first view that matches, or null.
     */
    private static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
