/*
 * Turns accelerometer readings into a pitch angle readout with an optional target band.
 * onSensorChanged low-pass filters each reading into Constant.ax, ay and az and calls
 * performCalculation, which averages 30 angles for the text readout and 5 for the rotating scale,
 * paints the screen orange and may beep when the angle passes the target, and captures a zero
 * offset after a countdown. Clicks change the target, offset and sound flag that the next reading
 * uses. Listening follows onResume and onPause, and a 10 ms handler loop mirrors the axes onto
 * three progress bars until onDestroy.
 */
package com.meldelio.rchelitoolbox2.pitchGauge;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.meldelio.rchelitoolbox2.R;
import com.meldelio.rchelitoolbox2.facebookShare.FacebookShare;
import com.meldelio.rchelitoolbox2.utils.TakeAScreenshot;
import com.daimajia.numberprogressbar.NumberProgressBar;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.IOException;

public class PitchGaugeActivity extends AppCompatActivity implements SensorEventListener, View.OnClickListener {

    private static final String TAG = PitchGaugeActivity.class.getSimpleName();

    private SensorManager mSensorManager;

    private double targetAngle = 0;
    /**
     * Target angle in degrees moves in 0.5 steps between these bounds; starting from 0 it stays on
     * multiples of 0.5 from 0 to 20.
     */
    private float stepValue = 0.5f;
    private float maximumValue = 20f;
    private float minimumValue = 0f;

    private TextView soundState, labelZ, targetLabel, labelX, labelY, tvX, tvY, tvZ, labelA, tvTargetAngelValue, waitLabel;
    TextView resetTargetButton;
    /**
     * Reading counters for the two moving averages: i runs up to iterations (30) for the text
     * angle, j up to 5 for the scale rotation.
     */
    int i = 0;
    int j = 0;
    int iterations = 30;
    private long lastUpdate;
    ImageView imageToRotate, targetLineTop, targetLineBot;
    AssetFileDescriptor assetFileDescriptor;
    /**
     * lastAngle is the latest 30-reading average in degrees, while offset is the captured zero in
     * radians, so offset is multiplied by radToDegree wherever it is subtracted from lastAngle.
     */
    private float lastAngle = 0f;
    private float offset = 0f;
    /**
     * Latest atan angle in radians; after every fifth reading it is replaced by the 5-reading
     * average that rotateImage draws.
     */
    private float myRadians = 0f;
    private double totalAngles = 0;
    private double totaljAngles = 0;
    /**
     * Tolerance in degrees by which the shown angle's magnitude may exceed the target before the
     * screen turns orange.
     */
    private double withinRange = 0.01;
    private double radToDegree = 57.2957795;

    Button setZero, resetZero, soundOffOn;

    NumberProgressBar progressX, progressY, progressZ;

    private RadioButton rb_minus, rb_plus;

    /**
     * Set whenever the screen is painted orange; an in-range reading repaints it yellow only while
     * this is set.
     */
    private boolean screenIsOrange = false;

    private boolean storeAnAngle = false;

    private int storeAnAngleCounter = 200;


    SegmentedGroup setTarget;

    private boolean soundOn = false;
    private Handler handler = new Handler();
    private Runnable runnable;
    MediaPlayer player = new MediaPlayer();

