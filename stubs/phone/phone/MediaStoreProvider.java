package phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the phone's media store (authority "media"), which Robolectric does not have.
 * Android asks it to scan a file:// camera output before the camera app gets it
 * (Intent.maybeConvertFileToContentUri, for apps that target below API 30): the scan indexes the
 * file under a content Uri, and the phone's camera writes the picture into the file that it names.
 */
public class MediaStoreProvider extends ContentProvider {

    private final List<String> files = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The scan (MediaStore.scanFile): arg is the file's path; answers its Uri as EXTRA_STREAM. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!files.contains(arg)) files.add(arg);
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM,
                Uri.parse("content://" + MediaStore.AUTHORITY + "/external/file/" + files.indexOf(arg)));
        return out;
    }

    /** The file that a Uri of this media store names (the camera app writes there). */
    File file(Uri uri) {
        return new File(files.get(Integer.parseInt(uri.getLastPathSegment())));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
