/*
 * Turns a URI into a filesystem path. Document URIs are dispatched by provider authority, other
 * content URIs are queried for their data column, and file URIs give their path directly. Any
 * route that cannot resolve returns null, and getDataColumn turns query failures into null as
 * well.
 */
package com.teltevia.android.researchdroid.Forms.Utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns the URI a camera, gallery or document picker hands back into a file path.
 */
public class FilePath {

    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // Document ids have the form "type:id". For example, "image:42" splits into "image"
            // and "42", and "primary:DCIM/a.jpg" gives the volume and the relative path.
            String[] split = docId.split(":");
            switch (uri.getAuthority()) {
                case "com.android.externalstorage.documents":
                    // Only the primary volume is mapped, to the external storage directory plus
                    // the relative path; ids on any other volume give null.
                    if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                    return null;
                case "com.android.providers.downloads.documents":
                    // A "raw:" id already holds a path. substring(4) drops the four-character
                    // prefix, so "raw:/storage/x.pdf" gives "/storage/x.pdf".
                    if (docId.startsWith("raw:")) {
                        return docId.substring(4);
                    }
                    Uri downloadUri;
                    try {
                        downloadUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    } catch (NumberFormatException e) {
                        downloadUri = uri;
                    }
                    return getDataColumn(context, downloadUri, null, null);
                case "com.android.providers.media.documents":
                    // A media type other than image, video or audio leaves this null, and
                    // getDataColumn then returns null.
                    Uri contentUri = null;
                    if ("image".equals(split[0])) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(split[0])) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(split[0])) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    // Binds the numeric part of the document id to the _id selection, so the query
                    // matches only that row.
                    return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                default:
                    return null;
            }
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        if (uri == null) {
            return null;
        }
        String column = MediaStore.MediaColumns.DATA;
        // try-with-resources closes the cursor, and only the first row is read. A failing query,
        // such as a missing column reported by getColumnIndexOrThrow, is caught below and gives
        // null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }
}