    private void initVariables() {
        imageToRotate = findViewById(R.id.ivScale);

        targetLineTop = findViewById(R.id.iv_targetLine_top);
        targetLineBot = findViewById(R.id.iv_targetLine_bottom);

        rb_minus = findViewById(R.id.rb_minus);
        rb_plus = findViewById(R.id.rb_plus);
        rb_minus.setOnClickListener(this);
        rb_plus.setOnClickListener(this);
        targetLabel = findViewById(R.id.tvTargetAngelValue);

        labelX = findViewById(R.id.tvX_value);
        labelY = findViewById(R.id.tvY_value);
        labelA = findViewById(R.id.tvAngleValue);



        tvX = findViewById(R.id.center).findViewById(R.id.x).findViewById(R.id.tvGenericAngle);
        tvX.setText("X: ");

        tvY = findViewById(R.id.center).findViewById(R.id.y).findViewById(R.id.tvGenericAngle);
        tvY.setText("Y: ");

        tvZ = findViewById(R.id.center).findViewById(R.id.z).findViewById(R.id.tvGenericAngle);
        tvZ.setText("Z: ");

        progressX = findViewById(R.id.center).findViewById(R.id.x).findViewById(R.id.generic_progressbar);
        progressX.setMax(100);

        progressY = findViewById(R.id.center).findViewById(R.id.y).findViewById(R.id.generic_progressbar);
        progressY.setMax(100);

        progressZ = findViewById(R.id.center).findViewById(R.id.z).findViewById(R.id.generic_progressbar);
        progressZ.setMax(100);


        labelZ = findViewById(R.id.tvOffsetValue);
        setZero = findViewById(R.id.btSetZeroD);
        setZero.setOnClickListener(this);
        resetZero = findViewById(R.id.btResetZero);
        resetZero.setOnClickListener(this);

        resetTargetButton = findViewById(R.id.tvReset);
        resetTargetButton.setOnClickListener(this);

        soundOffOn = findViewById(R.id.btSoundOnOff);
        soundOffOn.setOnClickListener(this);
        soundState = findViewById(R.id.tvOnOff);
        soundState.setOnClickListener(this);

        waitLabel = findViewById(R.id.tvWaitStatus);
    }

