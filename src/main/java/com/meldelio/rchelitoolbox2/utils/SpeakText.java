package com.meldelio.rchelitoolbox2.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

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
        // Each call makes its own engine, which its callbacks below release. tts holds only the
        // most recent one, so stoptts() reaches only that one.
        final TextToSpeech[] engine = new TextToSpeech[1];
        tts = engine[0] = new TextToSpeech(context,
                new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        if (status == TextToSpeech.SUCCESS) {
                            engine[0].setLanguage(Locale.US);

                            // Releases the engine once speaking ends, without holding up the
                            // thread that delivers this callback.
                            engine[0].setOnUtteranceProgressListener(new UtteranceProgressListener() {
                                @Override
                                public void onStart(String utteranceId) {
                                }

                                @Override
                                public void onDone(String utteranceId) {
                                    engine[0].shutdown();
                                }

                                @Override
                                public void onError(String utteranceId) {
                                    engine[0].shutdown();
                                }
                            });
                            engine[0].speak(message, TextToSpeech.QUEUE_ADD, null, message);
                        } else if (engine[0] != null) {
                            // An engine that fails to start is released too. One that fails while
                            // it is being built reports before it is assigned, and holds nothing.
                            engine[0].shutdown();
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
