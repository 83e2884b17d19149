/*
 * Turns the text of one edited field into a base-unit multiplier and hands it, with the row label
 * and listener, to CommonUtils.onPostMultiplierEvaluation. The constructor snapshots the field's
 * text, so the value converted is the text present when the editor action fired. convert picks a
 * handler by row label; each handler divides the input by the UnitConstant factor for the field's
 * position, giving the amount in the row's base unit. Temperature instead writes both readings
 * into UnitConstant's shared statics and leaves the multiplier alone.
 */
package com.meldelio.rchelitoolbox2.unitsConverter;

import android.view.View;
import android.widget.EditText;

import com.meldelio.rchelitoolbox2.utils.CommonUtils;
import com.meldelio.rchelitoolbox2.utils.Constant;

public class PerformConversion {

    private static final String TAG = PerformConversion.class.getSimpleName();
    private OnMultiplierListener listener;
    private String rowLabel;
    private int position;
    private View view;
    private String inputEditTextValue;
    /**
     * Stays 0.0 when rowLabel matches none of the five cases, and that 0.0 is still sent;
     * temperature also leaves it untouched.
     */
    private double multiplier = 0.0;

    PerformConversion(OnMultiplierListener listener, View view, String rowLabel, int position) {
        this.listener = listener;
        this.view = view;
        this.rowLabel = rowLabel;
        this.position = position;
        // The cast assumes the view passed in is an EditText.
        this.inputEditTextValue = ((EditText) this.view).getText().toString();
    }

    public void convert() {

        // Blank or whitespace-only input sends nothing, so the row's other fields keep their
        // values.
        if (inputEditTextValue.trim().isEmpty()) {
            return;
        }

        switch(this.rowLabel) {
            case Constant.WEIGHT:
                handleWeightConversion();
                break;
            case Constant.LENGTH:
                handleLengthConversion();
                break;
            case Constant.TEMPERATURE:
                handleTemperatureConversion();
                break;
            case Constant.SPEED:
                handleSpeedConversion();
                break;
            case Constant.TORQUE:
                handleTorqueConversion();
                break;
        }

        sendMultiplierValue();
    }

    private void handleWeightConversion() {
        switch (position) {
            case 1:
                multiplier= (Double.valueOf(inputEditTextValue)/UnitConstant.WEIGHT_POUNDS);
                break;
            case 2:
                // Example: 32 oz gives 32 / 16.0 = 2.0, meaning two pounds; the activity
                // multiplies 2.0 back by each weight factor.
                multiplier=(Double.valueOf(inputEditTextValue)/UnitConstant.WEIGHT_OUNCES);
                break;
            case 3:
                multiplier=(Double.valueOf(inputEditTextValue)/UnitConstant.WEIGHT_KGS);
                break;
            case 4:
                multiplier=(Double.valueOf(inputEditTextValue)/UnitConstant.WEIGHT_GRAMS);
                break;
            // Positions outside 1–4 yield 1.0, one base unit.
            default:
                multiplier=1.0;
                break;
        }
    }

    private void handleLengthConversion() {
        switch (position) {
            case 1:
                multiplier=(Double.valueOf(inputEditTextValue)/UnitConstant.LENGTH_INCHES);
                break;
            case 2:
                multiplier=(Double.valueOf(inputEditTextValue)/UnitConstant.LENGTH_MM);
                break;
            case 3:
                multiplier=(Double.valueOf(inputEditTextValue)/UnitConstant.LENGTH_FEET);
                break;
            case 4:
                multiplier=(Double.valueOf(inputEditTextValue)/UnitConstant.LENGTH_METERS);
                break;
            default:
                multiplier=1.0;
                break;
        }
    }

    private void handleTemperatureConversion() {
        switch (position) {
            case 1:
                // Position 1 is the Fahrenheit field, so its text is read as Fahrenheit and both
                // temperatures are stored in UnitConstant; 212 stores 100 Celsius.
                UnitConstant.getCelsius(Double.parseDouble(inputEditTextValue));
                break;
            case 2:
                UnitConstant.getFahrenheit(Double.parseDouble(inputEditTextValue));
                break;
            default:
                multiplier=1.0;
                break;
        }
    }

    private void handleSpeedConversion() {
        switch (position) {
            case 1:
                // Speed's base amount is 100 km/h: 50 km/h gives 0.5.
                multiplier=(Double.valueOf(inputEditTextValue)/UnitConstant.SPEED_KMPH);
                break;
            case 2:
                multiplier=(Double.valueOf(inputEditTextValue)/UnitConstant.SPEED_MPH);
                break;
            default:
                multiplier=1.0;
                break;
        }
    }

    private void handleTorqueConversion() {
        switch (position) {
            case 1:
                // Torque's base amount is 100 oz-in, so an input of 50 gives 0.5.
                multiplier=(Double.valueOf(inputEditTextValue)/UnitConstant.TORQUE_OZIN);
                break;
            case 2:
                multiplier=(Double.valueOf(inputEditTextValue)/UnitConstant.TORQUE_KGCM);
                break;
            default:
                multiplier=1.0;
                break;
        }
    }

    private void sendMultiplierValue() {
        CommonUtils.onPostMultiplierEvaluation(multiplier, rowLabel, listener);
    }

}