    /**
     * The beep is prepared once and does not loop, so each start plays it a single time. An
     * IOException is only logged. The player keeps its own copy of the file descriptor, so the
     * asset's descriptor is closed once handed over. onDestroy releases the player.
     */
    private void initPlayPitchGaugeSound() {

        try {
            assetFileDescriptor = getResources().openRawResourceFd(R.raw.beep);
            try {
                player.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            } finally {
                assetFileDescriptor.close();
            }
            player.prepare();
            player.setLooping(false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onSensorChanged(SensorEvent event) {

        Sensor mySensor = event.sensor;

        // Only accelerometer events are handled, matching the single sensor registered in
        // onResume.
        if (mySensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            // Exceptions from the filter, the calculation or the view updates are printed and
            // swallowed, so one bad reading does not stop later ones.
            try {

                // The old filtered values are saved first because each new value blends 1/45 of
                // the reading with 44/45 of the old one. Example: from 0 with a steady 9.80665
                // m/s² on x, ax becomes 0.0222 after one reading and about 0.2 after ten.
                Constant.Lastx = Constant.ax;
                Constant.Lasty = Constant.ay;
                Constant.Lastz = Constant.az;
                // low-pass filter weight for the new reading (in units of g)
                double myAlpha = 0.02222222222222222;

                // Dividing by standard gravity turns m/s² into g, so a phone at rest shows a
                // magnitude near 1 on the vertical axis.
                Constant.ax = event.values[0] / 9.80665 * myAlpha + Constant.Lastx * (1 - myAlpha);
                Constant.ay = event.values[1] / 9.80665 * myAlpha + Constant.Lasty * (1 - myAlpha);
                Constant.az = event.values[2] / 9.80665 * myAlpha + Constant.Lastz * (1 - myAlpha);


                performCalculation();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void handleTargetLines() {
        if (targetAngle == 0) {
            targetLineTop.setVisibility(View.INVISIBLE);
            targetLineBot.setVisibility(View.INVISIBLE);
            changeBackgroundToYellow();
        } else {
            targetLineTop.setVisibility(View.VISIBLE);
            targetLineBot.setVisibility(View.VISIBLE);
            // Marked orange, so the next reading within the target turns it back.
            screenIsOrange = true;
            changeBackgroundToOrange();
        }
    }

    private void performCalculation() {




        // Pitch is the angle of the x/y gravity vector, e.g. ax 0.94 and ay 0.34 give about 0.347
        // rad or 19.9 degrees; with double division, ax of 0 gives ±Infinity and atan returns
        // ±pi/2, and ax and ay both 0 give NaN.
        myRadians = (float) Math.atan(Constant.ay / Constant.ax);

        double angle = Math.atan(Constant.ay / Constant.ax) * radToDegree;



        labelX.setText(String.format("%.2f", Constant.ax));
        labelY.setText(String.format("%.2f", Constant.ay));




        // The first 30 angles are summed; once the count reaches 30, the average is taken only
        // while |az| is below 0.75 g, and until then later readings are neither added nor counted.
        // Thirty readings of 10 degrees sum to 300, giving lastAngle 10.
        if (i < iterations) {
            totalAngles += angle;
            i++;

        } else if (Math.abs(Constant.az) < 0.75) {

            lastAngle = (float) (totalAngles / iterations);
            totalAngles = 0;
            // The readout subtracts the offset in degrees: lastAngle 10 with an offset of 0.0873
            // rad, about 5 degrees, shows 5.00.
            labelA.setText("Angle: " + String.format("%.2f", (lastAngle - offset * radToDegree)));
            i = 0;
        }

        // A shorter 5-reading average drives the scale under the same az gate; the reading that
        // completes it replaces myRadians with the mean of the five before it and is not itself
        // included.
        if (j < 5) {
            totaljAngles += myRadians;
            j++;

        } else if (Math.abs(Constant.az) < 0.75) {
            myRadians = (float) (totaljAngles / 5);
            totaljAngles = 0;
            j = 0;
            rotateImage();
        }



        // Only magnitude beyond the target counts, in either direction: with target 5, a shown
        // angle of 5.02 or -5.02 exceeds it by 0.02 and turns orange, while 4.0 does not.
        // lastAngle changes only when the 30-reading average completes, yet this check runs on
        // every reading, so the beep may be started on each of them.
        if (targetAngle != 0 && Math.abs(lastAngle - offset * radToDegree) - Math.abs(targetAngle) > withinRange) {
            screenIsOrange = true;
            changeBackgroundToOrange();

            if (soundOn) {
                player.start();
            }
        } else {
            if (screenIsOrange) {
                changeBackgroundToYellow();
            }
        }


        // A zero request waits out 200 readings so the filter and the averages can settle; the
        // capture happens on the 201st reading after the click.
        if (storeAnAngle) {
            if (storeAnAngleCounter <= 0) {
                storeAnAngleCounter = 200;
                waitLabel.setText("Offset Active");
                storeAnAngle = false;
                // The offset is kept in radians: lastAngle 3.0 degrees gives 0.0524, which labelZ
                // shows as 0.05.
                offset = (float) (lastAngle / radToDegree);
                waitLabel.setTextColor(Color.BLACK);
                labelZ.setText(String.format("%.2f", offset));
                rotateImage();
            } else {
                storeAnAngleCounter--;
            }
        }


    }

    private void changeBackgroundToOrange() {
        findViewById(R.id.fl_rootView).setBackgroundColor(getResources().getColor(R.color.colorOrange));
        findViewById(R.id.top).setBackgroundColor(getResources().getColor(R.color.colorOrange));
    }

    private void changeBackgroundToYellow() {
        findViewById(R.id.fl_rootView).setBackgroundColor(getResources().getColor(R.color.colorHomeScreen));
        findViewById(R.id.top).setBackgroundColor(getResources().getColor(R.color.colorHomeScreen));
    }

    private void rotateImage() {
        // Rotations are set in degrees from radian sums: myRadians 0.1, offset 0 and target 2 put
        // the scale at -5.73, the top line at -3.73 and the bottom line at -7.73 degrees.
        imageToRotate.setRotation((float) radToDegree * (-myRadians + offset));
        targetLineTop.setRotation((float) radToDegree * (float) (-myRadians + offset + ((targetAngle / radToDegree))));
        targetLineBot.setRotation((float) radToDegree * (float) (-myRadians + offset - ((targetAngle / radToDegree))));
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before any content is set, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pitch_gauge);


        findViewById(R.id.tvShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FacebookShare(PitchGaugeActivity.this).showDialog();
            }
        });

        findViewById(R.id.ivTakeScreenshot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TakeAScreenshot(PitchGaugeActivity.this, findViewById(android.R.id.content)).takeScreenShot();
            }
        });

        findViewById(R.id.tvGetMount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mount page opens as a WebViewPitchFragment over the whole content view with
                // url and title as arguments; the back-stack entry lets back or the fragment's
                // close button remove it.
                WebViewPitchFragment webViewPitchFragment = new WebViewPitchFragment();
                FragmentManager fragmentManager;
                Bundle bundle = new Bundle();
                bundle.putString("url","https://store.example/product/phone-holder/");
                bundle.putString("title","Buy Pitch Gage Mount");
                webViewPitchFragment.setArguments(bundle);

                fragmentManager = PitchGaugeActivity.this.getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(android.R.id.content, webViewPitchFragment, "FRAGMENT_TAG_PITCH_GAUGE");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        initVariables();
        initPlayPitchGaugeSound();

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        lastUpdate = System.currentTimeMillis();


        // The runnable reposts itself before updating, so it repeats every 10 ms until onDestroy
        // removes it; each bar shows |a| × 100 against a max of 100, so ax of 0.5 g sets 50.
        handler.postDelayed(runnable = new Runnable() {
            public void run() {
                handler.postDelayed(runnable, 10);
                progressX.setProgress((int) Math.abs((Constant.ax * 100)));
                progressY.setProgress((int) Math.abs((Constant.ay * 100)));
                progressZ.setProgress((int) Math.abs((Constant.az * 100)));
            }
        }, 10);

        scaleImages();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void scaleImages() {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        int height_60percent = (int) (height * 0.60);
        int width_60percent = (int) (width * 0.60);
    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus){
        int imageWidth = imageToRotate.getWidth();
        int imageHeight = imageToRotate.getHeight();

    }

    @Override
    public void onClick (View v){
        switch (v.getId()) {
            case R.id.rb_minus:
                // Minus acts only above 0 and plus only below 20, keeping the target in range;
                // stepping down to 0 hides the target lines through handleTargetLines.
                if (targetAngle > minimumValue) {
                    targetAngle = targetAngle - stepValue;
                    targetLabel.setText(":" + String.format("%.2f", targetAngle));
                    handleTargetLines();
                    rotateImage();
                }
                break;
            case R.id.rb_plus:
                if (targetAngle < maximumValue) {
                    targetAngle = targetAngle + stepValue;
                    targetLabel.setText(":" + String.format("%.2f", targetAngle));
                    handleTargetLines();
                    rotateImage();
                }
                break;
            case R.id.tvReset:
                resetTargetButtonPressed();
                break;
            case R.id.btResetZero:
                resetZeroClicked();
                break;
            case R.id.tvOnOff:
                soundOffOnTouched();
                break;
            case R.id.btSetZeroD:
                zeroDegreesClicked();
                break;
            case R.id.btSoundOnOff:
                soundOffOnTouched();
                break;
        }
    }

    /**
     * Clearing the offset does not cancel a pending capture, so a zero request still counting down
     * sets the offset again when it finishes.
     */
    private void resetZeroClicked() {
        offset = 0;
        labelZ.setText(String.format("%.2f", 0.0));
        waitLabel.setText("Default Zero");
        rotateImage();
    }

    /**
     * Only arms the capture; performCalculation takes the offset after the countdown and relabels
     * waitLabel.
     */
    private void zeroDegreesClicked() {
        waitLabel.setText("Stabilizing");
        waitLabel.setTextColor(Color.RED);
        storeAnAngle = true;
    }

    private void soundOffOnTouched() {
        if (soundOn) {
            soundState.setText("Off");
            soundOn = false;
        } else {
            soundState.setText("On");
            soundOn = true;
        }
    }

    private void resetTargetButtonPressed() {
        targetAngle = 0;
        targetLabel.setText(": " + String.format("%.2f", targetAngle));
        rotateImage();
        handleTargetLines();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Readings arrive as fast as the device allows, so the 30-, 5- and 200-reading counts span
        // less time on faster sensors.
        Sensor mySensor = mSensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorManager.registerListener(this, mySensor,
                SensorManager.SENSOR_DELAY_FASTEST);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering stops readings and all calculation while the activity is in the
        // background.
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onBackPressed() {
        // Sound and target are cleared on each back press, including one that only closes the
        // mount page, before the framework handles it.
        soundOn = false;
        targetAngle = 0;
        targetLabel.setText(": " + String.format("%.2f", targetAngle));
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Removing the runnable ends the 10 ms loop; releasing the player frees the beep prepared
        // in onCreate.
        handler.removeCallbacks(runnable);
        player.release();
        super.onDestroy();
    }

}
