/*
 * SQLite helper for the publicmsg.db file at schema version 1. onCreate builds the publicmsg table
 * with an auto-incremented _id, and onUpgrade adds an "other" column that the DAO's row mapping
 * never reads.
 */
package com.pelderio.smartvideophone.pushmsg;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class PushMessageDbHelper extends SQLiteOpenHelper
{

    public PushMessageDbHelper(Context context)
    {
        super(context, "publicmsg.db", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase sqLiteDb)
    {
        sqLiteDb.execSQL("CREATE table IF NOT EXISTS publicmsg (_id INTEGER PRIMARY KEY AUTOINCREMENT, seque INTEGER, date TEXT, msgtype TEXT, msgtag TEXT, url TEXT, com TEXT, status TEXT)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sqLiteDb, int oldVersion, int newVersion)
    {
        sqLiteDb.execSQL("ALTER TABLE publicmsg ADD COLUMN other TEXT");
    }
}
