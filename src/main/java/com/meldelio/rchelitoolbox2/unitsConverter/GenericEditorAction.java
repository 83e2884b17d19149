/*
 * Listens for a submit on one converter field and runs a fresh PerformConversion built from that
 * field, its row label and its position in the row, so each instance serves exactly one field.
 */
package com.meldelio.rchelitoolbox2.unitsConverter;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public class GenericEditorAction implements TextView.OnEditorActionListener {

    private static final String TAG = GenericEditorAction.class.getSimpleName();
    private OnMultiplierListener listener;
    private String rowLabel;
    private int position;
    private View view;

    GenericEditorAction(OnMultiplierListener listener, View view, String rowLabel, int position) {
        this.listener = listener;
        this.view = view;
        this.rowLabel = rowLabel;
        this.position = position;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Accepts the soft keyboard's Search or Done action, or a hardware Enter key-down; Enter
        // key-up and other events fall through to false.
        if ( (actionId == EditorInfo.IME_ACTION_SEARCH) || // Search action on soft keyboard
                (actionId == EditorInfo.IME_ACTION_DONE) || // Done action on soft keyboard
                ((event != null) && // Enter key pressed
                        (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ){
            // Shift+Enter is returned unconsumed so default handling applies; a null event means
            // an IME action, which always converts.
            if (event==null || !event.isShiftPressed()) {
                new PerformConversion(listener, view, rowLabel, position).convert();
                return true;
            }
        }
        return false;
    }
}
