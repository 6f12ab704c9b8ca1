/*
 * Resolves a Uri to a filesystem path by trying cases in order. File uris give their own path.
 * Document uris from external storage or the media store are mapped through their document id.
 * Other content uris are asked for their DATA column, and anything else yields null. The
 * media-store and content cases share queryData, which reads the first row of a one-column query
 * and always closes the cursor.
 */
package com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns the uri that the camera or a picker returns into a file path, or null when it has none.
 */
public class PathUtils {

    public static String getPath(Context context, Uri uri) {
        // Checked first, so a plain file uri never reaches the content resolver.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // A document id is "type:rest": "primary:DCIM/a.jpg" on external storage,
            // "image:42" in the media store.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Only the part after the colon is used: "primary:DCIM/a.jpg" yields the external
                // storage root followed by "/DCIM/a.jpg".
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // The row is looked up by _ID in the external files table, so "image:42" selects
                // _id 42.
                return queryData(context, MediaStore.Files.getContentUri("external"),
                        MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
            }
            // Document uris from any other provider give no path here.
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // No selection is passed, because the uri itself names the row.
            return queryData(context, uri, null, null);
        }
        return null;
    }

    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, args, null);
        // A null cursor from the resolver is passed on as a null path.
        if (cursor == null) {
            return null;
        }
        try {
            // An empty result gives null, and a provider without the DATA column makes
            // getColumnIndexOrThrow throw; the finally block closes the cursor in every case.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)) : null;
        } finally {
            cursor.close();
        }
    }
}
