package com.meldelio.rchelitoolbox2.flightTimer;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.meldelio.rchelitoolbox2.utils.CommonUtils;

/**
 * Provides a common onEditorActionListener for the editText fields of the Flight Timer screen.
 */
public class FlightTimerEditorAction implements TextView.OnEditorActionListener {
    private static final String TAG = FlightTimerEditorAction.class.getSimpleName();

    private OnFlightTimerEndEditingListener listener;

    public FlightTimerEditorAction(OnFlightTimerEndEditingListener listener) {
        this.listener = listener;
    }

    /**
     * Search, Done, or a hardware Enter key-down ends editing, as in HeadSpeedCalcEditorAction.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

            if (event == null || !event.isShiftPressed()) {
                // the user is done typing.
                CommonUtils.onEndEditing(true, listener);
                handled = true;
            }
        }
        return handled;
    }
}
