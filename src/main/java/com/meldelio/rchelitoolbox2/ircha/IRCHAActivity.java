/*
 * Shows a screen of event links and three voting buttons, gated by time and by location. onCreate
 * loads preferences, sets the banner and calls getLocation, which registers this activity as a
 * LocationListener. Each fix stores latitude and longitude and runs performCalculations, which
 * sets voterWithinRange when the device is within votingRangeInMiles of one fixed point. A voting
 * handler opens its page only when installedLongerThan10Minutes returns zero or more and
 * voterWithinRange is true. Every page, link or vote, opens in a WebViewFragment added over the
 * activity content, and onDestroy stops the location updates.
 */
package com.meldelio.rchelitoolbox2.ircha;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.meldelio.rchelitoolbox2.R;
import com.meldelio.rchelitoolbox2.utils.MySharedPreferences;
import com.meldelio.rchelitoolbox2.webview.WebViewFragment;

import java.util.Date;

/**
 * Handles the IRCHA related actions that are presented to the user
 *
 */
public class IRCHAActivity extends AppCompatActivity implements LocationListener {

    private static final String TAG = IRCHAActivity.class.getSimpleName();
    private static final String FRAGMENT_TAG = "IRCHAActivity_TAG";
    /**
     * Set in onCreate; installedLongerThan10Minutes reads and writes the first-tap time through
     * it.
     */
    MySharedPreferences myPreference;
    /**
     * Static, so it is shared by every instance and overwritten on each
     * installedLongerThan10Minutes call.
     */
    static long StoredinstallationTime;
    private int numberOfUpdates=0;
    private boolean voterWithinRange=false;
    private double votingRangeInMiles= 2;
    /**
     * Stays -1 until performCalculations first runs.
     */
    private double rangeInMeters=-1;
    private float distanceInMeters;
    TextView tvBannerName;

    private double longitude;
    private double latitude;

    private LocationManager locationManager;
    private Criteria criteria;
    private String bestProvider;
    private Location currentLocation;

    /**
     * Returns whole minutes since the first recorded call, minus 10. The result is zero or more
     * once 10 whole minutes have passed. When the parsed stored value is 0, the current time is
     * saved, so the clock starts at the first voting tap. Example: stored 12 minutes ago returns 2.
     */
    private int installedLongerThan10Minutes(){
        // Long.parseLong throws NumberFormatException unless the stored text is a decimal long.
        StoredinstallationTime = Long.parseLong(myPreference.getData("StoredInstallationTime"));
        Date currentDate = new Date(System.currentTimeMillis());
        long installationTime;
        if (StoredinstallationTime == 0) {
            installationTime = currentDate.getTime();
            myPreference.saveData("StoredInstallationTime", String.valueOf(installationTime));
        } else {
            installationTime = (long) StoredinstallationTime;
        }
        long diff = currentDate.getTime() - installationTime;
        // Both divisions truncate. 659 s gives 10 minutes, which returns 0 and lets voting go
        // ahead; 599 s gives 9, which returns -1.
        long seconds = diff / 1000;
        // The int cast applies to seconds before the division by 60.
        int minutes = (int) seconds / 60;
        return minutes-10;
    }

