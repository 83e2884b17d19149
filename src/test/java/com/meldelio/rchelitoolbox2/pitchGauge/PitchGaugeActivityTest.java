/*
 * Drives PitchGaugeActivity through Robolectric with a shadow accelerometer and checks what the
 * user sees: angle and axis texts, progress bars, the rotation of the scale, the background
 * colour, the offset status and the beep player. setUp resets the static Constant fields that the
 * activity shares with the tests, then adds the sensor between create and start so that the
 * activity finds it when it registers. feed sends raw readings in m/s²; steady also writes the
 * settled filter values into Constant, so a reading stands for a phone held still. The tests show
 * that the angle is an average over 30 readings, that the zero offset is taken after more than 200
 * readings, and that the target moves in steps of 0.5 within 0 to 20.
 */
package com.meldelio.rchelitoolbox2.pitchGauge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.meldelio.rchelitoolbox2.Host;
import com.meldelio.rchelitoolbox2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class PitchGaugeActivityTest {

    private PitchGaugeActivity activity;
    private Sensor accelerometer;
    private ShadowSensorManager sensors;

    @Before
    public void setUp() {
        Host.start();
        // Constant's statics outlive a test, so the filter and its last values are set back to
        // zero here.
        Constant.ax = Constant.ay = Constant.az = 0;
        Constant.Lastx = Constant.Lasty = Constant.Lastz = 0;
        ActivityController<PitchGaugeActivity> controller =
                Robolectric.buildActivity(PitchGaugeActivity.class).create();
        activity = controller.get();
        // The phone's accelerometer, present before the gauge starts listening.
        sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        // Resuming only after the sensor exists is what makes the hasListener check in the first
        // test pass.
        controller.start().resume().visible();
    }

    @Test
    public void userReadsPitchSetsTargetAndZeroHearsBeepAndOpensMountPage() {
        assertTrue(sensors.hasListener(activity, accelerometer));
        // x and y are equal and z is 0, so the angle shown is 45.
        feed(31, 5, 5, 0);
        assertEquals("Angle: 45.00", text(R.id.tvAngleValue));
        // The filter starts at the reset 0 and moves each reading 1/45 of the way toward 5 /
        // 9.80665 ≈ 0.510 g; after 31 readings that gives 0.510 × (1 − 0.97778^31) ≈ 0.256, shown
        // as "0.26".
        double filtered = 5 / 9.80665 * (1 - Math.pow(1 - 0.02222222222222222, 31));
        assertEquals(String.format("%.2f", filtered), text(R.id.tvX_value));
        assertEquals(String.format("%.2f", filtered), text(R.id.tvY_value));
        // The bars are checked only after Host.advance(20).
        Host.advance(20);
        for (int axis : new int[] {R.id.x, R.id.y}) {
            // The bar is the filtered g times 100, truncated: 25.6 gives 25.
            assertEquals((int) (filtered * 100), bar(axis).getProgress());
        }
        assertEquals(0, bar(R.id.z).getProgress());
        // The scale is turned by minus the angle.
        assertEquals(-45f, activity.findViewById(R.id.ivScale).getRotation(), 0.01f);

        // One step up from 0 gives a target of 0.50; the reset text keeps a space before the
        // value, ": 0.00".
        click(R.id.rb_plus);
        assertEquals(":0.50", text(R.id.tvTargetAngelValue));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_targetLine_top).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_targetLine_bottom).getVisibility());
        // With the angle at 45, far past the 0.5 target, the root turns 0xFFFF9800; after Reset it
        // is 0xFFFFE082.
        assertEquals(0xFFFF9800, background());
        click(R.id.tvReset);
        assertEquals(": 0.00", text(R.id.tvTargetAngelValue));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_targetLine_top).getVisibility());
        assertEquals(0xFFFFE082, background());

        // The status stays "Stabilizing" for 200 readings and changes on the 201st, as the setZero
        // test also shows.
        click(R.id.btSetZeroD);
        assertEquals("Stabilizing", text(R.id.tvWaitStatus));
        feed(201, 5, 5, 0);
        assertEquals("Offset Active", text(R.id.tvWaitStatus));
        // The offset is shown in radians: 45° is 0.785 rad, which shows as "0.79".
        assertEquals("0.79", text(R.id.tvOffsetValue));
        click(R.id.btResetZero);
        assertEquals("Default Zero", text(R.id.tvWaitStatus));
        assertEquals("0.00", text(R.id.tvOffsetValue));

        click(R.id.btSoundOnOff);
        assertEquals("On", text(R.id.tvOnOff));
        // Sound is on and the target is 0.5, so one reading at 45° is past the target and starts
        // the player.
        click(R.id.rb_plus);
        feed(1, 5, 5, 0);
        assertTrue(activity.player.isPlaying());
        // tvOnOff toggles the sound just as btSoundOnOff does.
        click(R.id.tvOnOff);
        assertEquals("Off", text(R.id.tvOnOff));

        click(R.id.tvGetMount);
        shadowOf(activity.getMainLooper()).idle();
        // The mount page is a fragment found by its tag once the main looper has run the
        // transaction.
        View page = activity.getFragmentManager().findFragmentByTag("FRAGMENT_TAG_PITCH_GAUGE").getView();
        assertEquals("Buy Pitch Gage Mount", ((TextView) page.findViewById(R.id.show_title)).getText().toString());
        page.findViewById(R.id.do_cancel).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // Cancel removes only the fragment; the gauge stays open with its views in place.
        assertNull(activity.getFragmentManager().findFragmentByTag("FRAGMENT_TAG_PITCH_GAUGE"));
        assertFalse(activity.isFinishing());
        assertNotNull(activity.findViewById(R.id.tvAngleValue));
    }

    @Test
    public void angleIsTheAverageOf30ReadingsHeldWhileZIsAbove075g() {
        // Readings 1–15 at 20° and 16–30 at 40° average to 30; z is 1 g, so the sum is held and
        // not yet shown.
        steady(20, 1, 15);
        steady(40, 1, 15);
        steady(80, 1, 10); // lying flat: not summed, nothing shown
        assertEquals("Angle: 0.00", text(R.id.tvAngleValue));
        // The 80° reading with z at 0.7 only shows the held average; the later average of 10.00
        // shows that it was not counted.
        steady(80, 0.7, 1); // upright again: the held sum of the first 30 is shown
        assertEquals("Angle: 30.00", text(R.id.tvAngleValue));
        steady(10, 0, 30);
        assertEquals("Angle: 30.00", text(R.id.tvAngleValue));
        // The 30 readings at 10° are shown only on the reading after them.
        steady(10, 0, 1);
        assertEquals("Angle: 10.00", text(R.id.tvAngleValue));
    }

    @Test
    public void targetStepsByHalfADegreeWithin0To20() {
        // Stepping down at 0 stays at 0, and the target lines stay hidden.
        click(R.id.rb_minus);
        assertEquals(": 0.00", text(R.id.tvTargetAngelValue));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_targetLine_top).getVisibility());
        // 41 steps would reach 20.5, but the target stops at 20.
        for (int n = 0; n < 41; n++) {
            click(R.id.rb_plus);
        }
        assertEquals(":20.00", text(R.id.tvTargetAngelValue));
        assertEquals(0xFFFF9800, background());
        steady(0, 0, 1); // level: within the target
        assertEquals(0xFFFFE082, background());
        for (int n = 0; n < 40; n++) {
            click(R.id.rb_minus);
        }
        // Forty steps of 0.5 bring 20 back to exactly 0, shown as ":0.00" with no space.
        assertEquals(":0.00", text(R.id.tvTargetAngelValue));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_targetLine_bottom).getVisibility());
        assertEquals(0xFFFFE082, background());
    }

    @Test
    public void setZeroTakesTheAngleAfter200Readings() {
        click(R.id.btSetZeroD);
        // 200 readings are not enough; the 201st takes the offset.
        steady(30, 0, 200);
        assertEquals("Stabilizing", text(R.id.tvWaitStatus));
        steady(30, 0, 1);
        assertEquals("Offset Active", text(R.id.tvWaitStatus));
        // 30° is 0.524 rad, shown as "0.52".
        assertEquals("0.52", text(R.id.tvOffsetValue));
        steady(30, 0, 16);
        // With the offset active, 16 more readings at the same 30° show about 0 and leave the
        // scale unturned; substring(7) drops "Angle: ".
        assertEquals(0, Double.parseDouble(text(R.id.tvAngleValue).substring(7)), 0.01);
        assertEquals(0, activity.findViewById(R.id.ivScale).getRotation(), 0.01f);
    }

    @Test
    public void beepsOnlyWithSoundOnAndTheAnglePastTheTarget() {
        // Twenty steps of 0.5 give a target of 10.
        for (int n = 0; n < 20; n++) {
            click(R.id.rb_plus);
        }
        click(R.id.btSoundOnOff);
        steady(10, 0, 31); // at the target of 10: within range
        assertFalse(activity.player.isPlaying());
        // The target drops to 9.5, so 10° is now past it, but the sound is off.
        click(R.id.rb_minus);
        click(R.id.tvOnOff);
        steady(10, 0, 31); // past 9.5, sound off
        assertFalse(activity.player.isPlaying());
        click(R.id.tvOnOff);
        // With the sound back on, a single reading past the target is enough to start the beep.
        steady(10, 0, 1);
        assertTrue(activity.player.isPlaying());
        steady(5, 0, 31); // back under the target after an orange period
        assertEquals(0xFFFFE082, background());
    }

    /** Readings of a phone held still at the given angle, the filter already settled there. */
    private void steady(double degrees, double zG, int readings) {
        // cos and sin give the x and y of a 1 g pull at this angle; the filtered values are set
        // directly, so the filter does not have to converge first.
        Constant.ax = Math.cos(Math.toRadians(degrees));
        Constant.ay = Math.sin(Math.toRadians(degrees));
        Constant.az = zG;
        // Constant holds g, while the sensor reports m/s², hence the scaling by 9.80665.
        feed(readings, (float) (Constant.ax * 9.80665), (float) (Constant.ay * 9.80665), (float) (zG * 9.80665));
    }

    private void feed(int readings, float x, float y, float z) {
        for (int n = 0; n < readings; n++) {
            // Timestamps count from 0 on each call.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {x, y, z}).setTimestamp(n).build());
        }
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private NumberProgressBar bar(int axis) {
        // Each axis id is an included layout that holds its own generic_progressbar.
        return (NumberProgressBar) activity.findViewById(axis).findViewById(R.id.generic_progressbar);
    }

    private int background() {
        // The cast assumes that the root's background is a plain ColorDrawable.
        return ((ColorDrawable) activity.findViewById(R.id.fl_rootView).getBackground()).getColor();
    }
}
