/*
 * Drives the IRCHA screen. Buttons open pages in a tagged fragment over the screen, and voting
 * buttons enforce a ten-minute wait kept in shared preferences. Location updates decide whether
 * the voter is within two miles of the event. Tests enable or disable providers on Robolectric's
 * location shadow, feed positions, then idle the main looper so callbacks run. Reflection reads
 * private range fields and calls loadWebView with a blank URL.
 */
package com.meldelio.rchelitoolbox2.ircha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.meldelio.rchelitoolbox2.Host;
import com.meldelio.rchelitoolbox2.R;
import com.meldelio.rchelitoolbox2.utils.MySharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class IRCHAActivityTest {

    private static final String TAG = "IRCHAActivity_TAG";
    /**
     * Prefix of the toast shown while voting must wait; tests append the minutes left.
     */
    private static final String WAIT = "You can only vote 10 minutes after the app is installed"
            + " and a voting button is touched. You need to wait: ";

    private ShadowLocationManager location;

    @Before
    public void setUp() throws Exception {
        Host.start();
        // Providers set and positions simulated through this shadow are what the activity's
        // location code sees.
        location = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
    }

    @Test
    public void userOpensTheSiteClosesItAndIsToldToWaitBeforeVoting() {
        IRCHAActivity activity = Robolectric.buildActivity(IRCHAActivity.class).setup().get();

        openAndClosePage(activity, "IRCHA Main Website", "https://ircha.org/");

        button(activity, "Battle of the Brands Voting").performClick();
        // The first voting tap starts the ten-minute count, so the full 10 minutes are left.
        assertEquals(WAIT + "10 minutes", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eventButtonsOpenTheirPagesAndABlankUrlOpensNothing() throws Exception {
        IRCHAActivity activity = Robolectric.buildActivity(IRCHAActivity.class).setup().get();
        openAndClosePage(activity, "IRCHA's Jamboree Info", "https://ircha.org/2019-ircha-jamboree/");
        openAndClosePage(activity, "Pre-Register for IRCHA Jamboree", "https://ircha.org/shop/");

        Method load = IRCHAActivity.class.getDeclaredMethod("loadWebView", String.class, String.class);
        load.setAccessible(true);
        // Two spaces count as blank, so no page fragment is added.
        load.invoke(activity, "  ", "Blank");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag(TAG));
    }

    @Test
    public void theWaitCountsWholeMinutesFromTheFirstVotingTap() {
        IRCHAActivity activity = Robolectric.buildActivity(IRCHAActivity.class).setup().get();
        MySharedPreferences prefs = MySharedPreferences.getInstance(activity);
        // "0" means no voting tap has been stored yet.
        assertEquals("0", prefs.getData("StoredInstallationTime"));

        long before = System.currentTimeMillis();
        button(activity, "World Night Fly Championship Voting").performClick();
        long stored = Long.parseLong(prefs.getData("StoredInstallationTime"));
        // The stored time lies between the clock readings taken around the tap.
        assertTrue(stored >= before && stored <= System.currentTimeMillis());
        assertEquals(WAIT + "10 minutes", ShadowToast.getTextOfLatestToast());

        // Every tap within the 10 minutes is told the same and keeps the first time.
        for (String vote : new String[] {"Battle of the Brands Voting", "King of the Midnight Sun Voting"}) {
            button(activity, vote).performClick();
            assertEquals(WAIT + "10 minutes", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(stored, Long.parseLong(prefs.getData("StoredInstallationTime")));

        // A clock turned back 150 s behind the stored time: 2 whole minutes more to wait.
        prefs.saveData("StoredInstallationTime", String.valueOf(System.currentTimeMillis() + 150_000));
        button(activity, "King of the Midnight Sun Voting").performClick();
        assertEquals(WAIT + "12 minutes", ShadowToast.getTextOfLatestToast());

        // 9 min 30 s after the first tap one whole minute is left; at 10 min 15 s the vote goes
        // ahead, here outside the range.
        prefs.saveData("StoredInstallationTime", String.valueOf(System.currentTimeMillis() - 570_000));
        // 570000 / 60000 is 9, so 10 − 9 = 1.
        button(activity, "King of the Midnight Sun Voting").performClick();
        assertEquals(WAIT + "1 minutes", ShadowToast.getTextOfLatestToast());
        // 615000 / 60000 is 10, so the wait is over and the range check decides.
        prefs.saveData("StoredInstallationTime", String.valueOf(System.currentTimeMillis() - 615_000));
        button(activity, "King of the Midnight Sun Voting").performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No active poll in your area."));
    }

    @Test
    public void aFixIsCheckedAgainstTheTwoMileRangeOfTheEvent() throws Exception {
        // With GPS enabled the screen registers for updates and no settings dialog opens.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        IRCHAActivity activity = Robolectric.buildActivity(IRCHAActivity.class).setup().get();
        // No position yet, so the voter is not within range.
        assertFalse((Boolean) field(activity, "voterWithinRange"));

        // About 0.43 km from the event point used below, well inside two miles (about 3.2 km).
        location.simulateLocation(fix(40.16, -85.32));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue((Boolean) field(activity, "voterWithinRange"));

        // The clock moves on, so the next position carries a later time than the last.
        Host.advance(1000);
        // About 4.7 km north of the event point, beyond two miles.
        location.simulateLocation(fix(40.20, -85.32));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse((Boolean) field(activity, "voterWithinRange"));
        float[] far = new float[1];
        Location.distanceBetween(40.15811509073346, -85.32436620535609, 40.20, -85.32, far);
        // The stored distance matches Location.distanceBetween from the event point to within a
        // metre.
        assertEquals(far[0], (Float) field(activity, "distanceInMeters"), 1f);

        // A screen started later checks the last known fix at once, then each new one.
        IRCHAActivity later = Robolectric.buildActivity(IRCHAActivity.class).setup().get();
        // The new screen's distance comes from the last known position, the far one, before any
        // new one arrives.
        assertEquals(far[0], (Float) field(later, "distanceInMeters"), 1f);
        Host.advance(1000);
        location.simulateLocation(fix(40.16, -85.32));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue((Boolean) field(later, "voterWithinRange"));
    }

    @Test
    public void leavingTheScreenStopsItsLocationUpdates() {
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<IRCHAActivity> screen = Robolectric.buildActivity(IRCHAActivity.class).setup();
        assertFalse(location.getLocationUpdateListeners().isEmpty());
        screen.pause().stop().destroy();
        // Destroying the screen leaves no update listener registered.
        assertTrue(location.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void locationOffOffersTheLocationSettings() {
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        IRCHAActivity activity = Robolectric.buildActivity(IRCHAActivity.class).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Gps network not enabled",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button sends the user to the system location settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.getAction());
    }

    /** Taps the page's button, checks its title and URL over the screen, closes it: the screen is back. */
    private static void openAndClosePage(IRCHAActivity activity, String title, String url) {
        button(activity, title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The page lives in a fragment under TAG, and its title and WebView URL come from the
        // tapped button.
        View page = activity.getFragmentManager().findFragmentByTag(TAG).getView();
        assertEquals(title, ((TextView) page.findViewById(R.id.show_title)).getText().toString());
        assertEquals(url, ((WebView) page.findViewById(R.id.webView)).getUrl());
        // Cancel removes the fragment, so the TAG lookup comes back null.
        page.findViewById(R.id.do_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag(TAG));
    }

    /**
     * Scans only the direct children of the layout set as the content view. The label must match
     * exactly, and a missing button fails the test with its label.
     */
    private static Button button(IRCHAActivity activity, String text) {
        ViewGroup screen = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < screen.getChildCount(); i++) {
            View child = screen.getChildAt(i);
            if (child instanceof Button && text.contentEquals(((Button) child).getText())) {
                return (Button) child;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static Location fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Stamped with the current wall-clock and elapsed times, so positions made after
        // Host.advance are newer than earlier ones.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    /**
     * Reads a private field of the activity by name, boxed, e.g. voterWithinRange as a Boolean.
     */
    private static Object field(IRCHAActivity activity, String name) throws Exception {
        Field field = IRCHAActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity);
    }
}
