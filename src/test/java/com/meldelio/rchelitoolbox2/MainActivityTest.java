/*
 * Clicks each tool button of the main menu in turn under Robolectric. For each click it checks
 * that the intent the menu starts names the expected activity, then builds that activity from the
 * same intent through its whole setup. Host.start runs before each test, so static singletons from
 * earlier tests cannot carry over.
 */
package com.meldelio.rchelitoolbox2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.meldelio.rchelitoolbox2.flappyGame.GameActivity;
import com.meldelio.rchelitoolbox2.flightTimer.FlightTimerActivity;
import com.meldelio.rchelitoolbox2.gameStats.GameStatsActivity;
import com.meldelio.rchelitoolbox2.headSpeedCalc.HeadSpeedCalcActivity;
import com.meldelio.rchelitoolbox2.ircha.IRCHAActivity;
import com.meldelio.rchelitoolbox2.pitchGauge.PitchGaugeActivity;
import com.meldelio.rchelitoolbox2.speedRecorder.SpeedRecorderActivity;
import com.meldelio.rchelitoolbox2.unitsConverter.UnitsConverterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Host.start();
    }

    @Test
    public void eachMenuEntryOpensItsTool() {
        // A LinkedHashMap keeps insertion order, so the buttons are clicked in this order and the
        // first wrong entry is the one reported.
        Map<String, Class<? extends Activity>> entries = new LinkedHashMap<>();
        entries.put("IRCHA", IRCHAActivity.class);
        entries.put("Head Speed Calculator", HeadSpeedCalcActivity.class);
        entries.put("Pitch Gauge", PitchGaugeActivity.class);
        entries.put("Speed Recorder", SpeedRecorderActivity.class);
        entries.put("Units Converter", UnitsConverterActivity.class);
        entries.put("Flight Timer", FlightTimerActivity.class);
        entries.put("Flappy Heli Game", GameActivity.class);
        entries.put("Game Center Stats", GameStatsActivity.class);

        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Building the menu already queues Dexter's screen. Taking it off first means each later
        // getNextStartedActivity returns the intent that the button just sent.
        shadowOf(menu).getNextStartedActivity(); // Dexter's permission screen
        for (Map.Entry<String, Class<? extends Activity>> entry : entries.entrySet()) {
            findButton(menu.findViewById(android.R.id.content), entry.getKey()).performClick();
            Intent started = shadowOf(menu).getNextStartedActivity();
            // The label is the failure message, so a mismatch names the menu entry at fault.
            assertEquals(entry.getKey(), entry.getValue().getName(), started.getComponent().getClassName());
            // The tool activity is built with the exact intent the menu sent, which runs it
            // through onResume. A tool that throws on start fails here.
            assertNotNull(Robolectric.buildActivity(entry.getValue(), started).setup().get());
        }
    }

    /**
     * Depth-first search for the first Button whose text equals the label. It returns null when
     * nothing matches, and the performClick above then throws.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
