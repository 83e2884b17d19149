/*
 * Shows a live readout of GPS position, altitude, speed, top speed and estimated air pressure, and
 * can speak the speed aloud at an interval the user picks. Each onResume calls getLocation, which
 * checks the providers, shows any cached fix and asks for updates every second; onPause stops
 * them. Each fix is stored in fields and performCalculations rewrites every label from those
 * fields. A Handler runnable reads the currentSpeed left by the last calculation and speaks it
 * while the sound label reads "On". initVariables must bind the labels before any calculation
 * runs.
 */
package com.meldelio.rchelitoolbox2.speedRecorder;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.meldelio.rchelitoolbox2.R;
import com.meldelio.rchelitoolbox2.facebookShare.FacebookShare;
import com.meldelio.rchelitoolbox2.utils.PlaySound;
import com.meldelio.rchelitoolbox2.utils.SpeakText;
import com.meldelio.rchelitoolbox2.utils.TakeAScreenshot;

public class SpeedRecorderActivity extends AppCompatActivity implements LocationListener {

    private static final String TAG = SpeedRecorderActivity.class.getSimpleName();

    /**
     * Created with the activity, so its runnables run on the thread that built the activity, the
     * same one that touches the views.
     */
    private Handler handler = new Handler();
    /**
     * Holds the current reciting task so it can be cancelled before a new one is posted and again
     * in onDestroy.
     */
    private Runnable runnable;

    private SpeakText speakText;
    private PlaySound playSound;

    private TextView tvBannerName;
    private TextView tv_MaxSpeed;
    private TextView tv_OffOn;
    private TextView tv_Speed;
    private TextView tv_meter;
    private TextView tv_feet;
    private TextView tv_mbar;
    private TextView tv_inOfMercury;
    private TextView tv_mmOfMercury;
    private TextView tv_pounds;
    private TextView tv_lat;
    private TextView tv_long;
    private TextView tv_percentLessAir;

    private LocationManager locationManager;
    private Criteria criteria;
    private String bestProvider;

    TextView latitudeLabel;
    TextView longitudeLabel;
    TextView altitudeLabel;
    TextView speedLabel;
    TextView maxSpeedLabel;
    TextView feetAltitude;
    TextView pascalPressure;
    TextView inchMercPressure;
    TextView milimiterPressure;
    TextView psiPressure;
    TextView percentVariationLabel;
    TextView altitudeTitleLabel;
    TextView soundState;

    ImageView SoundButton;

    Switch mileKiloSwitch;

    private ImageView ivTakeScreenshot;

    private double latitude;
    private double longitude;
    private double altitude;
    private double speed;
    boolean soundOn = false; // Don't turn the sound on in the beginning

    private double altError = 0;
    private double mtToFeet = 3.2808399;
    private double kmToMile = 0.6214;

    /**
     * Counts fixes up to 21 and then stays there, so max-speed tracking skips the first 20
     * readings.
     */
    private int numberOfUpdates = 0;
    /**
     * Kept in metres per second, as getSpeed returns it, and converted to the chosen unit only for
     * display.
     */
    private float maxSpeed = 0;
    /**
     * Starts true to match the switch, which initVariables sets to checked (miles).
     */
    private boolean isItMiles = true;
    /**
     * Whole-number speed in the unit chosen at the last calculation, rounded half up; it is the
     * value speakSpeed says aloud.
     */
    private int currentSpeed = 0;

    /**
     * Milliseconds between spoken speeds; the sound dialog sets it to 10000, 30000, 60000, 300000
     * or 600000.
     */
    private int timerInterval = 10000;  // Default 10 seconds


    @Override
    public void onLocationChanged(Location location)
    {
        // Only the raw values are copied here, and performCalculations derives everything shown
        // from these fields.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        altitude = location.getAltitude();
        speed = location.getSpeed();

        performCalculations();
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle)
    {
    }

    @Override
    public void onProviderEnabled(String s)
    {
    }

