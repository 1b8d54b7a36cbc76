/*
 * Data access for push messages in the publicmsg table, built on PushMessageDbHelper. Each method
 * opens the database from the helper and maps rows to PushMessage objects column by column; most
 * of them close the database again before returning. save chooses between insert and update by
 * looking the message up with getById. close() drops the helper, so the DAO must not be used after
 * it.
 */
package com.pelderio.smartvideophone.pushmsg;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

public final class PushMessageDao
{
    private PushMessageDbHelper dbHelper;

    public PushMessageDao(Context context)
    {
        dbHelper = new PushMessageDbHelper(context);
    }

    /**
     * Returns null when no row has this _id. A found message gets the id passed in and every other
     * field from the row.
     */
    public final PushMessage getById(int id)
    {
        PushMessage pushMessage = new PushMessage();
        SQLiteDatabase sqLiteDb = dbHelper.getReadableDatabase();
        Cursor cur = sqLiteDb.rawQuery("select * from publicmsg where _id=?", new String[]
                { id + "" });
        if (cur.moveToFirst())
        {
            pushMessage.setId(id);
            // Columns are looked up by name, so these names must match the ones
            // PushMessageDbHelper creates.
            pushMessage.setDate(cur.getString(cur.getColumnIndex("date")));
            pushMessage.setMsgTag(cur.getString(cur.getColumnIndex("msgtag")));
            pushMessage.setMsgType(cur.getString(cur.getColumnIndex("msgtype")));
            pushMessage.setSequence(cur.getInt(cur.getColumnIndex("seque")));
            pushMessage.setUrl(cur.getString(cur.getColumnIndex("url")));
            pushMessage.setStatus(cur.getString(cur.getColumnIndex("status")));
            pushMessage.setCom(cur.getString(cur.getColumnIndex("com")));
            cur.close();
            sqLiteDb.close();
            return pushMessage;
        }
        else
        {
            cur.close();
            sqLiteDb.close();
            return null;
        }
    }

    /**
     * Returns all messages of one company, newest first by _id, or an empty list when none match.
     */
    public final List listByCom(String comName)
    {
        SQLiteDatabase sqLiteDb = dbHelper.getWritableDatabase();
        List pushMessages = new LinkedList();
        Cursor cur = sqLiteDb.rawQuery("select * from publicmsg where com = ?  ORDER BY _id DESC", new String[]
                { comName });
        while (cur.moveToNext())
        {
            PushMessage pushMessage = new PushMessage();
            pushMessage.setId(cur.getInt(cur.getColumnIndex("_id")));
            pushMessage.setDate(cur.getString(cur.getColumnIndex("date")));
            pushMessage.setMsgTag(cur.getString(cur.getColumnIndex("msgtag")));
            pushMessage.setMsgType(cur.getString(cur.getColumnIndex("msgtype")));
            pushMessage.setSequence(cur.getInt(cur.getColumnIndex("seque")));
            pushMessage.setUrl(cur.getString(cur.getColumnIndex("url")));
            pushMessage.setStatus(cur.getString(cur.getColumnIndex("status")));
            pushMessage.setCom(cur.getString(cur.getColumnIndex("com")));
            pushMessages.add(pushMessage);
        }

        cur.close();
        sqLiteDb.close();
        return pushMessages;
    }

    /**
     * A second call does nothing because the helper is nulled. Any other method called after close
     * would fail on the null helper.
     */
    public final void close()
    {
        if (dbHelper != null)
        {
            dbHelper.close();
            dbHelper = null;
        }
    }

    /**
     * A message whose id has no row, such as a new PushMessage with the default id -1, is
     * inserted. Otherwise its existing row is overwritten through update.
     */
    public final void save(PushMessage msg)
    {
        if (getById(msg.getId()) != null)
        {
            update(msg);
        }
        else
        {
            // _id is left out of the insert so AUTOINCREMENT assigns a new key. The id held by msg
            // is not stored, and msg is not given the new key.
            SQLiteDatabase sqLiteDb = dbHelper.getWritableDatabase();
            sqLiteDb.execSQL(
                    "insert into publicmsg (seque, date, msgtype, msgtag, url,status, com ) values(?,?,?,?,?,?,?)",
                    new Object[]
                    { msg.getSequence(), msg.getDate(), msg.getMsgType(), msg.getMsgTag(), msg.getUrl(), msg.getStatus(), msg.getCom() });
            sqLiteDb.close();
        }
    }

