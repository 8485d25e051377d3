/*
 * Turns an image Uri into a readable file path in up to three steps: the file Uri's own path, then
 * the media store's DATA column, then a byte copy of the content stream into the app's cache
 * folder. copy is the shared stream-to-file routine, and ImageUrlBuilder also uses it for assets.
 * Failures are logged and end in null or false rather than exceptions.
 */
package com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked or captured image Uri into a file path.
 */
public class UriUtils {

    /**
     * file: Uris give their path; content: Uris the media store's DATA column, or, when the
     * provider has none, a copy of the stream in the cache folder. Null when nothing can be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Any other scheme, such as http, gives null without asking the resolver.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column >= 0) {
                    String path = cursor.getString(column);
                    // The column may name a file that no longer exists, so the path is only
                    // returned when it is an existing file; otherwise the stream copy is tried.
                    if (path != null && new File(path).isFile()) {
                        return path;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            // The cursor is closed on every path, including the early return with a path.
            if (cursor != null) {
                cursor.close();
            }
        }
        // Also reached when the query threw or gave no row.
        return copyToCache(context, uri);
    }

    private static String copyToCache(Context context, Uri uri) {
        // The time stamp gives each pick its own file, so an earlier copy is not overwritten; the
        // .jpg ending is fixed whatever the content is.
        File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try {
            // openInputStream can throw, for example FileNotFoundException, and the catch below
            // handles that; a null stream makes copy return false.
            return copy(context.getContentResolver().openInputStream(uri), file) ? file.getAbsolutePath() : null;
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }

    /**
     * Copies the stream into the file and closes it. False when there was nothing to read or the
     * copy failed.
     */
    public static boolean copy(InputStream stream, File file) {
        if (stream == null) {
            return false;
        }
        try {
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 only at the end of the stream, and each chunk writes exactly the
            // bytes read, so the last partial buffer is not padded.
            while ((read = stream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            out.close();
            stream.close();
            return true;
        } catch (Exception e) {
            LogUtils.logException(e);
            return false;
        }
    }
}
