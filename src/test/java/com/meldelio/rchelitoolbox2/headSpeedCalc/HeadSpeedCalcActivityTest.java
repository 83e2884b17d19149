/*
 * Exercises the head speed screen: gear stages, ratio, KV, efficiency, sliders, the battery
 * dialog, the nitro switch and the manual. Input arrives as text plus a Done action, slider
 * touches, clicks and dialog item taps, and each test checks the fields and readouts afterwards.
 * Static fields of Constant and saved preferences carry values between screens, so setUp puts the
 * statics back. Reopening with open(), or calling setUp again, shows what was kept. The figures
 * fit head speed = motor RPM readout / ratio, e.g. 20467 / 10.406 ≈ 1967.
 */
package com.meldelio.rchelitoolbox2.headSpeedCalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meldelio.rchelitoolbox2.Host;
import com.meldelio.rchelitoolbox2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class HeadSpeedCalcActivityTest {

    /**
     * Kept so a test can close the screen through pause, stop and destroy, then reopen it.
     */
    private ActivityController<HeadSpeedCalcActivity> controller;
    private HeadSpeedCalcActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.start();
        // Constant's fields are static and outlive a test: put back the start values relied on.
        Constant.sensorsReady = false;
        Constant.cellsSliderValue = 12;
        Constant.nitroFourthStage = 99;
        Constant.nitroThirdStage = 12;
        Constant.nitroSecondStage = 1;
        Constant.nitroFirstStage = 1;
        open();
    }

    private void open() {
        // Each call builds a new screen, which reads back whatever the previous one saved.
        controller = Robolectric.buildActivity(HeadSpeedCalcActivity.class).setup();
        activity = controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void type(int id, String value) {
        EditText field = activity.findViewById(id);
        field.setText(value);
        // Done is what applies the value. setText alone leaves the readouts unchanged, as
        // singleTapRefreshesTheReadouts shows.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** The finger goes down on the slider near the spot, then the drag settles on progress. */
    private void drag(int id, int progress) {
        SeekBar slider = activity.findViewById(id);
        // x is where progress sits on the track: the left padding plus progress's share of the
        // width inside both paddings. Progress 0 lands on the left padding.
        float x = slider.getPaddingLeft() + progress * (slider.getWidth() - slider.getPaddingLeft()
                - slider.getPaddingRight()) / (float) slider.getMax();
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        slider.setProgress(progress);
    }

    @Test
    public void gearingGivesHeadSpeedAndIsKeptOnReopen() {
        assertEquals("10.41", text(R.id.et_ratio));
        assertEquals("520", text(R.id.etKVM));
        assertEquals("90", text(R.id.etEfficiency));
        assertEquals("12 Cells", text(R.id.tv_no_of_cells));
        assertEquals("1967 RPM @ 80%", text(R.id.tv_dynamic_title));
        assertEquals("20467", text(R.id.tvEngineMotorRPMValue));

        // 58/17 × 61/22 gives 9.46, and 20467 / 9.46 ≈ 2164.
        type(R.id.et_first_stage, "22");
        assertEquals("9.46", text(R.id.et_ratio));
        assertEquals("2164 RPM @ 80%", text(R.id.tv_dynamic_title));

        // Closing and reopening shows that the typed stage and its results were kept.
        controller.pause().stop().destroy();
        open();
        assertEquals("22", text(R.id.et_first_stage));
        assertEquals("9.46", text(R.id.et_ratio));
        assertEquals("2164 RPM @ 80%", text(R.id.tv_dynamic_title));
    }

    @Test
    public void typedRatioStagesAndKvRules() {
        // A typed ratio becomes stages 80 over 10, and 20467 / 8 ≈ 2558.
        type(R.id.et_ratio, "8");
        assertEquals("80", text(R.id.et_fourth_stage));
        assertEquals("10", text(R.id.et_third_stage));
        assertEquals("8", text(R.id.et_ratio));
        assertEquals("2558 RPM @ 80%", text(R.id.tv_dynamic_title));
        // KV scales the motor readout: 20467 × 600 / 520 ≈ 23616, and 23616 / 8 = 2952.
        type(R.id.etKVM, "600");
        assertEquals("2952 RPM @ 80%", text(R.id.tv_dynamic_title));
        assertEquals("23616", text(R.id.tvEngineMotorRPMValue));

        // Zero or negative input becomes 1.
        type(R.id.et_ratio, "-2");
        assertEquals("1", text(R.id.et_ratio));
        type(R.id.etKVM, "0");
        assertEquals("1", text(R.id.etKVM));
        type(R.id.etEfficiency, "-3");
        assertEquals("1", text(R.id.etEfficiency));
        // The sliders and battery are moved off the preset values, so the preset below has
        // something to put back.
        drag(R.id.sbVolts, 5);
        drag(R.id.sbThrottle, 40);
        activity.findViewById(R.id.btBattery).performClick();
        ((ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).performItemClick(null, 3, 3);
        // The preset shows every value it sets.
        activity.findViewById(R.id.bt_load_default).performClick();
        assertEquals("520", text(R.id.etKVM));
        assertEquals("90", text(R.id.etEfficiency));
        // 12 cells at 4.2 V is 50.4 V, and slider progress 11 stands for 12 cells.
        assertEquals("Volts: 50.4", text(R.id.tv_volts_value));
        assertEquals(11, ((SeekBar) activity.findViewById(R.id.sbVolts)).getProgress());
        assertEquals("65C", text(R.id.btBattery));
        // Stage 0 becomes 1, so the ratio becomes 58/17 × 61/1 ≈ 208.12.
        type(R.id.et_first_stage, "0");
        assertEquals("1", text(R.id.et_first_stage));
        assertEquals("208.12", text(R.id.et_ratio));

        // The preset restores 58/17 x 61/22; one stage keeps the ratio.
        activity.findViewById(R.id.bt_load_default).performClick();
        assertEquals("58", text(R.id.et_fourth_stage));
        assertEquals("22", text(R.id.et_first_stage));
        assertEquals("9.46", text(R.id.et_ratio));
        // With one stage the fourth field holds 94.6, ten times the kept ratio of 9.46.
        activity.findViewById(R.id.sw_right).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.et_second_stage).getVisibility());
        assertEquals("94.6", text(R.id.et_fourth_stage));
        assertEquals("9.46", text(R.id.et_ratio));
    }

    @Test
    public void slidersMoveLabelsAndReadouts() {
        // Progress 40 reads as 90%, and head speed scales from 80% to 90%: 1967 × 90 / 80 ≈ 2213.
        drag(R.id.sbThrottle, 40);
        assertEquals("90%", text(R.id.tvThrottlePercent));
        assertEquals("2213 RPM @ 90%", text(R.id.tv_dynamic_title));
        // Progress 9 is 10 cells at 42.0 V, and 2213 × 10 / 12 ≈ 1844.
        drag(R.id.sbVolts, 9);
        assertEquals("10 Cells", text(R.id.tv_no_of_cells));
        assertEquals("Volts: 42.0", text(R.id.tv_volts_value));
        assertEquals("1844 RPM @ 90%", text(R.id.tv_dynamic_title));
        // Moving the RPM slider works back to the throttle needed for 1500.
        drag(R.id.sbRPMs, 1500);
        assertEquals("1500", text(R.id.tvRPMValue));
        assertEquals("73%", text(R.id.tvThrottlePercent));
    }

    @Test
    public void nitroComputesHeadSpeedFromEngineRpm() {
        // sw_left switches to nitro, where the cell and volt labels show the engine's maximum RPM.
        activity.findViewById(R.id.sw_left).performClick();
        assertEquals("Max Engine", text(R.id.tv_volts_value));
        assertEquals("RPM:15000", text(R.id.tv_no_of_cells));
        // 15000 engine RPM x 50% / (99 / 12)
        assertEquals("909 RPM @ 50%", text(R.id.tv_dynamic_title));
        assertEquals("7500", text(R.id.tvEngineMotorRPMValue));
        assertEquals("99", text(R.id.et_fourth_stage));
        assertEquals("8.25", text(R.id.et_ratio));

        // A Done in nitro mode edits the nitro gearing only; back in electric, the fields, the
        // readout and the RPM slider show the electric gearing again.
        type(R.id.et_fourth_stage, "100");
        // 15000 × 50% / (100 / 12) = 900.
        assertEquals("900 RPM @ 50%", text(R.id.tv_dynamic_title));
        activity.findViewById(R.id.sw_left).performClick();
        assertEquals("58", text(R.id.et_fourth_stage));
        assertEquals("10.41", text(R.id.et_ratio));
        // Electric again at 50%: 1967 × 50 / 80 ≈ 1229, which the RPM slider's label also shows.
        assertEquals("1229 RPM @ 50%", text(R.id.tv_dynamic_title));
        assertEquals("1229", text(R.id.tvRPMValue));
        activity.findViewById(R.id.sw_left).performClick();

        // In nitro mode the cell slider sets the maximum engine RPM, which is saved.
        drag(R.id.sbVolts, 8);
        assertEquals("RPM:14210", text(R.id.tv_no_of_cells));
        controller.pause().stop().destroy();
        open();
        activity.findViewById(R.id.sw_left).performClick();
        assertEquals("RPM:14210", text(R.id.tv_no_of_cells));
    }

    @Test
    public void batteryDialogSetsTheButton() {
        assertEquals("65C", text(R.id.btBattery));
        activity.findViewById(R.id.btBattery).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Select Battery Type", shadowOf(dialog).getTitle().toString());
        ListView list = (ListView) shadowOf(dialog).getView();
        // Item 0 is 70C, and picking it closes the dialog.
        list.performItemClick(null, 0, 0);
        assertEquals("70C", text(R.id.btBattery));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cellsThrottleNitroStagesAndBatteryComeBackInAFreshProcess() throws Exception {
        drag(R.id.sbThrottle, 40);
        drag(R.id.sbVolts, 9);
        activity.findViewById(R.id.btBattery).performClick();
        ((ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).performItemClick(null, 3, 3);
        activity.findViewById(R.id.sw_left).performClick();
        // The nitro stages 100 and 11 are saved too.
        type(R.id.et_fourth_stage, "100");
        type(R.id.et_third_stage, "11");
        controller.pause().stop().destroy();

        setUp(); // a fresh process: Constant's start values, the saved preferences
        assertEquals("10 Cells", text(R.id.tv_no_of_cells));
        assertEquals("Volts: 42.0", text(R.id.tv_volts_value));
        assertEquals(9, ((SeekBar) activity.findViewById(R.id.sbVolts)).getProgress());
        assertEquals("90%", text(R.id.tvThrottlePercent));
        assertEquals(40, ((SeekBar) activity.findViewById(R.id.sbThrottle)).getProgress());
        assertEquals("1844 RPM @ 90%", text(R.id.tv_dynamic_title));
        assertEquals("50C", text(R.id.btBattery));
        activity.findViewById(R.id.sw_left).performClick();
        // 15000 engine RPM x 50% / (100 / 11)
        assertEquals("825 RPM @ 50%", text(R.id.tv_dynamic_title));
    }

    @Test
    public void singleTapRefreshesTheReadouts() {
        ((EditText) activity.findViewById(R.id.et_first_stage)).setText("22");
        assertEquals("1967 RPM @ 80%", text(R.id.tv_dynamic_title));
        int[] spot = new int[2];
        activity.findViewById(R.id.tv_no_of_cells).getLocationInWindow(spot);
        // A down and an up 50 ms apart on the cells label make one tap. The 400 ms advance lets
        // the screen handle it as a single tap and recompute from the typed stage.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, spot[0] + 2, spot[1] + 2, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, spot[0] + 2, spot[1] + 2, 0));
        Host.advance(400);
        assertEquals("9.46", text(R.id.et_ratio));
        assertEquals("2164 RPM @ 80%", text(R.id.tv_dynamic_title));
    }

    @Test
    public void manualOpensOverTheScreenAndBackClosesIt() {
        activity.findViewById(R.id.iv_manual).performClick();
        Host.advance(0);
        Fragment manual = activity.getFragmentManager().findFragmentByTag("FRAGMENT_TAG");
        assertTrue(manual.isVisible());
        // The manual's view is attached directly to the window's content view, so it lies over the
        // whole screen.
        assertSame(activity.findViewById(android.R.id.content), manual.getView().getParent());
        // Back removes the manual rather than finishing the activity.
        activity.onBackPressed();
        Host.advance(0);
        assertNull(activity.getFragmentManager().findFragmentByTag("FRAGMENT_TAG"));
        assertFalse(activity.isFinishing());
    }
}
