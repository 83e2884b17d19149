/*
 * Drives the flight timer screen through its buttons and fields. A speech engine shadow records
 * every phrase and every engine built, and each test reads the three display fields, the start
 * button's label and the vibrator. Times are typed as decimal minutes, so "0.05" is a 3 s flight
 * and "0.02" puts the reminder at 1.2 s. Each test advances the host clock in steps and checks the
 * screen between them. The last test drives Stopwatch directly and calls getRemainingTime before
 * each read of its public fields.
 */
package com.meldelio.rchelitoolbox2.flightTimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.meldelio.rchelitoolbox2.Host;
import com.meldelio.rchelitoolbox2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The host's part: Stopwatch's System.currentTimeMillis follows the main looper's clock (its class
 * is instrumented), frames take no clock time, and the speech engine answers each new TextToSpeech
 * with onInit on the main thread after it is built, as a phone's engine does once bound.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.meldelio.rchelitoolbox2.flightTimer.Stopwatch",
        shadows = FlightTimerActivityTest.SpeechEngine.class)
public class FlightTimerActivityTest {

    /**
     * Shadow for every TextToSpeech in these tests. Its two lists are static, so they collect
     * across all engines and across tests until setUp empties them.
     */
    @Implements(TextToSpeech.class)
    public static class SpeechEngine extends ShadowTextToSpeech {
        /**
         * Each phrase passed to speak, in call order, from all engines together.
         */
        static final List<String> SPOKEN = new ArrayList<>();
        /**
         * Each engine in the order built, so a test can count them and check that every one was
         * shut down.
         */
        static final List<SpeechEngine> ENGINES = new ArrayList<>();

        @Implementation
        protected int initTts() {
            ENGINES.add(this);
            // Posting rather than calling means onInit reaches the activity only when the main
            // looper next runs. A second start can therefore build a second engine before the
            // first is initialised, which eachSpeechEngineIsReleasedOnceItHasSpoken relies on.
            new Handler(Looper.getMainLooper()).post(() -> getOnInitListener().onInit(TextToSpeech.SUCCESS));
            return TextToSpeech.SUCCESS;
        }

