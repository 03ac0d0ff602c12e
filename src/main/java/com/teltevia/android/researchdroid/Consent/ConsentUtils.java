/*
 * Writes a string to a private file in the app's internal storage, replacing any earlier content
 * under that file name; failures are printed and not reported to the caller.
 */
package com.teltevia.android.researchdroid.Consent;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class ConsentUtils {

    public static void writeFileToStorage(Context context, String data, String fileName) {

        try {
            FileOutputStream fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            // Uses the platform default charset, and closing the writer flushes the text and
            // closes the file stream.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
            outputStreamWriter.write(data);
            outputStreamWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
