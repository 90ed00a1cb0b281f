/*
 * Stand-in for the maker's sign-in and billing library (com.lorlatia.zt.login). Sign-in keeps the
 * user on the device; billing is not rebuilt and always answers unpaid.
 */
package com.lorlatia.zt.login;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/** The signed-in user, one row at most, in the app's SQLite database user.db. */
public class UserStore extends SQLiteOpenHelper {

    public UserStore(Context context) throws IOException {
        super(context, "user.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user (id TEXT, name TEXT, email TEXT, phone TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void openDatabase() {
        getWritableDatabase();
    }

    /** The stored user, or null when nobody is signed in. */
    public User getUser() {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT id, name, email, phone FROM user", null)) {
            if (!cursor.moveToFirst()) return null;
            return new User(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
        }
    }

    public void saveUser(User user) {
        clearUser();
        ContentValues values = new ContentValues();
        values.put("id", user.getId());
        values.put("name", user.getName());
        values.put("email", user.getEmail());
        values.put("phone", user.getPhone());
        getWritableDatabase().insert("user", null, values);
    }

    public void clearUser() {
        getWritableDatabase().delete("user", null, null);
    }
}
