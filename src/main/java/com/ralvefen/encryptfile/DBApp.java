/*
 * Creates the app's SQLite schema the first time the database is opened: an options table, a
 * config table and a favorites table. It seeds options with a random password and config with the
 * policy text false. Version changes do nothing, so existing tables and rows are kept as they are.
 */
package com.ralvefen.encryptfile;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.security.SecureRandom;

public class DBApp extends SQLiteOpenHelper {

    public DBApp(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE options (idoptions TEXT PRIMARY KEY, password TEXT)");
        db.execSQL("CREATE TABLE config (idconfig TEXT PRIMARY KEY, policy TEXT)");
        db.execSQL("CREATE TABLE favorites (idfavorites INTEGER PRIMARY KEY, path TEXT)");
        //master password of this install
        String password = Crypt.getMD5(Long.toString(new SecureRandom().nextLong()));
        // Row id 1 is the only seeded row. The password is a 32-character hex string from hashing
        // a random long.
        db.execSQL("INSERT INTO options (idoptions, password) VALUES (?, ?)", new Object[]{"1", password});
        db.execSQL("INSERT INTO config (idconfig, policy) VALUES (?, ?)", new Object[]{"1", "false"});
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
