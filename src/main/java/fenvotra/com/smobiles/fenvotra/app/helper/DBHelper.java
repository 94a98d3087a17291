/*
 * Stores recordings in a single SQLite table named "records", created at schema version 1 with an
 * autoincrement id and five text columns. Insert, update and delete each open the writable
 * database and pass the same five values through values(). Update and delete find their row by id
 * with a bound "id = ?" argument. getAllCursor returns every row in id order; the caller must
 * close that cursor.
 */
package fenvotra.com.smobiles.fenvotra.app.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The saved recordings: one row per record, with its file path and "note_size_duration" text.
 */
public class DBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "fenvotra.db";
    public static final String RECORDS_TABLE_NAME = "records";

    public DBHelper(Context context) {
        // Schema version 1. Raising it runs onUpgrade, which drops and recreates the table.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id is assigned by SQLite, so rows created by insertContact come back from
        // getAllCursor in the order they were inserted.
        db.execSQL("create table " + RECORDS_TABLE_NAME + " (id integer primary key autoincrement, "
                + "recName text, recPath text, recDate text, recDesc text, recTitle text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading discards every saved row, not only the old schema.
        db.execSQL("drop table if exists " + RECORDS_TABLE_NAME);
        onCreate(db);
    }

    public Cursor getAllCursor() {
        // Passing null columns selects all six columns, sorted by id ascending.
        return getReadableDatabase().query(RECORDS_TABLE_NAME, null, null, null, null, null, "id");
    }

    /**
     * SQLiteDatabase.insert returns -1 on failure, so true means a row was added.
     */
    public boolean insertContact(String recName, String recPath, String recDate, String recDesc, String recTitle) {
        return getWritableDatabase().insert(RECORDS_TABLE_NAME, null,
                values(recName, recPath, recDate, recDesc, recTitle)) != -1;
    }

    /**
     * True only when a row with that id existed. An unknown id changes nothing and returns false.
     */
    public boolean updateContact(int id, String recName, String recPath, String recDate, String recDesc, String recTitle) {
        return getWritableDatabase().update(RECORDS_TABLE_NAME, values(recName, recPath, recDate, recDesc, recTitle),
                "id = ?", new String[]{Integer.toString(id)}) > 0;
    }

    /**
     * Returns the number of rows removed: 1 for an existing id, 0 otherwise.
     */
    public int deleteContact(int id) {
        return getWritableDatabase().delete(RECORDS_TABLE_NAME, "id = ?", new String[]{Integer.toString(id)});
    }

    /**
     * All five columns are always written, so an update replaces every text field, including with
     * null.
     */
    private ContentValues values(String recName, String recPath, String recDate, String recDesc, String recTitle) {
        ContentValues values = new ContentValues();
        values.put("recName", recName);
        values.put("recPath", recPath);
        values.put("recDate", recDate);
        values.put("recDesc", recDesc);
        values.put("recTitle", recTitle);
        return values;
    }
}
