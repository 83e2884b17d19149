/*
 * Runs a spoken countdown timer. Two decimal fields give the flight length and the vibration
 * reminder in minutes; startTimer turns them into milliseconds, starts a Stopwatch and posts a
 * Handler loop that calls updateShowTime every 100 ms. Each tick reads the remaining minutes,
 * seconds and milliseconds, shows them, speaks one-shot announcements through SpeakText and
 * vibrates once the reminder time has passed, each guarded by a flag. resetTimer stops the loop
 * and clears most flags. onEndEditing, the listener given to both fields' editor-action handlers,
 * resets the timer and starts a new run.
 */
package com.meldelio.rchelitoolbox2.flightTimer;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.meldelio.rchelitoolbox2.R;
import com.meldelio.rchelitoolbox2.utils.GenericTextWatcher;
import com.meldelio.rchelitoolbox2.utils.PlaySound;
import com.meldelio.rchelitoolbox2.utils.SpeakText;

public class FlightTimerActivity extends AppCompatActivity implements View.OnClickListener, OnFlightTimerEndEditingListener {

    private static final String TAG = FlightTimerActivity.class.getSimpleName();
    private TextView tvBannerName, tvShowMinute, tvShowSecond, tvShowTenth, tvShare;
    private EditText etEnterMinute,etStartTalking;
    private Button btPlay, btPause, btStartTimer;
    private ImageView imageViewReset;
    private Stopwatch stopWatch = new Stopwatch();
    /**
     * True while counting and false while paused. The buttons read it together with
     * isRunnableRunning.
     */
    private Boolean isTimerRunning = false;
    private Runnable runnable;
    private Handler handler = new Handler();
    private static final int DELAY = 100;
    /**
     * Set on the first tick, 100 ms after start, and cleared by resetTimer and onDestroy. Until
     * then Play and Pause do nothing.
     */
    private Boolean isRunnableRunning = false;
    /**
     * Flight length and reminder in milliseconds: 12 s and 6 s until a run parses both fields. A
     * start with an empty field reuses whatever values are held.
     */
    private double timeToFly = 12000;
    private double startTalkingTime = 6000;
    private boolean isVibrated = false;
    private boolean isThirtySecondsSpoken = false;
    private boolean isGetReadyToLandSpoken = false;
    private SpeakText speakText;
    private boolean isTimesUpSpoken = false;
    private boolean isMinuteSpoken = false;
    /**
     * With alreadySpokenMinutes, makes sure each minute count is spoken only once per run.
     */
    private boolean isMinutesSpoken = false;
    /**
     * The last whole-minute count announced, so each count of 2 or more is spoken only once per run.
     */
    private int alreadySpokenMinutes = 0;

