/*
 * Callback fired when editing of a timer field is finished.
 */
package com.meldelio.rchelitoolbox2.flightTimer;

public interface OnFlightTimerEndEditingListener {
    public void onEndEditing(Object doneEditing);
}
