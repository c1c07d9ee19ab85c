package co.lorrefen.study.trend1.tickets;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Test support: plays a document provider (a cloud drive, say) for a picture picked through the
 * system picker. It hands out content://documents/document/N and answers the picture's name and
 * content, but no path (_data).
 */
public class Documents extends Gallery {

    @Override
    Uri add(File picture) {
        return Uri.parse("content://documents/document/" + super.add(picture).getLastPathSegment());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
        cursor.addRow(new Object[]{picture(uri).getName()});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(picture(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }
}
