/*
 * Moves files over HttpURLConnection. uploadFile streams a file from disk into a single-part
 * multipart POST, and downloadFile streams a GET reply into the app's files directory. Both copy
 * in 4096-byte chunks, so a whole file is never held in memory. Both report failure through their
 * return value instead of throwing, and their error paths share closeQuietly.
 */
package com.teltevia.android.web2rk.NetworkCall;

import android.content.Context;
import android.util.Log;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Blocking file transfers, so both must run off the main thread.
 */
public class UploadUtils {

    /**
     * Computed once when the class loads, so every upload in the process uses the same boundary
     * string.
     */
    private static final String BOUNDARY = "----Web2rkBoundary" + System.currentTimeMillis();

    /**
     * POSTs the file at path as one multipart/form-data part named field, with fileName as its
     * file name. Returns true on a 2xx reply.
     */
    public static boolean uploadFile(String url, String path, String field, String fileName,
                                     HashMap<String, String> headers) {
        HttpURLConnection c = null;
        DataOutputStream out = null;
        FileInputStream in = null;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            // The caller's headers are applied after this, so a Content-Type among them would
            // replace the one that carries the boundary.
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            if (headers != null) {
                for (String key : headers.keySet()) {
                    c.setRequestProperty(key, headers.get(key));
                }
            }
            out = new DataOutputStream(c.getOutputStream());
            // Part layout: an opening boundary line, the part headers, an empty line, then the raw
            // file bytes.
            out.writeBytes("--" + BOUNDARY + "\r\n");
            out.writeBytes("Content-Disposition: form-data; name=\"" + field + "\"; filename=\"" + fileName + "\"\r\n");
            out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
            in = new FileInputStream(new File(path));
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            in.close();
            // The closing delimiter is the boundary followed by "--". The CRLF before it ends the
            // file data.
            out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
            out.close();
            // getResponseCode completes the request after the body is closed; a 2xx status gives
            // true and any other status gives false.
            int status = c.getResponseCode();
            Log.i("Web2rk", "Upload status: " + status);
            return status >= 200 && status < 300;
        } catch (Exception e) {
            // Any failure here (bad URL, missing file, IO error) closes whatever was opened and
            // returns false instead of propagating.
            e.printStackTrace();
            closeQuietly(in);
            closeQuietly(out);
            if (c != null) {
                c.disconnect();
            }
            return false;
        }
    }

    /**
     * GETs url into fileName in the app's files directory. Returns the saved path, or "" if the
     * reply is not 2xx or any step throws.
     */
    public static String downloadFile(String url, String fileName, HashMap<String, String> headers, Context context) {
        // The FileOutputStream below overwrites an existing file of the same name.
        File file = new File(context.getFilesDir(), fileName);
        InputStream inputStream = null;
        FileOutputStream f = null;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("GET");
            if (headers != null) {
                for (String key : headers.keySet()) {
                    c.setRequestProperty(key, headers.get(key));
                }
            }
            // HttpURLConnection throws here for statuses of 400 and up, which sends control to the
            // catch.
            inputStream = c.getInputStream();
            f = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = inputStream.read(buffer)) > 0) {
                f.write(buffer, 0, len);
            }
            f.close();
            inputStream.close();
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(f);
            closeQuietly(inputStream);
            // Removes a partly written file, so a failed download leaves nothing at the path.
            file.delete();
            return "";
        }
    }

    /**
     * Ignores null and swallows a failing close, so the catch blocks can call it on streams that
     * may never have been opened.
     */
    static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
