/*
 * Maps a double range onto an Android SeekBar, whose progress is an int from 0 to max. A value v
 * is stored as progress (int)(v × multiplier − min × multiplier) and read back as progress /
 * multiplier + min, so the multiplier sets the step size. Example: min 3.5, max 4.5 and multiplier
 * 100 give max 100; setValue(4.2) sets progress 70, and getValue returns 70 / 100 + 3.5 = 4.2.
 */
package com.meldelio.rchelitoolbox2.headSpeedCalc;

import android.widget.SeekBar;

/**
 * This class provides an 'iOS' friendly seekbar that uses float or double for the seekbar
 *
 */
public class iOSseekBar {

    private SeekBar internalSeekbar;
    private double multiplier = 1;

    public iOSseekBar(SeekBar seekbarSent, double sentMin, double sentMax, double sentVal, double sentMultiplier){

        if(sentVal > sentMax){
            sentVal = sentMax;
        }
        internalSeekbar = seekbarSent;
        multiplier = sentMultiplier;
        minimumValue = sentMin;
        maximumValue = sentMax;
        value=sentVal;
        // Max starts at 0; setMaximumValue then sets the real max and progress through
        // updateScales.
        internalSeekbar.setMax((int)scaled(0));
        setMaximumValue(sentMax);
        setValue((sentVal>sentMax)?sentMax:value);
    }

    private double maximumValue;

    public double getMaximumValue() {
        return maximumValue;
    }

    public void setMaximumValue(double sentMax) {
        maximumValue = sentMax;
        updateScales();
    }

    private double minimumValue;

    public double getMinimumValue() {
        return minimumValue;
    }

    public void setMinimumValue(double sentMin) {
        minimumValue = sentMin;
        updateScales();
    }

    private double value;

    public double getValue() {
        // Reads the bar's progress, so drags by the user show up, and caches the result in value.
        value = deScaled(internalSeekbar.getProgress())+minimumValue;
        return value;
    }

    public void setValue(double sentValue) {
        value = sentValue;
        if(value > maximumValue)
        {
            value = maximumValue;
        }
        if(value < minimumValue)
        {
            value = minimumValue;
        }
        internalSeekbar.setProgress((int)(scaled(value)-scaled(minimumValue)));
        internalSeekbar.refreshDrawableState();
    }

    public void setMultiplier(double sentMultiplier){
        // Only stores the factor; the bar's max and progress use it the next time updateScales or
        // setValue runs.
        multiplier = sentMultiplier;
    }

    public double getMultiplier(){
        return multiplier;
    }

    public void refresh(){internalSeekbar.refreshDrawableState();}

    private double scaled(double toBeScaled){
        return (toBeScaled * multiplier);
    }

    private double deScaled(double toBeDescaled){

        return (toBeDescaled / multiplier);

    }

    private void updateScales(){
        internalSeekbar.setMax((int)(scaled(maximumValue)-scaled(minimumValue)));
        internalSeekbar.setProgress((int)(scaled(value)-scaled(minimumValue)));
        internalSeekbar.refreshDrawableState();
    }

    public SeekBar getThisSeekbar() {
        return internalSeekbar;
    }
}
