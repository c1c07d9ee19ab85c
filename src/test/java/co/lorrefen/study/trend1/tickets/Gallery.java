package co.lorrefen.study.trend1.tickets;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Test support: plays the platform's media store for a picture picked in the gallery. It hands out
 * content://media/external/images/media/N for a file the test wrote and answers its path (_data), as the
 * media provider does.
 */
public class Gallery extends ContentProvider {

    private final List<File> pictures = new ArrayList<>();

    Uri add(File picture) {
        pictures.add(picture);
        return Uri.parse("content://media/external/images/media/" + pictures.size());
    }

    File picture(Uri uri) {
        return pictures.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        cursor.addRow(new Object[]{picture(uri).getPath()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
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
