/*
 * Runs the home screen. On creation it asks Dexter for location and storage permissions, and if
 * any is permanently denied it shows a toast and opens this app's system settings page. Public
 * handlers that take a View each start one tool activity with an explicit intent. Two of them
 * instead lay a web-view fragment over the content root, passing a URL and a title. Opening the
 * settings page also records a timestamp in preferences when the stored one parses to zero.
 */
package com.meldelio.rchelitoolbox2;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.meldelio.rchelitoolbox2.facebookShare.FacebookShare;
import com.meldelio.rchelitoolbox2.flappyGame.GameActivity;
import com.meldelio.rchelitoolbox2.flightTimer.FlightTimerActivity;
import com.meldelio.rchelitoolbox2.gameStats.GameStatsActivity;
import com.meldelio.rchelitoolbox2.headSpeedCalc.HeadSpeedCalcActivity;
import com.meldelio.rchelitoolbox2.ircha.IRCHAActivity;
import com.meldelio.rchelitoolbox2.pitchGauge.PitchGaugeActivity;
import com.meldelio.rchelitoolbox2.speedRecorder.SpeedRecorderActivity;
import com.meldelio.rchelitoolbox2.unitsConverter.UnitsConverterActivity;
import com.meldelio.rchelitoolbox2.utils.MySharedPreferences;
import com.meldelio.rchelitoolbox2.webview.WebViewFragment;
import com.google.android.material.snackbar.Snackbar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.SnackbarOnDeniedPermissionListener;

import java.util.Date;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Tag given to every web-view fragment that loadWebView adds.
     */
    private static final String FRAGMENT_TAG = "FRAGMENT_TAG";

    TextView tvShare;
    /**
     * Last value read from the "StoredInstallationTime" preference, kept as a float and shared by
     * all instances of this class.
     */
    static float StoredinstallationTime;
    MySharedPreferences myPreference;

    /**
     * Reads the preference and writes the current epoch milliseconds only when the stored text
     * parses to zero, so a nonzero value is never overwritten. A string that Float.parseFloat
     * rejects throws here, because nothing in this method catches it.
     */
    private void startInstallationClock() {
        StoredinstallationTime = (long) Float.parseFloat(myPreference.getData("StoredInstallationTime"));

        Date date = new Date(System.currentTimeMillis());

        float simpleDateFormat = StoredinstallationTime;
        if(simpleDateFormat == 0)
        {
            long oneMonth = date.getTime();
            myPreference.saveData("StoredInstallationTime", String.valueOf(oneMonth));
        }
    }

    /**
     * Builds a package: URI from getPackageName, so the settings page shown belongs to this app.
     * startActivity returns without waiting, so startInstallationClock runs at once and not after
     * the user comes back.
     */
    private void openSettingScreen() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);

        startInstallationClock();
    }

    private void checkPermission() {
        SnackbarOnDeniedPermissionListener.Builder
                .with(getWindow().getDecorView().getRootView(), "location access is needed to get location")
                .withOpenSettingsButton("Settings")
                .withCallback(new Snackbar.Callback() {
                    @Override
                    public void onShown(Snackbar snackbar) {
                    }

                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        openSettingScreen();
                    }
                }).build();

        // Asks for both permissions in one request, and onSameThread delivers the callbacks on the
        // calling thread. onPermissionsChecked acts only on permanent denial; for grants and
        // ordinary denials it does nothing.
        Dexter.withActivity(this)
                .withPermissions(
                        android.Manifest.permission.ACCESS_FINE_LOCATION,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)

                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        report.areAllPermissionsGranted();

                        if (report.isAnyPermissionPermanentlyDenied()) {
                            Toast.makeText(getApplicationContext(), "Allow all permissions", Toast.LENGTH_SHORT).show();
                            openSettingScreen();
                        }

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Resumes the request at once, so the system dialog appears with no
                        // rationale shown first.
                        token.continuePermissionRequest();
                    }
                }).onSameThread().check();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        myPreference = MySharedPreferences.getInstance(this);

        // Runs on every onCreate, including when the activity is recreated, so permissions not yet
        // granted are asked for again.
        checkPermission();

        tvShare = findViewById(R.id.tvShare);
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creates a new share helper bound to this activity on each tap.
                FacebookShare fb = new FacebookShare(MainActivity.this);
                fb.shareLogo();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Like the handlers below, this passes no extras, so the started activity begins from its own
     * defaults.
     */
    public void handleClickIRCHA(View view) {
        Intent intent = new Intent(MainActivity.this, IRCHAActivity.class);
        startActivity(intent);
    }

    public void handleClickRPM(View view) {
        Intent intent = new Intent(MainActivity.this, HeadSpeedCalcActivity.class);
        startActivity(intent);
    }

    public void handleClickPitchGauge(View view) {
        Intent intent = new Intent(MainActivity.this, PitchGaugeActivity.class);
        startActivity(intent);
    }

    public void handleClickSpeedRecorder(View view) {
        Intent intent = new Intent(MainActivity.this, SpeedRecorderActivity.class);
        startActivity(intent);
    }

    public void handleClickUnitsConverter(View view) {
        Intent intent = new Intent(MainActivity.this, UnitsConverterActivity.class);
        startActivity(intent);
    }

    public void handleClickFlightTimer(View view) {
        Intent intent = new Intent(MainActivity.this, FlightTimerActivity.class);
        startActivity(intent);
    }

    public void handleClickFlappyHeliGame(View view) {
        Intent intent = new Intent(MainActivity.this, GameActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void handleClickGameCenterStats(View view) {
        Intent intent = new Intent(MainActivity.this, GameStatsActivity.class);
        startActivity(intent);
    }

    public void handleClickRCHeliManuals(View view) {
        String url = "https://toolbox.example/rc-helicopter-manuals/";
        String title = "Heli Manuals";
        loadWebView(url, title);
    }

    public void handleClickPrivacyPolicy(View view) {
        String url = "https://toolbox.example/privacy-policy/";
        String title = "Privacy Policy";
        loadWebView(url, title);
    }

    /**
     * Puts url and title in the arguments bundle under the keys "url" and "title". The fragment is
     * added to android.R.id.content, the activity's content root, so it covers the layout instead
     * of replacing it. addToBackStack(null) lets Back pop it, and each call adds a new instance
     * under the same FRAGMENT_TAG.
     */
    private void loadWebView(String url, String title) {
        WebViewFragment webViewFragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        webViewFragment.setArguments(bundle);
        final FragmentManager fragmentManager = getFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(android.R.id.content, webViewFragment, FRAGMENT_TAG);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
