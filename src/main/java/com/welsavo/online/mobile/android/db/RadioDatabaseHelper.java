/*
 * Opens the SQLite file holding the radio and record tables at schema version 1, and creates both
 * tables from each table class's CREATE_SQL.
 */
package com.welsavo.online.mobile.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RadioDatabaseHelper extends SQLiteOpenHelper {

    public RadioDatabaseHelper(Context context) {
        super(context, "MyRadioAndroid.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(RadioTable.CREATE_SQL);
        db.execSQL(RecordTable.CREATE_SQL);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade takes the same path as an upgrade. Either version change drops both tables
        // with all their rows and then recreates them empty.
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS radio");
        db.execSQL("DROP TABLE IF EXISTS record");
        onCreate(db);
    }

}
