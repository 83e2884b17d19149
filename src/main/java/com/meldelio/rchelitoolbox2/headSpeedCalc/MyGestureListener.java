package com.meldelio.rchelitoolbox2.headSpeedCalc;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.meldelio.rchelitoolbox2.utils.CommonUtils;

/**
 * Reports a confirmed single tap on the Head Speed Calculator screen to its listener, which then
 * refreshes the readouts.
 */
public class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

    private OnHeadSpeedEndEditingListener listener;

    public MyGestureListener(OnHeadSpeedEndEditingListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // The detector only sees the rest of the gesture when the down event is consumed.
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        CommonUtils.onHeadSpeedEndEditing(true, Constant.SINGLE_TAP_CONFIRMED, listener);
        return true;
    }
}