    @Override
    public void onProviderDisabled(String s)
    {
    }

    // Check if the gps service is on or off and pass it to variable
    // Check if the network service is on or off and pass it to variable
    public boolean isLocationEnabled(Context context) {

        // Also assigns the field, so onPause has a manager to call even before getLocation runs.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            // Any exception from the provider check is logged, and that provider is then treated
            // as off.
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {
            Log.e(TAG, "gps not enabled");
        }
        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ex) {
            Log.e(TAG, "network not enabled");
        }

        //don't start listeners if no provider is enabled
        if(!gps_enabled && !network_enabled)
        {
            // The dialog uses the passed context, but the settings screen is started from this
            // activity; the method returns false at once without waiting for the user's choice.
            new AlertDialog.Builder(context)
                    .setMessage("Gps network not enabled")
                    .setPositiveButton("open location setting", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    })
                    .setNegativeButton("Cancel",null)
                    .show();

           return false;
        }
        else
        {
            // At least one of them is on
            return true;
        }
    }

    @SuppressLint("MissingPermission")
    private void getLocation()
    {
        // Runs on every resume, matching onPause, which removes the updates each time the activity
        // leaves the foreground.
        if (isLocationEnabled(this) ) {

            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            criteria = new Criteria();
            // getBestProvider is asked only for enabled providers (true), so the name reflects
            // whichever of GPS or network is currently on.
            bestProvider = String.valueOf(locationManager.getBestProvider(criteria, true)).toString();
            // A cached fix is shown immediately. Updates are requested every 1000 ms with no
            // minimum distance.
            Location location = locationManager.getLastKnownLocation(bestProvider);
            if (location != null) {
                Log.e(TAG, "GPS is on");
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                altitude = location.getAltitude();
                speed = location.getSpeed();
                performCalculations();
            }
            locationManager.requestLocationUpdates(bestProvider, 1000, 0, this);

        }
    }

    private void performCalculations() {

        // altError is never changed in this code, so the title reads "Altitude +/- 0 mts".
        altitudeTitleLabel.setText("Altitude +/- " + String.format("%.0f", Math.abs(altError)) + " mts");

        // Update GPS info
        latitudeLabel.setText("Lat: " +  latitude);
        longitudeLabel.setText("Long: " + longitude);

        // Update number of readings
        ++numberOfUpdates;

        // Only track the max speed after the first 20 readings
        if(numberOfUpdates > 20)
        {
            if(maxSpeed < speed)
                maxSpeed = (float)speed;

            // Holding the counter at 21 keeps the condition true on every later fix without
            // letting the int grow.
            numberOfUpdates = 21;  // Keep the counter at the limit
        }

        // Update Altitude Display
        altitudeLabel.setText(String.format("%.2f", altitude) + "m");

        // Calculate feet altitude
        double altitudeInfeet = altitude * 3.28084;
        // Example: altitude 1000 m gives 3280.84, shown as "3280.84f".
        feetAltitude.setText(String.format("%.2ff", altitudeInfeet));

        // Convert speed to mph
        // Set the label to either Miles or Kilometers Per Hour depending on switch position
        if(isItMiles) {
            // Example: 10 m/s gives 22.37 mph, and currentSpeed becomes (int)(22.37 + 0.5) = 22.
            double speedInMPH = speed * 2.236936;
            double maxSpeedInMPH = maxSpeed * 2.236936;
            currentSpeed = (int)(speedInMPH + 0.5);

            speedLabel.setText("Speed: " + String.format("%.2f", speedInMPH) + " mph");
            maxSpeedLabel.setText("Max: " + String.format("%.2f", maxSpeedInMPH) + " mph");
        }
        else {
            // Example: 10 m/s gives 35.9999997 km/h, shown as "36.00", and the added 0.5 rounds
            // currentSpeed to 36.
            double speedInKMH = speed * 3.59999997;
            double maxSpeedInKMH = maxSpeed * 3.59999997;
            currentSpeed = (int)(speedInKMH + 0.5);

            speedLabel.setText("Speed: " + String.format("%.2f", speedInKMH) + " kmh");
            maxSpeedLabel.setText("Max: " + String.format("%.2f", maxSpeedInKMH) + " kmh");
        }

        // Barometric pressure at the current altitude
        double pressureAtAltPascal;
        // Exponential fall-off from sea-level pressure of 101325 Pa. Example: 1000 m gives an
        // exponent of about -0.1186 and about 89997 Pa, which the next line shows as roughly
        // 899.97 after dividing by 100.
        pressureAtAltPascal = Math.exp(-(altitude * 0.28404373326) / 2395.8145305) * 101325;
        pascalPressure.setText(String.format("%.2f", pressureAtAltPascal/100));

        // Update PSI in each location
        double pressureAtAltPSI = 0.000145037738 * pressureAtAltPascal;
        psiPressure.setText(String.format("%.2f", pressureAtAltPSI));

        // Update InchMer in each location
        double pressureAtAltInchMercury = 0.000295333727 * pressureAtAltPascal;
        inchMercPressure.setText(String.format("%.2f", pressureAtAltInchMercury));

        // Update mm of mercury in each location
        double pressureAtAltMilimeterMercury = 0.00750061683 * pressureAtAltPascal;
        milimiterPressure.setText(String.format("%.2f", pressureAtAltMilimeterMercury));

        // Update Percentage difference in each location
        double percentVariation = ((101325-pressureAtAltPascal)/101325) * -100;
        percentVariationLabel.setText(String.format("%.1f", percentVariation) + " %");
    }

    private void doCalculations() {
    }

    // Recite the speed every timerInterval milliseconds while the sound is on
    private void setRecitingSpeeds()
    {
        // Cancels any earlier chain first, so repeated calls never leave two runnables speaking at
        // once.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable = new Runnable() {
            public void run() {
                // The runnable reposts itself only while the label reads "On". Once sound is off
                // the chain ends, and only a later call to this method starts it again. The first
                // speech comes one full interval after scheduling.
                if(soundState.getText().equals("On")) {
                    // Reposting before speaking keeps the period at timerInterval from this tick,
                    // whatever speakSpeed does.
                    handler.postDelayed(this, timerInterval);
                    speakSpeed();  //Speak the current speed
                }
            }
        }, timerInterval);
    }

    // Reciting the speed in kilometers per hour or miles per hour
    private void speakSpeed()
    {
        // The runnable already checks the label, and this second check on soundOn means nothing is
        // spoken unless the flag is also set.
        if(soundOn == true) {

            // Current speed is in miles per hour
            if (isItMiles)
            {
                // Singular or plural (mile or miles)
                if (currentSpeed == 1)
                    speakText.speak(currentSpeed + " mile an hour");
                else
                    speakText.speak(currentSpeed + " miles an hour");
            }
            else // Current speed is in kilometer per hour
            {
                // Singular or plural (kilometer or kilometers)
                if (currentSpeed == 1)
                    speakText.speak(currentSpeed + " kilometer per hour");
                else
                    speakText.speak(currentSpeed + " kilometers per hour");
            }
        }
    }

    // Stop location updates when out of focus
    @Override
    protected void onPause()
    {
        super.onPause();
        // locationManager is set during onResume through getLocation and isLocationEnabled, so it
        // is assigned before the first pause.
        locationManager.removeUpdates(this);
    }


    private void showSoundDialog() {
        final String[] intervalArray = {"Recite every 10 Seconds", "Recite every 30 Seconds",
            "Recite every 1 Minute", "Recite every 5 Minutes", "Recite every 10 Minutes",
            "Don't Recite Speed"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Reciting Interval time");
        builder.setMessage("Select the time between reciting speeds");

        ListView modeList = new ListView(this);
        ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_selectable_list_item, android.R.id.text1, intervalArray);
        modeList.setAdapter(modeAdapter);

        builder.setView(modeList);
        final Dialog dialog = builder.create();
        // Not cancelable, so the user must pick a row, and every row leads to setRecitingSpeeds
        // and dismissal.
        dialog.setCancelable(false);
        dialog.show();

        modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Rows 0 to 4 change only the interval and leave sound on. Row 5 turns sound off,
                // so the rescheduled runnable finds "Off" on its first tick and stops.
                switch(position)
                {
                    case 0:
                        timerInterval = 10000;
                        break;
                    case 1:
                        timerInterval = 30000;
                        break;
                    case 2:
                        timerInterval = 60000;
                        break;
                    case 3:
                        timerInterval = 300000;
                        break;
                    case 4:
                        timerInterval = 600000;
                        break;
                    case 5:
                        soundState.setText("Off");
                        soundOn = false;
                        break;

                }
                // Restarting here lets a new interval take effect immediately, rather than after
                // the old delay, which could be up to 10 minutes.
                setRecitingSpeeds();
                dialog.dismiss();
            }
        });
    }



    private void initVariables() {

        // The switch for miles or kilometers
        mileKiloSwitch = findViewById(R.id.sw_kmhOrMph);
        // Set before the listener is attached, so it does not trigger performCalculations while
        // the labels below are still unbound.
        mileKiloSwitch.setChecked(true);
        mileKiloSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    isItMiles = true;
                }
                else
                {
                    isItMiles = false;
                }
                // Recomputes at once so labels and currentSpeed switch units without waiting for
                // the next fix.
                performCalculations();
            }
        });


        altitudeTitleLabel = findViewById(R.id.tv_altitudeTitle);

        altitudeLabel = findViewById(R.id.tv_meter);
        feetAltitude = findViewById(R.id.tv_feet);
        soundState = findViewById(R.id.tv_OffOn);

        findViewById(R.id.iv_soundOnOff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label text is the sound state that the reciting runnable reads. Switching on
                // opens the interval dialog, whose choice restarts the reciting chain.
                if(soundState.getText().equals("Off")) {
                    soundState.setText("On");
                    soundOn = true;
                    showSoundDialog();
                }
                else {
                    soundState.setText("Off");
                    soundOn = false;
                }
            }
        });
        longitudeLabel = findViewById(R.id.tv_long);
        latitudeLabel = findViewById(R.id.tv_lat);
        speedLabel = findViewById(R.id.tv_Speed);
        maxSpeedLabel = findViewById(R.id.tv_MaxSpeed);
        pascalPressure = findViewById(R.id.tv_mbar);
        milimiterPressure = findViewById(R.id.tv_mmOfMercury);
        inchMercPressure = findViewById(R.id.tv_inOfMercury);
        psiPressure = findViewById(R.id.tv_pounds);
        percentVariationLabel = findViewById(R.id.tv_percentLessAir);
        SoundButton = findViewById(R.id.iv_soundOnOff);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_speed_recorder);

        //TEXT TO SPEECH
        speakText = new SpeakText(this);

        //PLAY SOUNDS
        playSound = new PlaySound(this);

        // Must come before any location work, because performCalculations writes to the labels
        // bound here.
        initVariables();

        findViewById(R.id.tvShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FacebookShare(SpeedRecorderActivity.this).showDialog();
            }
        });

        tvBannerName = findViewById(R.id.tvBannerName);
        tvBannerName.setText("Altitude & Speed");
        tvBannerName.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));

        findViewById(R.id.ivTakeScreenshot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new TakeAScreenshot(SpeedRecorderActivity.this,
                        findViewById(android.R.id.content)).takeScreenShot();
            }
        });

        // Recite the speeds every X seconds
        setRecitingSpeeds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Make the call to get location or check if the gps or network are on
        getLocation();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending reciting tick so it cannot run after the activity is gone.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

}
