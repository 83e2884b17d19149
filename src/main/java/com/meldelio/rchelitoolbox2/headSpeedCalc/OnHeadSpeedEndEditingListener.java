package com.meldelio.rchelitoolbox2.headSpeedCalc;

/**
 * On End Editing listener for the Head Speed Calculation screen.
 */
public interface OnHeadSpeedEndEditingListener {
    /**
     * Callback that is used to return the output when editing has ended
     */
    void onHeadSpeedEndEditing(Object doneEditing, Object editTextlabel);
}
