package com.meldelio.rchelitoolbox2.ircha;

/**
 *
 * Gets the response from the API call and provides that back to the handling activity
 */
public interface OnVotingCallResponse {
    /**
     * Got the API response, passing it through
     * @param result  The response from the API, or the error message
     */
    void getVotingCallResponse(Object result);
}
