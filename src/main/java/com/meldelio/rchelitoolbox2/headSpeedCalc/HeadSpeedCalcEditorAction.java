package com.meldelio.rchelitoolbox2.headSpeedCalc;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.meldelio.rchelitoolbox2.utils.CommonUtils;

/**
 * Provides a common onEditorActionListener that can be used multiple times for the editText
 * fields on the Head Speed Calculator Manual Fragment class.
 */
public class HeadSpeedCalcEditorAction implements TextView.OnEditorActionListener {
    private static final String TAG = HeadSpeedCalcEditorAction.class.getSimpleName();

    private String editTextlabel;
    private OnHeadSpeedEndEditingListener listener;

    public HeadSpeedCalcEditorAction(OnHeadSpeedEndEditingListener listener, String editTextlabel) {
        this.listener = listener;
        this.editTextlabel = editTextlabel;
    }

    /**
     * Search, Done, or a hardware Enter key-down ends editing. Shift+Enter is left unhandled, so
     * the view's default handling applies. Returning true consumes the action.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_DONE
                || (event != null  && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

            // Soft-keyboard actions can arrive with a null event, so null counts as a plain finish
            // rather than being dereferenced.
            if (event == null || !event.isShiftPressed()) {
                // the user is done typing.
                CommonUtils.onHeadSpeedEndEditing(true, editTextlabel, listener);
                handled = true;
            }
        }
        return handled;
    }
}
