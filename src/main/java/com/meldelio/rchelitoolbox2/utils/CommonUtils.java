/*
 * Static helpers that forward values to callback interfaces, each calling its listener only when
 * that listener is non-null, so a caller can raise an event whether or not anyone registered for
 * it.
 */
package com.meldelio.rchelitoolbox2.utils;

import com.meldelio.rchelitoolbox2.flightTimer.OnFlightTimerEndEditingListener;
import com.meldelio.rchelitoolbox2.headSpeedCalc.OnHeadSpeedEndEditingListener;
import com.meldelio.rchelitoolbox2.ircha.OnVotingCallResponse;
import com.meldelio.rchelitoolbox2.unitsConverter.OnMultiplierListener;

public class CommonUtils {

    /**
     * Passes the multiplier and its row label on to the multiplier listener.
     */
    public static void onPostMultiplierEvaluation(Object multiplier, Object rowLabel, OnMultiplierListener multiplierListener) {
        if (multiplierListener != null) {
            multiplierListener.getMultiplier(multiplier, rowLabel);
        }
    }

    /**
     * Hands the finished edit to the flight-timer listener; with a null listener the value is
     * dropped and nothing is thrown.
     */
    public static void onEndEditing(Object doneEditing, OnFlightTimerEndEditingListener endEditingListener) {
        if (endEditingListener != null) {
            endEditingListener.onEndEditing(doneEditing);
        }
    }

    public static void sendVotingResult(Object result, OnVotingCallResponse votingCallResponse) {
        if (votingCallResponse != null){
            votingCallResponse.getVotingCallResponse(result);
        }
    }

    /**
     * Forwards both the value and its field label, so one listener can tell which field finished
     * editing.
     */
    public static void onHeadSpeedEndEditing(Object doneEditing, Object editTextlabel, OnHeadSpeedEndEditingListener endEditingListener) {
        if (endEditingListener != null) {
            endEditingListener.onHeadSpeedEndEditing(doneEditing, editTextlabel);
        }
    }

}
