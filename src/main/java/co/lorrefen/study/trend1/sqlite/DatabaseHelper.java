/*
 * Keeps per-user records of downloaded videos and PDFs in a local SQLite database, with two tables
 * that share the same eight columns. Each operation opens the database through SQLiteOpenHelper,
 * which runs onCreate on first open and onUpgrade when the stored schema version is lower.
 * Inserts, lookups and listings are limited to the user id that AppManager reports at call time,
 * so rows saved under one user are not returned to another. Flag updates match on the download id
 * alone, and removals match on the video id alone, across all users.
 */
package co.lorrefen.study.trend1.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import co.lorrefen.study.trend1.sqlite.model.PDFModel;
import co.lorrefen.study.trend1.sqlite.model.VideoModel;
import co.lorrefen.study.trend1.util.AppManager;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
    //-----------------------------------SQL Version----------------------------------------
    private static final String TAG = "SQLite";
    /**
     * Raising this number makes onUpgrade run on devices that hold an older version, and onUpgrade
     * drops both tables and every saved row.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "study_db";
    /**
     * Kept so each query can build an AppManager and read the current user id at the moment of the
     * call.
     */
    private Context context;

    //--------------------------------Fields on Table---------------------------------------
    private static final String VIDEO_TABLE_NAME = "video_master";
    /**
     * The PDF table reuses the video column names, so a PDF row stores its own id and title in
     * videoId and videoTitle.
     */
    private static final String PDF_TABLE_NAME = "pdf_master";

    /**
     * Declared INTEGER PRIMARY KEY, so this column aliases the SQLite rowid. An insert that gives
     * no id gets one assigned, usually one more than the largest existing id; with rows 1 and 2
     * present, the next insert gets 3.
     */
    private static final String ID = "id";
    private static final String VIDEO_TITLE = "videoTitle";
    private static final String VIDEO_ID = "videoId";
    private static final String IMAGE_URL = "imageURL";
    private static final String DOWNLOAD_ID = "downloadId";
    /**
     * Both state columns are INTEGER. The update methods write the string "1", which integer
     * affinity stores as the number 1, and the getString reads give back "1".
     */
    private static final String DOWNLOADING_STATE = "downloading_state";
    private static final String USER_ID = "userId";

	//-------------- Encryption Related Code ---------------------
	private static final String ENCRYPTION_STATE = "encryption_state";
    //--------------------------------  End---------------------------------------------------


    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The schema has no unique constraint on videoId or downloadId, so duplicate prevention
        // rests only on the lookup done in addVideo and addPdf.
        String CREATE_TABLE_VIDEO = "CREATE TABLE " + VIDEO_TABLE_NAME
                + " (" + ID + " INTEGER PRIMARY KEY," + VIDEO_TITLE + " TEXT,"
                + VIDEO_ID + " TEXT," + IMAGE_URL + " TEXT,"
                + DOWNLOAD_ID + " TEXT," + USER_ID + " TEXT,"
                + DOWNLOADING_STATE + " INTEGER," + ENCRYPTION_STATE + " INTEGER" + ")";
        sqLiteDatabase.execSQL(CREATE_TABLE_VIDEO);

        // The same variable is reused to build the PDF table statement.
        CREATE_TABLE_VIDEO = "CREATE TABLE " + PDF_TABLE_NAME
                + " (" + ID + " INTEGER PRIMARY KEY," + VIDEO_TITLE + " TEXT,"
                + VIDEO_ID + " TEXT," + IMAGE_URL + " TEXT,"
                + DOWNLOAD_ID + " TEXT," + USER_ID + " TEXT,"
                + DOWNLOADING_STATE + " INTEGER," + ENCRYPTION_STATE + " INTEGER" + ")";
        sqLiteDatabase.execSQL(CREATE_TABLE_VIDEO);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // The old and new version numbers are ignored; every upgrade discards both tables with
        // their data, then onCreate rebuilds them empty.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + VIDEO_TABLE_NAME);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + PDF_TABLE_NAME);
        onCreate(sqLiteDatabase);
    }

    //-----------------------------Operations on Videos Table--------------------------------------
    public long addVideo(VideoModel videoDto) {
        long id = 0;
        // Inserts only when the current user has no row with this video id; otherwise nothing is
        // written and 0 is returned. getVideoDetails closes the database, so getWritableDatabase
        // below opens it again.
        if (getVideoDetails(videoDto.getVideoId()) == null) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put(VIDEO_TITLE, videoDto.getVideoTitle());
                values.put(VIDEO_ID, videoDto.getVideoId());
                values.put(IMAGE_URL, videoDto.getImageURL());
                values.put(DOWNLOAD_ID, videoDto.getDownloadId());
                values.put(USER_ID, videoDto.getUserId());
                values.put(DOWNLOADING_STATE, videoDto.getDownloadingState());
				values.put(ENCRYPTION_STATE, videoDto.getEncryptionState());
                // insert returns the new row id, or -1 when SQLite reports a failure without
                // throwing.
                id = db.insert(VIDEO_TABLE_NAME, null, values);
                // Marks the transaction for commit. If an exception is thrown before this point,
                // endTransaction rolls back and the method returns 0.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
        return id;
    }

    public List<VideoModel> getAllVideos() {
        List<VideoModel> itemList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Lists only the current user's rows, in ascending id, which is insertion order for
        // assigned rowids.
        String selectQuery = "SELECT * FROM " + VIDEO_TABLE_NAME + " where " + USER_ID + "=? order by " + ID + " asc";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{new AppManager(context).getUserId()});
        // moveToFirst is false when no rows match, so the loop is skipped and an empty list is
        // returned.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                VideoModel videoDto = new VideoModel();
                videoDto.setId(cursor.getInt(cursor.getColumnIndex(ID)));
                videoDto.setVideoTitle(cursor.getString(cursor.getColumnIndex(VIDEO_TITLE)));
                videoDto.setVideoId(cursor.getString(cursor.getColumnIndex(VIDEO_ID)));
                videoDto.setImageURL(cursor.getString(cursor.getColumnIndex(IMAGE_URL)));
                videoDto.setDownloadId(cursor.getString(cursor.getColumnIndex(DOWNLOAD_ID)));
                videoDto.setUserId(cursor.getString(cursor.getColumnIndex(USER_ID)));
                // An INTEGER value read as text, so a stored 1 comes back as "1" and a NULL column
                // comes back as null.
                videoDto.setDownloadingState(cursor.getString(cursor.getColumnIndex(DOWNLOADING_STATE)));
				videoDto.setEncryptionState(cursor.getString(cursor.getColumnIndex(ENCRYPTION_STATE)));
                itemList.add(videoDto);
            } while (cursor.moveToNext());
        }
        // Only the cursor is closed here; the database stays open, while the single-row lookups
        // below close it.
        cursor.close();
        return itemList;
    }

    public VideoModel getVideoDetails(String videoId) {
        VideoModel videoDto = null;
        SQLiteDatabase db = this.getWritableDatabase();
        // Both the video id and the current user must match. If several rows match, only the first
        // one read is used.
        String selection = VIDEO_ID + "=? and " + USER_ID + "=?";
        String[] selectionArgs = {videoId,new AppManager(context).getUserId()};
        Cursor cursor = db.query(VIDEO_TABLE_NAME, null, selection, selectionArgs, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            videoDto = new VideoModel();
            videoDto.setId(cursor.getInt(cursor.getColumnIndex(ID)));
            videoDto.setVideoTitle(cursor.getString(cursor.getColumnIndex(VIDEO_TITLE)));
            videoDto.setVideoId(cursor.getString(cursor.getColumnIndex(VIDEO_ID)));
            videoDto.setImageURL(cursor.getString(cursor.getColumnIndex(IMAGE_URL)));
            videoDto.setDownloadId(cursor.getString(cursor.getColumnIndex(DOWNLOAD_ID)));
            // userId is not copied into the model here, unlike in getAllVideos.
            videoDto.setDownloadingState(cursor.getString(cursor.getColumnIndex(DOWNLOADING_STATE)));
			videoDto.setEncryptionState(cursor.getString(cursor.getColumnIndex(ENCRYPTION_STATE)));
        }
        cursor.close();
        // Closes the helper's database. The next getWritableDatabase call on this helper opens it
        // again.
        db.close();
        return videoDto;
    }

    /**
     * Same lookup as getVideoDetails, but keyed by download id and the current user. Returns null
     * when no row matches.
     */
    public VideoModel getVideoDetailByDownloadId(String downloadId) {
        VideoModel videoDto = null;
        SQLiteDatabase db = this.getWritableDatabase();
        String selection = DOWNLOAD_ID + "=? and " + USER_ID + "=?";
        String[] selectionArgs = {downloadId,new AppManager(context).getUserId()};
        Cursor cursor = db.query(VIDEO_TABLE_NAME, null, selection, selectionArgs, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            videoDto = new VideoModel();
            videoDto.setId(cursor.getInt(cursor.getColumnIndex(ID)));
            videoDto.setVideoTitle(cursor.getString(cursor.getColumnIndex(VIDEO_TITLE)));
            videoDto.setVideoId(cursor.getString(cursor.getColumnIndex(VIDEO_ID)));
            videoDto.setImageURL(cursor.getString(cursor.getColumnIndex(IMAGE_URL)));
            videoDto.setDownloadId(cursor.getString(cursor.getColumnIndex(DOWNLOAD_ID)));
            videoDto.setDownloadingState(cursor.getString(cursor.getColumnIndex(DOWNLOADING_STATE)));
			videoDto.setEncryptionState(cursor.getString(cursor.getColumnIndex(ENCRYPTION_STATE)));
        }
        cursor.close();
        db.close();
        return videoDto;
    }

    /**
     * Sets downloading_state to 1 on every row with this download id, in any user's records.
     * Returns the number of rows changed, which is 0 when none match.
     */
    public int updateVideoDownloadingState(String downloadId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DOWNLOADING_STATE, "1");
        // String.valueOf of a null String yields the text "null", which is then matched literally
        // as the download id.
        return db.update(VIDEO_TABLE_NAME, values, "downloadId = ?", new String[]{String.valueOf(downloadId)});
    }
	
	/**
	 * Same pattern for the encryption flag, set independently of the downloading flag. No method
	 * here sets either flag back to 0.
	 */
	public int updateVideoEncryptionState(String downloadId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ENCRYPTION_STATE, "1");
        return db.update(VIDEO_TABLE_NAME, values, "downloadId = ?", new String[]{String.valueOf(downloadId)});
    }

    /**
     * Deletes every row with this video id, whatever user saved it, and returns how many rows were
     * removed.
     */
    public int removeVideo(String videoId) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(VIDEO_TABLE_NAME, "videoId = ?", new String[]{String.valueOf(videoId)});
    }

    /**
     * Empties the whole video table for all users, then closes the database.
     */
    public void clearVideoData() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(VIDEO_TABLE_NAME, null, null);
        db.close();
    }

    //-----------------------------Operations on PDF Table----------------------------------------------
    public long addPdf(PDFModel pdfDto) {
        long id = 0;
        // Mirrors addVideo: the row is inserted only when getPdfDetails finds none for this id
        // under the current user. Otherwise it returns 0, or 0 again after a caught exception.
        if (getPdfDetails(pdfDto.getVideoId()) == null) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put(VIDEO_TITLE, pdfDto.getVideoTitle());
                values.put(VIDEO_ID, pdfDto.getVideoId());
                values.put(IMAGE_URL, pdfDto.getImageURL());
                values.put(DOWNLOAD_ID, pdfDto.getDownloadId());
                values.put(USER_ID, pdfDto.getUserId());
                values.put(DOWNLOADING_STATE, pdfDto.getDownloadingState());
				values.put(ENCRYPTION_STATE, pdfDto.getEncryptionState());
                // Returns the new row id, or -1 on an insert failure, as in addVideo.
                id = db.insert(PDF_TABLE_NAME, null, values);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
        return id;
    }

    public List<PDFModel> getAllPdfs() {
        List<PDFModel> itemList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // The current user's PDF rows in ascending id order; returns an empty list when none
        // match.
        String selectQuery = "SELECT * FROM " + PDF_TABLE_NAME + " where " + USER_ID + "=? order by " + ID + " asc";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{new AppManager(context).getUserId()});
        if (cursor != null && cursor.moveToFirst()) {
            do {
                PDFModel pdfDto = new PDFModel();
                pdfDto.setId(cursor.getInt(cursor.getColumnIndex(ID)));
                pdfDto.setVideoTitle(cursor.getString(cursor.getColumnIndex(VIDEO_TITLE)));
                pdfDto.setVideoId(cursor.getString(cursor.getColumnIndex(VIDEO_ID)));
                pdfDto.setImageURL(cursor.getString(cursor.getColumnIndex(IMAGE_URL)));
                pdfDto.setDownloadId(cursor.getString(cursor.getColumnIndex(DOWNLOAD_ID)));
                pdfDto.setUserId(cursor.getString(cursor.getColumnIndex(USER_ID)));
                pdfDto.setDownloadingState(cursor.getString(cursor.getColumnIndex(DOWNLOADING_STATE)));
				pdfDto.setEncryptionState(cursor.getString(cursor.getColumnIndex(ENCRYPTION_STATE)));
                itemList.add(pdfDto);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return itemList;
    }

    /**
     * First PDF row that matches both the id and the current user, or null. userId is not filled
     * into the model.
     */
    public PDFModel getPdfDetails(String videoId) {
        PDFModel pdfDto = null;
        SQLiteDatabase db = this.getWritableDatabase();
        String selection = VIDEO_ID + "=? and " + USER_ID + "=?";
        String[] selectionArgs = {videoId,new AppManager(context).getUserId()};
        Cursor cursor = db.query(PDF_TABLE_NAME, null, selection, selectionArgs, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            pdfDto = new PDFModel();
            pdfDto.setId(cursor.getInt(cursor.getColumnIndex(ID)));
            pdfDto.setVideoTitle(cursor.getString(cursor.getColumnIndex(VIDEO_TITLE)));
            pdfDto.setVideoId(cursor.getString(cursor.getColumnIndex(VIDEO_ID)));
            pdfDto.setImageURL(cursor.getString(cursor.getColumnIndex(IMAGE_URL)));
            pdfDto.setDownloadId(cursor.getString(cursor.getColumnIndex(DOWNLOAD_ID)));
            pdfDto.setDownloadingState(cursor.getString(cursor.getColumnIndex(DOWNLOADING_STATE)));
			pdfDto.setEncryptionState(cursor.getString(cursor.getColumnIndex(ENCRYPTION_STATE)));
        }
        cursor.close();
        db.close();
        return pdfDto;
    }

    /**
     * PDF lookup keyed by download id and the current user; returns null when nothing matches.
     */
    public PDFModel getPdfDetailByDownloadId(String downloadId) {
        PDFModel pdfDto = null;
        SQLiteDatabase db = this.getWritableDatabase();
        String selection = DOWNLOAD_ID + "=? and " + USER_ID + "=?";
        String[] selectionArgs = {downloadId,new AppManager(context).getUserId()};
        Cursor cursor = db.query(PDF_TABLE_NAME, null, selection, selectionArgs, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            pdfDto = new PDFModel();
            pdfDto.setId(cursor.getInt(cursor.getColumnIndex(ID)));
            pdfDto.setVideoTitle(cursor.getString(cursor.getColumnIndex(VIDEO_TITLE)));
            pdfDto.setVideoId(cursor.getString(cursor.getColumnIndex(VIDEO_ID)));
            pdfDto.setImageURL(cursor.getString(cursor.getColumnIndex(IMAGE_URL)));
            pdfDto.setDownloadId(cursor.getString(cursor.getColumnIndex(DOWNLOAD_ID)));
            pdfDto.setDownloadingState(cursor.getString(cursor.getColumnIndex(DOWNLOADING_STATE)));
			pdfDto.setEncryptionState(cursor.getString(cursor.getColumnIndex(ENCRYPTION_STATE)));
        }
        cursor.close();
        db.close();
        return pdfDto;
    }

    /**
     * Sets the downloading flag on PDF rows with this download id for any user, and returns the
     * number of rows changed.
     */
    public int updatePdfDownloadingState(String downloadId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DOWNLOADING_STATE, "1");
        return db.update(PDF_TABLE_NAME, values, "downloadId = ?", new String[]{String.valueOf(downloadId)});
    }
	
	/**
	 * Sets the encryption flag on matching PDF rows for any user, and returns the number of rows
	 * changed.
	 */
	public int updatePdfEncryptionState(String downloadId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ENCRYPTION_STATE, "1");
        return db.update(PDF_TABLE_NAME, values, "downloadId = ?", new String[]{String.valueOf(downloadId)});
    }

    /**
     * Deletes PDF rows by id for all users, and returns the number removed.
     */
    public int removePdf(String videoId) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(PDF_TABLE_NAME, "videoId = ?", new String[]{String.valueOf(videoId)});
    }

    /**
     * Removes every PDF row for all users, then closes the database.
     */
    public void clearPdfData() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(PDF_TABLE_NAME, null, null);
        db.close();
    }
}
