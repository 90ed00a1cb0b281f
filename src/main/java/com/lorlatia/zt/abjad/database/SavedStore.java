/*
 * Keeps a prebuilt SQLite file from the app's assets in the app's databases directory and runs
 * reads and writes on it through a handle of its own. The constructor either opens the existing
 * file, or creates an empty one through the helper, overwrites it with the asset copy and opens
 * that. Every query method uses that handle, so they only work after the constructor has returned
 * normally. Rows become FortuneData inner-class objects, all built against one shared FortuneData
 * instance. close shuts both the direct handle and the helper's own database.
 */
package com.lorlatia.zt.abjad.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import com.lorlatia.zt.abjad.FortuneData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class SavedStore extends SQLiteOpenHelper {

    private static final String DB_NAME = "db.db3";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_SAVED = "saved";
    private static final String ID = "ID";
    private static final String WORD = "word";
    private static final String BIG_VALUE = "big_value";
    private static final String SMALL_VALUE = "small_value";

    /**
     * Opened directly by openDatabase rather than through the helper; it stays null if the
     * constructor throws before a file is opened.
     */
    private SQLiteDatabase db;
    private final Context context;
    /**
     * Static, so each new instance rewrites it; for a files directory at X/files it becomes
     * X/databases/.
     */
    private static String dbPath;
    /**
     * Used only as the enclosing instance needed to build the inner Fortune and SavedItem objects.
     */
    private FortuneData records = new FortuneData();

    public SavedStore(Context context) throws IOException {
        super(context, DB_NAME, null, DATABASE_VERSION);
        this.context = context;
        dbPath = context.getFilesDir().getParentFile().getPath() + "/databases/";
        if (databaseExists()) {
            this.openDatabase();
        } else {
            this.prepareDatabase();
        }

    }

    private boolean databaseExists() {
        boolean existFlag = false;
        try {
            File file = new File(dbPath + DB_NAME);
            if (file.exists()) { existFlag = true; }
        } catch (SQLiteException e) { e.printStackTrace(); }
        return existFlag;
    }

    /**
     * Copies in chunks of up to 1024 bytes until read returns -1 at the end of the asset. The
     * streams close before openDatabase runs, so the handle opens the finished file.
     */
    private void copyDatabaseFromAssets() throws IOException {
        String outFileName = dbPath + DB_NAME;
        try (InputStream input = context.getAssets().open(DB_NAME);
             OutputStream output = new FileOutputStream(outFileName)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
            output.flush();
        }
        this.openDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void prepareDatabase() throws IOException {
        if (!databaseExists()) {
            // Opening through the helper makes SQLite create an empty file, and with it the
            // databases directory that the FileOutputStream below needs. onCreate adds nothing to
            // it, and it is closed so the copy can overwrite it.
            SQLiteDatabase placeholder = this.getReadableDatabase();
            placeholder.close();
            try {
                copyDatabaseFromAssets();
            } catch (IOException e) {
                // A failed copy is handed to the caller, and the placeholder or partly written
                // file is removed so that the next start copies again.
                new File(dbPath + DB_NAME).delete();
                throw e;
            }
        }
    }

    public boolean deleteSaved(int id) {
        // The int is appended to the clause, so id 7 gives "ID=7". Returns true only when at least
        // one row was removed.
        return db.delete(TABLE_SAVED, ID + '=' + id, null) > 0;
    }

    public List<FortuneData.Fortune> getFortunes() {
        List<FortuneData.Fortune> items = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM app_abjad_fortune", null);
        try {
            // On an empty table moveToFirst finds no row and isAfterLast is already true, so an
            // empty list is returned. A malformed Base64 value throws IllegalArgumentException out
            // of the method, and the finally block still closes the cursor.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                try {
                    // Column 0 is the ID. Columns 1 and 2 hold Base64 text (the default alphabet)
                    // that is decoded as UTF-8.
                    byte[] dataTitle = Base64.decode(cursor.getString(1), Base64.DEFAULT);
                    byte[] dataContent = Base64.decode(cursor.getString(2), Base64.DEFAULT);
                    items.add(records.new Fortune(
                            cursor.getInt(0),
                            new String(dataTitle, "UTF-8"),
                            new String(dataContent, "UTF-8")));
                    cursor.moveToNext();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) { cursor.close(); }
        }
        return items;
    }

    public List<FortuneData.SavedItem> getSavedItems() {
        List<FortuneData.SavedItem> items = new ArrayList<>();
        // Columns are read by position (0 as int, 1 as string, 2 and 3 as ints) and passed to
        // SavedItem in that order, so this depends on the table's column order, not on the name
        // constants that insertSaved uses.
        Cursor cursor = db.rawQuery("SELECT * FROM saved", null);
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                items.add(records.new SavedItem(
                        cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getInt(2),
                        cursor.getInt(3)
                ));
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) { cursor.close(); }
        }
        return items;
    }


    public void openDatabase() {
        // Opens the file read-write directly; the helper's version handling and its empty onCreate
        // and onUpgrade take no part in this.
        db = SQLiteDatabase.openDatabase(dbPath + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
    }

    @Override
    public synchronized void close() {
        // The direct handle is closed first, then the helper closes any database it opened itself.
        if (db != null) { db.close(); }
        super.close();
    }

    public void insertSaved(FortuneData.SavedItem item) {
        // Only the three named columns are set; the ID is left for the table to supply.
        ContentValues cv = new ContentValues();
        cv.put(WORD, item.getWord());
        cv.put(BIG_VALUE, item.getBigValue());
        cv.put(SMALL_VALUE, item.getSmallValue());
        db.insert(TABLE_SAVED, null, cv);
    }

}
