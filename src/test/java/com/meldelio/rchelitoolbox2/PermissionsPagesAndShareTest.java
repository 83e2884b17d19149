/*
 * Checks how the main menu handles the answers given on Dexter's permission screen, the web pages
 * it shows over itself, and the share label on the menu and four tool screens. Each answer is
 * simulated by building DexterActivity from the intent the menu started and handing it a denied
 * result. The package manager's rationale flag decides whether that denial counts as permanent.
 * The stored install time is read straight from the app's preferences file.
 */
package com.meldelio.rchelitoolbox2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.karumi.dexter.DexterActivity;
import com.meldelio.rchelitoolbox2.headSpeedCalc.HeadSpeedCalcActivity;
import com.meldelio.rchelitoolbox2.pitchGauge.PitchGaugeActivity;
import com.meldelio.rchelitoolbox2.speedRecorder.SpeedRecorderActivity;
import com.meldelio.rchelitoolbox2.unitsConverter.UnitsConverterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionsPagesAndShareTest {

    /**
     * The install time is kept as text, a millisecond count parsed back with Long.parseLong.
     */
    private static final String INSTALL_TIME = "StoredInstallationTime";
    /**
     * The two permissions the menu asks Dexter for, in the order the request must list them.
     */
    private static final String[] ASKED = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @Test
    public void denyingForGoodToastsOpensSettingsAndStoresInstallTime() {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();

        // No rationale has been set here, so Dexter treats the denial as permanent.
        denyOnDextersScreen(menu);

        assertEquals("Allow all permissions", ShadowToast.getTextOfLatestToast());
        // A permanent denial sends the user to this app's details page in system settings,
        // addressed by a package: URI.
        Intent settings = shadowOf(menu).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.meldelio.rchelitoolbox2", settings.getDataString());
        // parseLong of the empty default would throw. The assertion therefore also proves that a
        // value was written.
        assertTrue(Long.parseLong(prefs().getString(INSTALL_TIME, "")) > 0);
    }

    @Test
    public void grantedOrDeniedOnceLeaveTheMenuAndAStoredTimeKept() {
        // A time already stored (an hour ahead, so that no wait is passed by it).
        String stored = String.valueOf(System.currentTimeMillis() + 3_600_000);
        // apply updates the in-memory preferences at once, so the menu built next sees this value.
        prefs().edit().putString(INSTALL_TIME, stored).apply();

        // Denied once: Dexter asks again (rationale), a second "no" is not for good.
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With rationale on, the denial counts as temporary, so neither a toast nor a settings
        // page may follow.
        rationale(true);
        denyOnDextersScreen(menu);
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivity());

        // Granted: no Dexter screen, no toast, no settings page.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ASKED);
        // A new menu runs its permission check again in onCreate. With both permissions granted,
        // nothing is started.
        menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());

        // Denied for good with a time already stored: the stored time stays.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(ASKED);
        // Permissions denied again and rationale off: the next denial is permanent once more.
        rationale(false);
        menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        denyOnDextersScreen(menu);
        assertEquals("Allow all permissions", ShadowToast.getTextOfLatestToast());
        // The toast comes back, but the earlier string must be unchanged. A time already stored is
        // not overwritten.
        assertEquals(stored, prefs().getString(INSTALL_TIME, ""));
    }

    @Test
    public void webPagesOpenOverTheMenuAndTakeAScreenshotOnceLoaded() {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(menu).getNextStartedActivity(); // Dexter's permission screen
        View content = menu.findViewById(android.R.id.content);

        clickText(content, "Heli Manuals");
        // Advancing by zero runs the work already posted to the main looper, such as the
        // transaction that puts the page on screen.
        Host.advance(0);
        assertEquals("Heli Manuals", ((TextView) menu.findViewById(R.id.show_title)).getText().toString());
        WebView webView = menu.findViewById(R.id.webView);
        // The shadow records the URL handed to loadUrl without fetching anything.
        assertEquals("https://toolbox.example/rc-helicopter-manuals/", shadowOf(webView).getLastLoadedUrl());

        menu.findViewById(R.id.take_screenshot).performClick();
        // Until the page reports it has loaded, the screenshot button only shows this toast.
        assertEquals("website has not loaded yet!", ShadowToast.getTextOfLatestToast());
        // The host's part: the phone's WebView engine gives the page its frame and reports the load.
        webView.setRight(webView.getMeasuredWidth());
        // The frame is set to the measured size so the view has a real width and height when the
        // screenshot is taken. onPageFinished is then called by hand on the client the activity
        // installed.
        webView.setBottom(webView.getMeasuredHeight());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        menu.findViewById(R.id.take_screenshot).performClick();
        assertEquals("just took a screenshot!", ShadowToast.getTextOfLatestToast());
        // A count of one assumes the Pictures directory held no file before this test.
        assertEquals(1, pictures.list().length);

        menu.findViewById(R.id.do_cancel).performClick();
        Host.advance(0);
        // After cancel and one looper pass, the page's web view is gone from the activity's views.
        assertNull(menu.findViewById(R.id.webView));

        clickText(content, "Privacy Policy");
        Host.advance(0);
        assertEquals("Privacy Policy", ((TextView) menu.findViewById(R.id.show_title)).getText().toString());
        assertEquals("https://toolbox.example/privacy-policy/",
                shadowOf((WebView) menu.findViewById(R.id.webView)).getLastLoadedUrl());
        // Back goes through PhoneBack, which pops the fragment back stack instead of finishing the
        // menu.
        menu.onBackPressed();
        Host.advance(0);
        assertNull(menu.findViewById(R.id.webView));
    }

    @Test
    public void shareLabelsOpenFacebooksShareDialog() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        List<Class<? extends Activity>> screens = Arrays.asList(MainActivity.class,
                HeadSpeedCalcActivity.class, PitchGaugeActivity.class, SpeedRecorderActivity.class,
                UnitsConverterActivity.class);
        for (Class<? extends Activity> screen : screens) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // Setup can queue its own intents, such as Dexter's screen on the menu. Clearing them
            // ensures the intent read next comes from the share click.
            shadowOf(activity).clearNextStartedActivities();
            activity.findViewById(R.id.tvShare).performClick();
            Host.advance(0);
            // The share dialog starts its activity with startActivityForResult, so it is read from
            // the for-result queue.
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(screen.getSimpleName(), "com.facebook.FacebookActivity",
                    started.intent.getComponent().getClassName());
        }
    }

    /** The user answers "deny" to the permission request on Dexter's screen. */
    private static void denyOnDextersScreen(MainActivity menu) {
        // Takes the intent the menu queued and checks that it targets DexterActivity before
        // building that screen.
        Intent dexter = shadowOf(menu).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), dexter.getComponent().getClassName());
        DexterActivity screen = Robolectric.buildActivity(DexterActivity.class, dexter).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // Comparing lists checks both the permissions asked for and their order.
        assertEquals(Arrays.asList(ASKED), Arrays.asList(request.requestedPermissions));
        shadowOf(screen).getNextStartedActivity(); // the system's permission dialog, answered below
        // One denied entry per permission, matching the order of ASKED.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        // Dexter's screen finishes once it has the result.
        assertTrue(screen.isFinishing());
    }

    /**
     * Sets the package manager's should-show-rationale answer for both permissions. This flag
     * separates a first denial from a permanent one.
     */
    private static void rationale(boolean show) {
        for (String permission : ASKED) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .setShouldShowRequestPermissionRationale(permission, show);
        }
    }

    /**
     * The app's own preferences file, opened by name, which holds the install time.
     */
    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("RCHeliToolbox", Context.MODE_PRIVATE);
    }

    /**
     * findViewsWithText matches case-insensitively on part of the text. The first match is
     * clicked, and get(0) throws if nothing was found.
     */
    private static void clickText(View content, String label) {
        ArrayList<View> found = new ArrayList<>();
        content.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}
