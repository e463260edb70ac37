/*
 * Creates and versions the local "inrestoc.db" SQLite file that FenviZaContentProvider reads and
 * writes. The file holds one table of restaurant names keyed by _id. On a version change the table
 * is dropped and rebuilt, so stored rows are lost.
 */
package com.fenviza.inrestoc.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FenviZaDatabase extends SQLiteOpenHelper{

    private static final String DATABASE_NAME = "inrestoc.db";
    private static final int CUR_DATABASE_VERSION = 1;

    /**
     * _id INTEGER PRIMARY KEY is an alias for SQLite's rowid, so the id returned by insert equals
     * the row's _id.
     */
    final String createTableStatement =
            "CREATE TABLE restaurant (_id INTEGER PRIMARY KEY,rest_name TEXT NOT NULL );";

    public FenviZaDatabase(Context context) {
        super(context, DATABASE_NAME, null, CUR_DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(createTableStatement);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS restaurant");
        onCreate(sqLiteDatabase);
    }

}