    private PlaySound playSound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_timer);

        speakText = new SpeakText(this);
        playSound = new PlaySound(this);

        initVariable();

        imageViewReset.setOnClickListener(this);
        btPlay.setOnClickListener(this);
        btPause.setOnClickListener(this);
        btStartTimer.setOnClickListener(this);
        etEnterMinute.setOnClickListener(this);
        etEnterMinute.addTextChangedListener(new GenericTextWatcher(etEnterMinute));
        etEnterMinute.setOnEditorActionListener(new FlightTimerEditorAction(this));

        etStartTalking.setOnClickListener(this);
        etStartTalking.addTextChangedListener(new GenericTextWatcher(etStartTalking));
        etStartTalking.setOnEditorActionListener(new FlightTimerEditorAction(this));
    }

    private void initVariable() {
        tvBannerName = findViewById(R.id.tvBannerName);
        tvBannerName.setText("Talking Flight Timer");
        tvBannerName.setTextColor(ContextCompat.getColor(this,R.color.colorWhite));

        imageViewReset = findViewById(R.id.imageViewReset);
        imageViewReset.setVisibility(View.VISIBLE);
        tvShare = findViewById(R.id.tvShare);
        tvShare.setVisibility(View.INVISIBLE);

        tvShowMinute = findViewById(R.id.tvShowMinute);
        tvShowSecond = findViewById(R.id.tvShowSecond);
        tvShowTenth = findViewById(R.id.tvShowTenth);

        btPlay = findViewById(R.id.btPlay);
        btPause = findViewById(R.id.btPause);
        btStartTimer = findViewById(R.id.btStartTimer);

        etEnterMinute = findViewById(R.id.etEnterMinute);
        etEnterMinute.addTextChangedListener(new GenericTextWatcher(etEnterMinute));
        // Shows a numeric keyboard, and the key listener accepts only digits and '.', so a minus
        // sign can't be typed. Text such as "1.2.3" still gets through and fails to parse in
        // startTimer.
        etEnterMinute.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etEnterMinute.setKeyListener(DigitsKeyListener.getInstance("0123456789."));

        etStartTalking = findViewById(R.id.etStartTalking);
        etStartTalking.addTextChangedListener(new GenericTextWatcher(etStartTalking));
        etStartTalking.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etStartTalking.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageViewReset:
                resetTimer();
                break;
            case R.id.btPlay:
                // Resumes only when paused after the loop has started. Pause below is the mirror
                // case.
                if(!isTimerRunning && isRunnableRunning) {
                    stopWatch.resume();
                    isTimerRunning = true;
                    btStartTimer.setText("Pause");
                }
                break;
            case R.id.btPause:
                if(isTimerRunning && isRunnableRunning) {
                    stopWatch.pause();
                    isTimerRunning = false;
                    btStartTimer.setText("Start Timer");
                }
                break;
            case R.id.btStartTimer:
                // for pause
                if(isTimerRunning && isRunnableRunning) {
                    stopWatch.pause();
                    btStartTimer.setText("Start Timer");
                }
                // for play
                else if(isRunnableRunning) {
                    stopWatch.resume();
                    btStartTimer.setText("Pause");
                }
                // Flips the flag on every press. On a press before the first tick neither branch
                // above runs, the flag flips, and startTimer then sets it true and starts a fresh
                // Stopwatch.
                isTimerRunning = !isTimerRunning;

                // for Timer
                if(!isRunnableRunning) {
                    startTimer();
                }

                break;
            default:
                break;
        }
    }

    private void updateShowTime() {
        // Refreshes the Stopwatch's remaining-time fields and remindUser, which the code below
        // reads, so this call has to come first.
        stopWatch.getRemainingTime();

        try {
            tvShowMinute.setText(String.valueOf(stopWatch.remainingMinutes));
            tvShowSecond.setText(String.valueOf(stopWatch.remainingSeconds));
            // Shows the first two digits of the three-digit sub-second part: 734 ms shows "73",
            // 50 ms "05" and 6 ms "00".
            tvShowTenth.setText(String.format("%03d", stopWatch.remainingMilisec).substring(0, 2));
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Time past zero gives a negative millisecond part: toBeElapsed -300 gives 0 min, 0 s,
        // -300 ms, and the run ends here. The reset clears isRunnableRunning and
        // isGetReadyToLandSpoken. On this last tick the announcements guarded by isRunnableRunning
        // therefore stay silent, and the landing message below still plays once.
        if(stopWatch.remainingMilisec < 0) {
            resetTimer();
        }

        if(stopWatch.remainingSeconds < 11 && stopWatch.remainingMinutes == 0 ) {
            if(isRunnableRunning) {
            }
        }

        if(stopWatch.remainingSeconds == 30 && stopWatch.remainingMinutes == 0 && !isThirtySecondsSpoken) {
            // sound
            if (isRunnableRunning) {
                isThirtySecondsSpoken = true;
                speakText.speak("Thirty seconds");
            }
        }

        // The flag lets only the first tick within 60–119 s remaining speak. A run started at 1.5
        // minutes says "1 Minute" on its first tick.
        if (stopWatch.remainingMinutes == 1 && !isMinuteSpoken) {
            if (isRunnableRunning) {
                isMinuteSpoken = true;
                speakText.speak(stopWatch.remainingMinutes + " Minute");
            }
        }

        // Speaks each new count once. For a 5-minute run: 4:59 says "4 Minutes", 3:59 says "3",
        // 2:59 says "2", and then the flag closes this block.
        if (stopWatch.remainingMinutes >= 2 && !isMinutesSpoken) {
            if (isRunnableRunning) {
                if (stopWatch.remainingMinutes == 2) {
                    isMinutesSpoken = true;
                }
                if (stopWatch.remainingMinutes != alreadySpokenMinutes) {
                    speakText.speak(stopWatch.remainingMinutes + " Minutes");
                    alreadySpokenMinutes = (int) stopWatch.remainingMinutes;
                }
            }
        }

        // Fires in the last second, as the countdown reaches zero.
        if(stopWatch.remainingMinutes == 0 && stopWatch.remainingSeconds == 0) {
            if (!isTimesUpSpoken) {
                if (isRunnableRunning) {
                    isTimesUpSpoken = true;
                    speakText.speak("Time's up");
                }
            }
        }

        // Not gated by isRunnableRunning, so it fires on the same tick as the reset above, which
        // has just cleared its flag.
        if (stopWatch.remainingMilisec < 0) {
            if(!isGetReadyToLandSpoken) {
                isGetReadyToLandSpoken = true;
                speakText.speak("You should get ready to land Now.");
                stopWatch.stop();
            }
        }

        // remindUser turns true once the elapsed time reaches startTalkingTime. The vibration
        // happens once per run: a 500 ms one-shot on API 26 and later, otherwise the older 1000 ms
        // call.
        if(stopWatch.remindUser == true && !isVibrated) {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= 26) {
                v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                v.vibrate(1000);
            }
            isVibrated = true;
        }
    }

    private void startTimer() {

        // Cleared here instead of in resetTimer, which clears the other announcement flags.
        isTimesUpSpoken = false;
        // Parses only when both fields have text. Otherwise the run starts with the values held,
        // and no message is shown.
        if(!etEnterMinute.getText().toString().trim().isEmpty() && !etStartTalking.getText().toString().trim().isEmpty()) {
            // If parsing fails, the fields get "0.20" and "0.10" (12 s and 6 s). This run keeps
            // the values held before, and timeToFly may already be updated if only the second
            // field fails.
            try {
                // A limit of 30 minutes; a larger value shows a toast and returns before starting.
                // "2.5" becomes 2.5 × 60 × 1000 = 150000 ms, and the long cast drops any fraction
                // of a millisecond.
                if (Double.parseDouble(etEnterMinute.getText().toString()) <= 30.0) {
                    timeToFly = Double.parseDouble(etEnterMinute.getText().toString());
                    timeToFly *= 60;
                    timeToFly *= 1000;
                    timeToFly = (long) timeToFly;
                } else {
                    Toast.makeText(this, "enter Max. 30 minutes", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Converted the same way with no upper limit: "1.5" gives 90000 ms.
                startTalkingTime = Double.parseDouble(etStartTalking.getText().toString());
                startTalkingTime *= 60;
                startTalkingTime *= 1000;
                startTalkingTime = (long) startTalkingTime;
            } catch (Exception e) {
                // fall back to default values on unparsable input
                etStartTalking.setText("0.10");
                etEnterMinute.setText("0.20");
            }


        }

        speakText.speak("Timer Started.");
        // A fresh Stopwatch for each run, which start() begins from zero.
        stopWatch = new Stopwatch();
        stopWatch.start(timeToFly, startTalkingTime);
        isTimerRunning = true;
        btStartTimer.setText("Pause");

        // The runnable reposts itself every 100 ms until resetTimer or onDestroy removes it. A
        // loop already posted is removed first, so a second start keeps a single loop.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable = new Runnable() {
            @Override
            public void run() {
                // Marks the loop as live on its first tick, which unlocks Play, Pause and the
                // toggle's pause/resume branches.
                isRunnableRunning = true;
                // Reposts before updating, so a resetTimer called inside updateShowTime removes
                // this next tick and ends the loop.
                handler.postDelayed(this, DELAY);
                updateShowTime();
            }
        }, DELAY);
    }

    /**
     * Leaves timeToFly and startTalkingTime as they are, so the next start with an empty field
     * reuses them.
     */
    private void resetTimer() {
        handler.removeCallbacks(runnable);
        resetShowTime();
        stopWatch.stop();
        btStartTimer.setText("Start Timer");
        isTimerRunning = false;
        isRunnableRunning = false;
        isVibrated = false;
        isThirtySecondsSpoken = false;
        isGetReadyToLandSpoken = false;
        isMinuteSpoken = false;
        isMinutesSpoken = false;
        alreadySpokenMinutes = 0;
    }

    private void resetShowTime() {
        tvShowMinute.setText("00");
        tvShowSecond.setText("00");
        tvShowTenth.setText("00");
    }

    /**
     * Removes any pending tick so the loop stops once the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(stopWatch != null) {
            stopWatch.stop();
        }
        stopWatch.stop();
        isRunnableRunning = false;
        handler.removeCallbacks(runnable);
    }

    /**
     * The argument is unused. Every finished edit throws away the current run and starts a new one
     * from the fields.
     */
    @Override
    public void onEndEditing(Object doneEditing) {
        resetTimer();
        stopWatch = new Stopwatch();
        startTimer();
    }
}
