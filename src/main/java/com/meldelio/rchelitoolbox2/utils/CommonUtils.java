package com.meldelio.rchelitoolbox2.utils;

import com.meldelio.rchelitoolbox2.flightTimer.OnFlightTimerEndEditingListener;
import com.meldelio.rchelitoolbox2.headSpeedCalc.OnHeadSpeedEndEditingListener;
import com.meldelio.rchelitoolbox2.ircha.OnVotingCallResponse;
import com.meldelio.rchelitoolbox2.unitsConverter.OnMultiplierListener;

/**
 * Static helpers that hand a value to a listener. Each does nothing when the listener is null, so
 * callers may pass null.
 */
public class CommonUtils {

    /**
     * Passes the entered text and the view it came from on to the multiplier listener.
     */
    public static void onPostMultiplierEvaluation(Object textValue, Object viewId, OnMultiplierListener multiplierListener) {
        if (multiplierListener != null) {
            multiplierListener.getMultiplier(textValue, viewId);
        }
    }

    public static void onEndEditing(Object onEditing, OnFlightTimerEndEditingListener endEditingListener) {
        if (endEditingListener != null) {
            endEditingListener.onEndEditing(onEditing);
        }
    }

    public static void sendVotingResult(Object onEditing, OnVotingCallResponse votingCallResponse) {
        if (votingCallResponse != null){
            votingCallResponse.getVotingCallResponse(onEditing);
        }
    }

    public static void onHeadSpeedEndEditing(Object textValue, Object viewId, OnHeadSpeedEndEditingListener endEditingListener) {
        if (endEditingListener != null) {
            endEditingListener.onHeadSpeedEndEditing(textValue, viewId);
        }
    }

}
