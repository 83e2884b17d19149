package com.meldelio.rchelitoolbox2.ircha;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.meldelio.rchelitoolbox2.utils.CommonUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * Handles getting an API response from the webserver
 *
 */
public class VotingCallAPI {

    private static final String TAG = VotingCallAPI.class.getSimpleName();
    private Context context;
    private String url;
    private OnVotingCallResponse listener;
    private static RequestQueue queue;

    /**
     * Takes the URL and provides the Volley RequestQueue
     *
     * @param context   Activity context
     * @param url       The web API that is going to be called
     * @param listener  OnVotingCallResponse listener
     */
    public VotingCallAPI(Context context, String url, OnVotingCallResponse listener) {
        // The first instance builds and starts the RequestQueue that every later one shares. It
        // holds the application context, so no activity is kept.
        this.context = context;
        this.url = url;
        this.listener = listener;

        //setup the Volley RequestQueue
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    /**
     * Do a standard get with the queue and the URL
     * The JSON response is returned to the listener and then forwarded
     * to the running activity
     */
    public void get() {

        //Setup the API call
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Success and failure share one callback. Here the listener can tell them
                        // apart only by type: a JSONObject on success, a String on error.
                        CommonUtils.sendVotingResult(response, listener);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // getLocalizedMessage can be null, so the listener may receive null on
                        // failure.
                        CommonUtils.sendVotingResult(error.getLocalizedMessage(), listener);
                    }
                }
        );

        // Volley runs the request off the main thread and delivers both callbacks on the main
        // thread, so the listener may update views.
        queue.add(getRequest);
    }

    /**
     * Do a standard post with the queue and the URL
     * The response is returned to the listener and then forwarded
     * to the running activity
     * @param votingHashMap passed parameters to the API which needs to match
     *                      the needed records at the backend
     */
    public void post(final Map<String, String> votingHashMap) {

        //Setup the API call
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // For POST, success and error both arrive as Strings, so the listener
                        // cannot tell them apart by type.
                        CommonUtils.sendVotingResult(response, listener);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CommonUtils.sendVotingResult(error.getLocalizedMessage(), listener);
                    }
                }
        ) {
            // Volley sends these pairs form-encoded as the POST body. The map is read when Volley
            // builds the body, not when post() is called, so later changes to it are sent.
            @Override
            protected Map<String, String> getParams()
            {
                return votingHashMap;
            }
        };

        queue.add(postRequest);
    }
}
