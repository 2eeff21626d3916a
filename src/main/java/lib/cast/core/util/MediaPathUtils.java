package lib.cast.core.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import lib.sdk.base.util.Logger;

/**
 * Turns a picked media Uri into the file path behind it.
 */
public class MediaPathUtils {
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_AUDIO = 3;

    private MediaPathUtils() {
    }

    /**
     * A file Uri's own path; for a media document (id "video:12") the row of the MediaStore table
     * of that type; for other content Uris their own data column. Null when no path is known.
     */
    public static String getPath(Context context, Uri uri, int type) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        Uri table = uri;
        String selection = null;
        String[] args = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String id = DocumentsContract.getDocumentId(uri);
            if (id.startsWith("raw:")) return id.substring(4);
            if (type == TYPE_VIDEO) {
                table = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if (type == TYPE_AUDIO) {
                table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else {
                table = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }
            selection = MediaStore.MediaColumns._ID + "=?";
            args = new String[]{id.substring(id.indexOf(':') + 1)};
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(table, new String[]{MediaStore.MediaColumns.DATA}, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (RuntimeException e) {
            Logger.debug("no path for " + uri + ": " + e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }
}
