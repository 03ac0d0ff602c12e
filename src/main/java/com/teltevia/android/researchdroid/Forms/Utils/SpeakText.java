/*
 * Creates a text-to-speech engine kept in one static field and, once the engine reports that it
 * has started, sets it to the device's default language.
 */
package com.teltevia.android.researchdroid.Forms.Utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

public class SpeakText {

     private static TextToSpeech mTextToSpeech ;

     public static TextToSpeech instantiateTextToSpeech(Context context){
        mTextToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Any status except ERROR counts as a successful start.
                if (status != TextToSpeech.ERROR) {
                    mTextToSpeech.setLanguage(Locale.getDefault());
                }    else {
                    Log.i("ResearchDroid", "init failed");
                }
            }
        });
        // Returned at once; the language is applied only later, when onInit runs.
        return mTextToSpeech;
    }


}
