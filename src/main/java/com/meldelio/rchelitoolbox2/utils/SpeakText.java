package com.meldelio.rchelitoolbox2.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * Speaks a message in US English, using a new TextToSpeech engine for each call.
 */
public class SpeakText {

    private Context context;
    private TextToSpeech tts;

    public SpeakText(Context context) {
        this.context = context;
    }

    //---initialise TTS---
    public void speak(final String message) {
        // Each call replaces the engine held in tts, so stoptts() only reaches the most recent
        // one.
        tts = new TextToSpeech(context,
                new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        if (status == TextToSpeech.SUCCESS) {
                            tts.setLanguage(Locale.US);

                            tts.speak(message, TextToSpeech.QUEUE_ADD, null);

                            // Waits until speaking ends before stopping and releasing the engine.
                            while (tts.isSpeaking()) {

                            }
                            tts.stop();
                            tts.shutdown();
                        }
                    }
                });
    }

    //---stop any further speech, if there are any---
    public void stoptts() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }
}