        @Implementation
        protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
            SPOKEN.add(text.toString());
            // Still delegates, so the base shadow keeps its own record as well.
            return super.speak(text, queueMode, params, utteranceId);
        }
    }

    private FlightTimerActivity activity;

    @Before
    public void setUp() {
        Host.start();
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        // Without this the static lists would carry phrases and engines from earlier tests.
        SpeechEngine.SPOKEN.clear();
        SpeechEngine.ENGINES.clear();
        // setup() takes a new activity through create, start and resume for each test.
        activity = Robolectric.buildActivity(FlightTimerActivity.class).setup().get();
    }

    @Test
    public void countsDownSpeaksAndVibratesAtTheReminder() {
        // 0.05 × 60 = 3 s flight, with the reminder at 0.02 × 60 = 1.2 s.
        enter("0.05", "0.02");
        click(R.id.btStartTimer);
        // 3 − 1.1 = 1.9 s left, shown as minutes 0, seconds 1, tenths "90".
        Host.advance(1100);
        assertEquals(Arrays.asList("Timer Started."), SpeechEngine.SPOKEN);
        assertEquals("Pause", text(R.id.btStartTimer));
        assertEquals("0 1 90", display());
        assertFalse(vibrator().isVibrating());

        // At 1.3 s the 1.2 s reminder has passed, and a 500 ms vibration is under way.
        Host.advance(200);
        assertTrue(vibrator().isVibrating());
        assertEquals(500, vibrator().getMilliseconds());

        // At 3.3 s the flight is over: the display is zeroed, the button is back to its start
        // label and the vibration has ended. The landing phrase comes after "Time's up".
        Host.advance(2000);
        assertEquals("00 00 00", display());
        assertEquals("Start Timer", text(R.id.btStartTimer));
        assertFalse(vibrator().isVibrating());
        assertEquals(Arrays.asList("Timer Started.", "Time's up", "You should get ready to land Now."),
                SpeechEngine.SPOKEN);
    }

    @Test
    public void pauseHoldsPlayResumesResetClears() {
        enter("0.05", "0.02");
        click(R.id.btStartTimer);
        // 1.05 s in, the same button pauses. Through the 4.95 s pause the display holds 3 − 1.05 =
        // 1.95 s.
        Host.advance(1050);
        click(R.id.btStartTimer);
        assertEquals("Start Timer", text(R.id.btStartTimer));
        Host.advance(4950);
        assertEquals("0 1 95", display());
        click(R.id.btStartTimer);
        assertEquals("Pause", text(R.id.btStartTimer));
        // Resumed for 0.1 s gives 1.85 s, so the paused time was not counted.
        Host.advance(100);
        assertEquals("0 1 85", display());

        // The separate pause and play buttons give the same hold and resume.
        click(R.id.btPause);
        Host.advance(1000);
        assertEquals("0 1 85", display());
        click(R.id.btPlay);
        Host.advance(2000);
        assertEquals("00 00 00", display());
        assertEquals("You should get ready to land Now.",
                SpeechEngine.SPOKEN.get(SpeechEngine.SPOKEN.size() - 1));
        // Once at zero the display stays there, so no countdown keeps running.
        Host.advance(500);
        assertEquals("00 00 00", display());

        SpeechEngine.SPOKEN.clear();
        // A new start after a finished flight begins again from the full 3 s, so 0.5 s in shows
        // 2.50.
        click(R.id.btStartTimer);
        Host.advance(500);
        assertEquals(Arrays.asList("Timer Started."), SpeechEngine.SPOKEN);
        assertEquals("0 2 50", display());
        // Reset zeroes the display and restores the start label. The 0.5 s that follows shows
        // nothing counting on.
        click(R.id.imageViewReset);
        Host.advance(500);
        assertEquals("00 00 00", display());
        assertEquals("Start Timer", text(R.id.btStartTimer));
    }

    @Test
    public void speaksEachMilestoneOnce() {
        // 2.55 minutes is 153 s. The 3-minute reminder lies past the end, so no landing phrase is
        // spoken.
        enter("2.55", "3");
        click(R.id.btStartTimer);
        // Running the whole flight in one step checks that each milestone is spoken once, in
        // order.
        Host.advance(153000);
        assertEquals(Arrays.asList("Timer Started.", "2 Minutes", "1 Minute", "Thirty seconds",
                "Time's up"), SpeechEngine.SPOKEN);
    }

    @Test
    public void eachSpeechEngineIsReleasedOnceItHasSpoken() {
        enter("0.05", "0.02");
        click(R.id.btStartTimer);
        // a second start before the first engine is up
        field(R.id.etEnterMinute).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // After advancing by 0 both posted onInit calls have run. Each engine has spoken "Timer
        // Started." once and been shut down.
        Host.advance(0);
        assertEquals(Arrays.asList("Timer Started.", "Timer Started."), SpeechEngine.SPOKEN);
        assertEquals(2, SpeechEngine.ENGINES.size());
        for (SpeechEngine engine : SpeechEngine.ENGINES) {
            assertTrue(engine.isShutdown());
        }
    }

    @Test
    public void aSecondStartInTheFirstTickLeavesOneLoopForResetToStop() {
        enter("0.05", "0.02");
        click(R.id.btStartTimer);
        // The second click comes before any tick has run. Half a second after reset, no loop is
        // left to redraw the display.
        click(R.id.btStartTimer);
        click(R.id.imageViewReset);
        Host.advance(500);
        assertEquals("00 00 00", display());
    }

    @Test
    public void aSecondFlightAfterResetSpeaksItsMinutesAgain() {
        enter("2.5", "2");
        click(R.id.btStartTimer);
        Host.advance(100);
        // Reset between flights must clear which milestones were spoken, so the second 150 s
        // flight says "2 Minutes" again 0.1 s in.
        click(R.id.imageViewReset);
        SpeechEngine.SPOKEN.clear();
        click(R.id.btStartTimer);
        Host.advance(100);
        assertEquals(Arrays.asList("Timer Started.", "2 Minutes"), SpeechEngine.SPOKEN);
    }

    @Test
    public void tenthsShowTheFirstTwoOfThreeDigits() {
        // 0.0525 minutes is 3.15 s. 0.1 s in, 3.050 s remain and the tenths field shows "05", the
        // first two of the three millisecond digits.
        enter("0.0525", "0.02");
        click(R.id.btStartTimer);
        Host.advance(100);
        assertEquals("0 3 05", display());
        enter("0.1", "0.02");
        // Done restarts with 0.1 minutes = 6 s. 1 s in, 5.000 s shows as "0 5 00".
        field(R.id.etEnterMinute).onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.advance(1000);
        assertEquals("0 5 00", display());
    }

    @Test
    public void inputRules() {
        // More than 30 minutes is refused with a toast, and nothing starts or is spoken.
        enter("31", "0.02");
        click(R.id.btStartTimer);
        assertEquals("enter Max. 30 minutes", ShadowToast.getTextOfLatestToast());
        Host.advance(500);
        assertTrue(SpeechEngine.SPOKEN.isEmpty());
        assertEquals("Start Timer", text(R.id.btStartTimer));
        assertEquals("00 00 00", display());

        // The reminder field keeps only "0.0" of "0.0.", refusing the second dot as the text is
        // set.
        enter("1.2.3", "0.0.");
        assertEquals("0.0", text(R.id.etStartTalking));
        // Starting rewrites both fields, to 0.20 and 0.10.
        click(R.id.btStartTimer);
        assertEquals("0.20", text(R.id.etEnterMinute));
        assertEquals("0.10", text(R.id.etStartTalking));
        // this run keeps the values held before: the 12 s default
        Host.advance(100);
        assertEquals("0 11 90", display());
    }

    @Test
    public void doneOrEnterRestartsWithTheFieldsValues() {
        enter("0.05", "0.02");
        click(R.id.btStartTimer);
        Host.advance(1000);
        // Done on the minutes field restarts at once with the new 6 s, and the timer keeps
        // running.
        enter("0.1", "0.02");
        field(R.id.etEnterMinute).onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.advance(100);
        assertEquals("0 5 90", display());
        assertEquals("Pause", text(R.id.btStartTimer));

        Host.advance(1000);
        // An Enter key on the reminder field restarts the same way, so 0.1 s later it again shows
        // 5.90.
        field(R.id.etStartTalking).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Host.advance(100);
        assertEquals("0 5 90", display());
    }

    @Test
    public void stopwatchPausesResumesAndSplitsTheRemainingTime() {
        Stopwatch stopwatch = new Stopwatch();
        // 90500 ms is 1 min 30 s 500 ms, and the second argument is 1000 ms.
        stopwatch.start(90500, 1000);
        stopwatch.getRemainingTime();
        assertEquals("1 30 500 false", remaining(stopwatch));

        // 4 s running, then 10 s paused, leaves 86500 ms; the paused time is not counted, and
        // remindUser has turned true.
        Host.advance(4000);
        stopwatch.pause();
        Host.advance(10000);
        stopwatch.getRemainingTime();
        assertEquals("1 26 500 true", remaining(stopwatch));

        stopwatch.resume();
        // 86800 ms more runs 300 ms past the end. The overshoot is kept as a negative millisecond
        // part, with minutes and seconds at 0.
        Host.advance(86800);
        stopwatch.getRemainingTime();
        assertEquals("0 0 -300 true", remaining(stopwatch));

        // a new flight on the same stopwatch starts from zero
        stopwatch.stop();
        stopwatch.start(90500, 1000);
        stopwatch.getRemainingTime();
        assertEquals("1 30 500 false", remaining(stopwatch));
    }

    /**
     * Joins the three remaining-time parts and the reminder flag. Each caller here calls
     * getRemainingTime just before.
     */
    private static String remaining(Stopwatch s) {
        return s.remainingMinutes + " " + s.remainingSeconds + " " + s.remainingMilisec + " " + s.remindUser;
    }

    private void enter(String minutes, String reminder) {
        field(R.id.etEnterMinute).setText(minutes);
        field(R.id.etStartTalking).setText(reminder);
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Minutes, seconds and tenths fields joined by spaces, e.g. "0 1 90".
     */
    private String display() {
        return text(R.id.tvShowMinute) + " " + text(R.id.tvShowSecond) + " " + text(R.id.tvShowTenth);
    }

    /**
     * Shadow of the activity's vibrator, for isVibrating and the last duration.
     */
    private ShadowVibrator vibrator() {
        return shadowOf(activity.getSystemService(Vibrator.class));
    }
}