    /**
     * Also assigns the locationManager field. Returns true when GPS or network location is on;
     * when both are off it shows a dialog whose positive button opens the system location
     * settings, and returns false.
     */
    public boolean isLocationEnabled(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // getting GPS status
        boolean isGPSEnabled = false;

        // getting network status
        boolean isNetworkEnabled = false;

        // A provider check that throws leaves its flag false, so that provider counts as disabled.
        try {
            // getting GPS status
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
        }

        try {
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
        }

        if (!isGPSEnabled && !isNetworkEnabled) {

            new AlertDialog.Builder(context).setMessage("Gps network not enabled").setPositiveButton("open location setting",
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            }).setNegativeButton("Cancel", null).show();
            return false;
        } else {
            return true;
        }

    }

    /**
     * Uses the last known fix when one exists. This activity is also registered for updates every
     * 1000 ms with no minimum distance, until it is destroyed, and every fix re-runs
     * performCalculations. Until a fix arrives, voterWithinRange stays false and distanceInMeters
     * stays 0.
     */
    @SuppressLint("MissingPermission")
    private void getLocation(){

        if (isLocationEnabled(IRCHAActivity.this)) {
            locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            criteria = new Criteria();
            // An empty Criteria with enabledOnly true picks the best among the enabled providers.
            bestProvider = String.valueOf(locationManager.getBestProvider(criteria, true)).toString();

            Location location = locationManager.getLastKnownLocation(bestProvider);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                performCalculations();
            }
            locationManager.requestLocationUpdates(bestProvider, 1000, 0, this);

        }

    }

    /**
     * Each fix replaces the stored coordinates and recomputes range, so voterWithinRange follows
     * the device as it moves.
     */
    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        performCalculations();
    }

    /**
     * The provider callbacks do nothing; when a provider turns off, voterWithinRange keeps the
     * value from the last fix.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    private void performCalculations(){
        // Event location
        double otherLatitude = 40.15811509073346;
        double otherLongitude = -85.32436620535609;

        // 2 miles × 1.60934 = 3.21868 km, then × 1000 on the next line gives 3218.68 m.
        rangeInMeters = votingRangeInMiles * 1.60934;
        rangeInMeters*=1000;
        // Reset first so a result from an earlier fix never carries over.
        voterWithinRange=false;

        // The empty provider name does not matter; distanceTo uses only the coordinates and
        // returns meters.
        Location locationA = new Location("");

        locationA.setLatitude(otherLatitude);

        locationA.setLongitude(otherLongitude);

        Location locationB = new Location("");

        locationB.setLatitude(latitude);

        locationB.setLongitude(longitude);

        distanceInMeters = locationA.distanceTo(locationB);

        // Strict comparison: a device exactly 3218.68 m away counts as out of range.
        if(distanceInMeters < rangeInMeters){
            //Reflect within the latitude and longitude range
            voterWithinRange=true;
        }else{
            //Reflect that the voter is not in the latitude and longitude range
            voterWithinRange=false;
        }

    }

    /**
     * Must run after setContentView, since both views are looked up in the inflated layout.
     */
    private void initVariables(){
        tvBannerName = findViewById(R.id.tvBannerName);
        tvBannerName.setText("IRCHA Related Actions");
        View tvShare = findViewById(R.id.tvShare);
        tvShare.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded before any tap can reach installedLongerThan10Minutes, which needs it.
        myPreference = MySharedPreferences.getInstance(this);

        setContentView(R.layout.activity_ircha);
        initVariables();
        getLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isLocationEnabled has set locationManager in onCreate.
        locationManager.removeUpdates(this);
    }

    /**
     * Each link handler passes a fixed page and title to loadWebView; none checks time or
     * location.
     */
    public void handleClickIRCHAMainSite(View view){
        String loadURL = "https://ircha.org/";
        loadWebView(loadURL, "IRCHA Main Website");
    }

    public void handleClickJamboree(View view){
        String loadURL = "https://ircha.org/2019-ircha-jamboree/";
        loadWebView(loadURL, "IRCHA's Jamboree Info");
    }

    public void handleClickPreRegister(View view){
        String loadURL = "https://ircha.org/shop/";
        loadWebView(loadURL, "Pre-Register for IRCHA Jamboree");
    }

    /**
     * installedLongerThan10Minutes runs twice per tap, each call rereading the clock. When the
     * stored value parses as 0, as on a first tap, the current time is saved, the call returns -10
     * and the else branch reports a 10-minute wait. Twelve minutes after that tap it returns 2,
     * and the first toast shows Time: -2 minutes before the range check.
     */
    public void handleBobVoting(View view){
        if (installedLongerThan10Minutes()>=0) {
            Toast.makeText(this, "Time: " + -installedLongerThan10Minutes() + " minutes", Toast.LENGTH_LONG).show();
            if (voterWithinRange) {
                String loadURL = "https://www.heli-votes.example/bob-gbgqhihrazrct7qzei/";
                loadWebView(loadURL, "Battle of the Brands Voting");
            }else{
                // distanceInMeters / 1609.34 converts meters to miles, truncated; 5000 m shows 3
                // miles, and before any fix it shows 0.
                Toast.makeText(this, "No active poll in your area. " +
                        "GPS Location Services are enabled but there is no active voting in your geographical area. " +
                        "If one is active it will show here. " +
                        "The closest is:"+(int)(distanceInMeters/1609.34)+" miles away", Toast.LENGTH_LONG).show();
            }
        }else{
            Toast.makeText(this, "You can only vote 10 minutes after the app is " +
                    "installed and a voting button is touched. You need to wait: "+-installedLongerThan10Minutes()+" minutes", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same gate and messages as handleBobVoting, with its own page and title.
     */
    public void handleWnfcVoting(View view){
        if (installedLongerThan10Minutes()>=0) {
            Toast.makeText(this, "Time: " + -installedLongerThan10Minutes() + " minutes", Toast.LENGTH_LONG).show();
            if (voterWithinRange) {
                String loadURL = "https://www.heli-votes.example/wnfc-gkdommdtohmmh57gfc/";
                loadWebView(loadURL, "World Night Fly Championship Voting");
            }else{
                Toast.makeText(this, "No active poll in your area. " +
                        "GPS Location Services are enabled but there is no active voting in your geographical area. " +
                        "If one is active it will show here. " +
                        "The closest is:"+(int)(distanceInMeters/1609.34)+" miles away", Toast.LENGTH_LONG).show();
            }
        }else{
            Toast.makeText(this, "You can only vote 10 minutes after the app is " +
                    "installed and a voting button is touched. You need to wait: "+-installedLongerThan10Minutes()+" minutes", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same flow as handleBobVoting; only the page and title differ.
     */
    public void handleKmsVoting(View view){
        if (installedLongerThan10Minutes()>=0) {
            Toast.makeText(this, "Time: " + -installedLongerThan10Minutes() + " minutes", Toast.LENGTH_LONG).show();
            if (voterWithinRange) {
                String loadURL = "https://www.heli-votes.example/kms-fgo649flkn559emdp4m4/";
                loadWebView(loadURL, "King of the Midnight Sun Voting");
            }else{
                Toast.makeText(this, "No active poll in your area. " +
                        "GPS Location Services are enabled but there is no active voting in your geographical area. " +
                        "If one is active it will show here. " +
                        "The closest is:"+(int)(distanceInMeters/1609.34)+" miles away", Toast.LENGTH_LONG).show();
            }
        }else{
            Toast.makeText(this, "You can only vote 10 minutes after the app is " +
                    "installed and a voting button is touched. You need to wait: "+-installedLongerThan10Minutes()+" minutes", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A blank or whitespace-only url returns without opening anything. Otherwise the url and title
     * go in as fragment arguments, and the fragment is added over android.R.id.content rather than
     * replacing it; the back stack entry lets Back remove it. Each call adds another fragment
     * under the same FRAGMENT_TAG.
     */
    private void loadWebView(String url, String title) {

        if(url.trim().isEmpty()) {
            return;
        }

        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        fragment.setArguments(bundle);

        FragmentManager fm =  getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(android.R.id.content, fragment, FRAGMENT_TAG);
        ft.addToBackStack(null);
        ft.commit();
    }
}
