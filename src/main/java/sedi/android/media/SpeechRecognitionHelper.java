/*
 * Launches the system speech recognizer for a single free-form result in the device language.
 */
package sedi.android.media;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.speech.RecognizerIntent;

import java.util.Locale;

import sedi.android.ui.ToastHelper;

/** Starts voice input; the recognized text comes back in the activity's onActivityResult with REQUEST_CODE. */
public class SpeechRecognitionHelper {
    /**
     * onActivityResult must match this code to tell the recognizer's reply apart from other
     * results.
     */
    public static final int REQUEST_CODE = 1;

    public static void run(Activity activity) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Uses the default locale's BCP 47 tag, so recognition follows the device language.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            ToastHelper.showLong("Speech recognition is not available on this device");
        }
    }
}