    /**
     * Counts one company's rows with status '0' by the cursor's row count; "0" is the unread
     * status a new PushMessage starts with.
     */
    public final int countUnreadByCom(String comName)
    {
        SQLiteDatabase sqLiteDb = dbHelper.getWritableDatabase();
        Cursor cur = sqLiteDb.rawQuery("select * from publicmsg where status = '0' and com = ?", new String[]
                { comName });
        int count = cur.getCount();
        cur.close();
        return count;
    }

    /**
     * Same row mapping as listByCom, applied to the whole table with the newest _id first.
     */
    public final List listAll()
    {
        SQLiteDatabase sqLiteDb = dbHelper.getWritableDatabase();
        List pushMessages = new LinkedList();
        Cursor cur = sqLiteDb.rawQuery("select * from publicmsg ORDER BY _id DESC", null);
        while (cur.moveToNext())
        {
            PushMessage pushMessage = new PushMessage();
            pushMessage.setId(cur.getInt(cur.getColumnIndex("_id")));
            pushMessage.setDate(cur.getString(cur.getColumnIndex("date")));
            pushMessage.setMsgTag(cur.getString(cur.getColumnIndex("msgtag")));
            pushMessage.setMsgType(cur.getString(cur.getColumnIndex("msgtype")));
            pushMessage.setSequence(cur.getInt(cur.getColumnIndex("seque")));
            pushMessage.setUrl(cur.getString(cur.getColumnIndex("url")));
            pushMessage.setStatus(cur.getString(cur.getColumnIndex("status")));
            pushMessage.setCom(cur.getString(cur.getColumnIndex("com")));
            pushMessages.add(pushMessage);
        }
        cur.close();
        sqLiteDb.close();
        return pushMessages;
    }

    /**
     * Overwrites every column of the row whose _id equals msg's id; when no row matches, nothing
     * changes.
     */
    public final void update(PushMessage msg)
    {
        SQLiteDatabase sqLiteDb = dbHelper.getWritableDatabase();
        sqLiteDb.execSQL(
                "update publicmsg set seque =  ?, date = ?, msgtype =?, msgtag = ?, url =?,status =?, com =? where _id = ?",
                new Object[]
                { msg.getSequence(), msg.getDate(), msg.getMsgType(), msg.getMsgTag(), msg.getUrl(), msg.getStatus(), msg.getCom(), msg.getId() });
        sqLiteDb.close();
    }

    /**
     * Takes the last row of an unordered select. On an empty table it returns a blank PushMessage
     * with id -1 rather than null.
     */
    public final PushMessage getLast()
    {
        SQLiteDatabase sqLiteDb = dbHelper.getWritableDatabase();
        Cursor cur = sqLiteDb.rawQuery("select * from publicmsg", null);
        PushMessage pushMessage = new PushMessage();
        if (cur.moveToLast())
        {
            pushMessage.setId(cur.getInt(cur.getColumnIndex("_id")));
            pushMessage.setDate(cur.getString(cur.getColumnIndex("date")));
            pushMessage.setMsgTag(cur.getString(cur.getColumnIndex("msgtag")));
            pushMessage.setMsgType(cur.getString(cur.getColumnIndex("msgtype")));
            pushMessage.setSequence(cur.getInt(cur.getColumnIndex("seque")));
            pushMessage.setUrl(cur.getString(cur.getColumnIndex("url")));
            pushMessage.setStatus(cur.getString(cur.getColumnIndex("status")));
            pushMessage.setCom(cur.getString(cur.getColumnIndex("com")));
            Log.i("data", pushMessage.getId() + "--" + pushMessage.getDate() + "----" + pushMessage.getUrl() + "--" + pushMessage.getCom() + "--" + pushMessage.getStatus());
        }
        cur.close();
        sqLiteDb.close();
        return pushMessage;
    }

    /**
     * Only msg's id is used; an id with no row deletes nothing.
     */
    public final void delete(PushMessage msg)
    {
        SQLiteDatabase sqLiteDb = dbHelper.getWritableDatabase();
        sqLiteDb.execSQL("delete from publicmsg where _id =?", new Object[]
                { msg.getId() });
        sqLiteDb.close();
    }

    /**
     * Unread count across all companies, using the same status '0' rule.
     */
    public final int countUnread()
    {
        SQLiteDatabase sqLiteDb = dbHelper.getWritableDatabase();
        Cursor cur = sqLiteDb.rawQuery("select * from publicmsg where status = '0' ", null);
        int count = cur.getCount();
        cur.close();
        return count;
    }
}
