/*
 * Stores mock test results in one SQLite table, EXAMS, with one row per Exam. add inserts a row
 * and returns its id; selectAll and getExam read rows back by column position; updateExam
 * overwrites the result fields of an existing row; the delete methods clear rows. The column order
 * written in onCreate is therefore a contract with the readers: indexes 0 to 19 must match it.
 * Schema version 4 is created directly on new installs, while older databases get the two newest
 * columns through onUpgrade.
 */
package co.lorrefen.study.trend1.mcq.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import co.lorrefen.study.trend1.mcq.models.Exam;

import java.util.ArrayList;

/**
 * @Description : SQLite database for storing the mock test results and analytics offline
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Database constants
     */
    private static final String PARTIALLY_CORRECT = "PARTIALLY_CORRECT";

    private static final String QUESTION_TYPE = "QUESTION_TYPE";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on devices that still hold an older
     * version.
     */
    private static final int DB_VERSION = 4;

    public static final String EXAM_ID = "EXAM_ID";
    public static final String EXAM_TITLE = "EXAM_TITLE";
    public static final String DESCRIPTION = "DESCRIPTION";
    public static final String QUESTIONS = "QUESTIONS";
    public static final String OPTIONS = "OPTIONS";
    public static final String CORRECT = "CORRECT";
    public static final String WRONG = "WRONG";
    public static final String DURATION = "DURATION";
    public static final String MFC = "MFC";
    public static final String MFW = "MFW";
    public static final String MARKS_OBTAINED = "MARKS_OBTAINED";
    public static final String PERCENTAGE = "PERCENTAGE";
    public static final String ACCURACY = "ACCURACY";
    public static final String CORRECT_ANSWERS = "CORRECT_ANSWERS";
    public static final String USERS_ANSWERS = "USERS_ANSWERS";
    public static final String MARKED_FOR_REVIEW = "MARKED_FOR_REVIEW";
    public static final String TIME = "TIME";
    public static final String EXAM_STATUS = "STATUS";
    public static final String EXAM_TABLE = "EXAMS";


    /**
     * Database constructor
     */
    public DatabaseHelper(Context context)
    {
        // The database file is named exams.db; the null factory means default cursors are used.
        super(context, "exams.db", null, DB_VERSION);
    }

    /**
     * Creating database table
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {

        // Column positions here are what selectAll and getExam read by index: EXAM_ID is 0, MFC to
        // ACCURACY are 8 to 12, PARTIALLY_CORRECT is 18 and QUESTION_TYPE is 19. A column added
        // anywhere but the end would shift those reads. AUTOINCREMENT means SQLite never reuses an
        // id, even after rows are deleted.
        String table = "CREATE TABLE " + EXAM_TABLE + " (" +
                EXAM_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                EXAM_TITLE + " TEXT, " +
                DESCRIPTION + " TEXT, " +
                QUESTIONS + " INTEGER, " +
                OPTIONS + " INTEGER, " +
                CORRECT + " INTEGER, " +
                WRONG + " INTEGER, " +
                DURATION + " INTEGER, " +
                MFC + " REAL, " +
                MFW + " REAL, " +
                MARKS_OBTAINED + " REAL, " +
                PERCENTAGE + " REAL, " +
                ACCURACY + " REAL, " +
                CORRECT_ANSWERS + " TEXT, " +
                USERS_ANSWERS + " TEXT, " +
                MARKED_FOR_REVIEW + " TEXT, " +
                TIME + " TEXT, " +
                EXAM_STATUS + " TEXT, " +
                PARTIALLY_CORRECT + " INTEGER DEFAULT 0, " +
                QUESTION_TYPE + " TEXT)";

        // Runs only when the file does not yet exist, so fresh installs skip onUpgrade.
        db.execSQL(table);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both columns are appended at the end, which keeps indexes 18 and 19 valid on upgraded
        // tables. Existing rows receive 0 and 'single'. Tables made by onCreate have no default
        // for QUESTION_TYPE, but add always supplies one. Only tables from before version 4 lack
        // them; later upgrades must not add them again.
        if(oldVersion<4){
            String additems = "ALTER TABLE " + EXAM_TABLE + " ADD COLUMN "
                    + PARTIALLY_CORRECT + " INTEGER DEFAULT 0";
            db.execSQL(additems);
            String add = "ALTER TABLE " + EXAM_TABLE + " ADD COLUMN "
                    + QUESTION_TYPE + " TEXT DEFAULT 'single'";
            db.execSQL(add);
        }
    }

    /**
     * Function to add an exam to the database
     */
    public long add(Exam exam) {

        // The first open may run onCreate or onUpgrade before the insert.
        SQLiteDatabase db = this.getWritableDatabase();

        // EXAM_ID is not put, so SQLite assigns the next id.
        ContentValues values = new ContentValues();
        values.put(EXAM_TITLE, exam.getTitle());
        values.put(DESCRIPTION, exam.getDesc());

        values.put(QUESTIONS, exam.getTotalQuestion());
        values.put(OPTIONS, exam.getOptions());
        values.put(CORRECT, exam.getCorrect());
        values.put(WRONG, exam.getWrong());
        values.put(DURATION, exam.getDuration());
        values.put(MFC, exam.getMFC());
        values.put(MFW, exam.getMFW());
        values.put(MARKS_OBTAINED, exam.getMarksObtained());
        values.put(PERCENTAGE, exam.getPercentage());
        values.put(ACCURACY, exam.getAccuracy());
        values.put(CORRECT_ANSWERS, exam.getCorrectAnswers());
        values.put(USERS_ANSWERS, exam.getUsersAnswers());
        values.put(MARKED_FOR_REVIEW, exam.getMarkedForReview());
        values.put(TIME, exam.getTime());
        values.put(EXAM_STATUS, exam.getExamStatus());

        values.put(PARTIALLY_CORRECT, exam.getPartiallyCorrect());
        values.put(QUESTION_TYPE, exam.getQuestionType());
        // Returns the new row id, or -1 if the insert fails; that id is what getExam and
        // updateExam look rows up by.
        return db.insert(DatabaseHelper.EXAM_TABLE, null, values);
    }

    /**
     * Function for selecting all the records from the database
     */
    public ArrayList<Exam> selectAll()
    {
        ArrayList<Exam> exams = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        // With no ORDER BY, SQL does not fix the order of the rows returned.
        String sql = "SELECT * FROM " + EXAM_TABLE;

        Cursor c = db.rawQuery(sql, null);

        // On an empty table moveToFirst is false and an empty list is returned.
        if(c.moveToFirst())
        {
            do{
                exams.add(new Exam(
                        c.getInt(0),
                        c.getString(1),
                        c.getString(2),
                        c.getInt(3),
                        c.getInt(4),
                        c.getInt(5),
                        c.getInt(6),
                        c.getInt(7),
                        c.getFloat(8),
                        c.getFloat(9),
                        c.getFloat(10),
                        c.getFloat(11),
                        c.getFloat(12),
                        c.getString(13),
                        c.getString(14),
                        c.getString(15),
                        c.getString(16),
                        c.getString(17),
                        c.getInt(18),
                        c.getString(19)
                ));
            }while(c.moveToNext());
        }
        // Closing the database here means the next call opens it again through the helper.
        c.close();
        db.close();
        return exams;
    }

    /**
     * Function for fetching a particular exam metadata from the database
     */
    public Exam getExam(int id)
    {
        // Stays null when no row has this id.
        Exam exam = null;
        SQLiteDatabase db = this.getReadableDatabase();

        // The id is an int, so the concatenated condition is always numeric.
        String sql = "SELECT * FROM " + EXAM_TABLE + " WHERE EXAM_ID = " + id;
        Cursor c = db.rawQuery(sql, null);

        if(c.moveToFirst()){

            // The parameter stands in for column 0, which holds the same value for the matched
            // row.
            exam = new Exam(
                    id,
                    c.getString(1),
                    c.getString(2),
                    c.getInt(3),
                    c.getInt(4),
                    c.getInt(5),
                    c.getInt(6),
                    c.getInt(7),
                    c.getFloat(8),
                    c.getFloat(9),
                    c.getFloat(10),
                    c.getFloat(11),
                    c.getFloat(12),
                    c.getString(13),
                    c.getString(14),
                    c.getString(15),
                    c.getString(16),
                    c.getString(17),
                    c.getInt(18),
                    c.getString(19)
            );
        }
        c.close();
        db.close();
        return exam;
    }

    /**
     * Function for updating exam details with result
     */
    public void updateExam(Exam exam) {

        SQLiteDatabase db = this.getWritableDatabase();
        // Numeric fields are written into the SQL text, while the five text fields use
        // placeholders filled from args in the same order. Only result fields change; title,
        // description, counts and marking values keep what add stored.
        String sql = "UPDATE " + EXAM_TABLE + " SET " +
                CORRECT + " = " + exam.getCorrect() + ", " +
                WRONG + " = " + exam.getWrong() + ", " +
                DURATION + " = " + exam.getDuration() + ", " +
                MARKS_OBTAINED + " = " + exam.getMarksObtained() + ", " +
                PERCENTAGE + " = " + exam.getPercentage() + ", " +
                ACCURACY + " = '" + exam.getAccuracy() + "', " +
                CORRECT_ANSWERS + " = ?, " +
                USERS_ANSWERS + " = ?, " +
                MARKED_FOR_REVIEW + " = ?, " +
                TIME + " = ?, " +
                EXAM_STATUS + " = ?, " +
                PARTIALLY_CORRECT + " = '" + exam.getPartiallyCorrect() + "' " +
                "WHERE " + EXAM_ID + " = '" + exam.getId() + "'";

        // text values are bound as arguments so quotes in them cannot alter the statement
        String[] args = new String[]{
                String.valueOf(exam.getCorrectAnswers()),
                String.valueOf(exam.getUsersAnswers()),
                String.valueOf(exam.getMarkedForReview()),
                String.valueOf(exam.getTime()),
                String.valueOf(exam.getExamStatus())
        };
        // rawQuery does not run the statement by itself; moving the cursor is what executes the
        // UPDATE.
        db.rawQuery(sql, args).moveToFirst();
    }

    /**
     * For delete all records from the database
     */
    public boolean deleteAll()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "DELETE FROM " + EXAM_TABLE;
        // Moving the cursor executes the DELETE, which returns no result rows; AUTOINCREMENT ids
        // keep counting up afterwards.
        return db.rawQuery(sql,null).moveToFirst();
    }

    /**
     * For delete a particular record from the database
     */
    public boolean deleteExam(int exam_id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes at most one row, since EXAM_ID is the primary key.
        String sql = "DELETE FROM " + EXAM_TABLE + " WHERE EXAM_ID = " + exam_id;
        return db.rawQuery(sql, null).moveToFirst();
    }
}
