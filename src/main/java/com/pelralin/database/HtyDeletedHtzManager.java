/*
 * Saves and loads HtyDeletedHtz records in the hty_htz_deleted table through one shared instance.
 * Each method opens its own database from DatabaseHelper and closes it before returning. Records
 * are grouped by GJID: deleteByGoujianId removes one group, and getScrollData returns a group in
 * ascending id order.
 */
package com.pelralin.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class HtyDeletedHtzManager {
    private static HtyDeletedHtzManager manager;

    public static HtyDeletedHtzManager getInstance()
    {
        if(manager == null)
        {
            manager = new HtyDeletedHtzManager();
        }
        return manager;
    }

    /**
     * Private so that getInstance is the only way to obtain the manager.
     */
    private HtyDeletedHtzManager() {}

    /**
     * 保存回弹值
     */
    public long save(HtyDeletedHtz htz) {

        // Writes only CQID, GJID, HTZ and CDINDEX. The new row id is returned, or -1 if the row
        // cannot be inserted; the id on the passed object is not updated.
        SQLiteDatabase database = DatabaseHelper.getSqLiteOpenHelper().getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("CQID", htz.getCqid());

        values.put("GJID", htz.getGjid());

        values.put("HTZ", htz.getHtz());
        values.put("CDINDEX", htz.getCdIndex());

        long _id = database.insert("hty_htz_deleted", null, values);
        database.close();
        return _id;
    }

    public  void deleteAll()
    {
        SQLiteDatabase database = DatabaseHelper.getSqLiteOpenHelper().getWritableDatabase();
        database.delete("hty_htz_deleted",null,null);
        database.close();
    }

    /**
     * 根据构件id删除回弹值数据
     */
    public void deleteByGoujianId(long gjid) {

        SQLiteDatabase database = DatabaseHelper.getSqLiteOpenHelper().getWritableDatabase();
        // Removes all rows with this GJID; a gjid with no rows deletes nothing.
        database.delete("hty_htz_deleted", "GJID=?", new String[]{Long.toString(gjid)});
        database.close();
    }

    /**
     * 根据构件id 获取回弹值
     */
    public List<HtyDeletedHtz> getScrollData(long gjId) {
        // Returns an empty list when no row has this GJID. The cursor and database are closed in
        // finally, even if reading a row throws.
        List<HtyDeletedHtz> htzList = new ArrayList<>();

        SQLiteDatabase database = null;
        Cursor cursor = null;
        try
        {

            database = DatabaseHelper.getSqLiteOpenHelper().getReadableDatabase();
            cursor = database
                    .query("hty_htz_deleted", null, "GJID=?", new String[]{String.valueOf(gjId)}, null, null, "id asc",
                            null);
            // 获取每条查询记录
            while (cursor.moveToNext()) {
                HtyDeletedHtz htz = new HtyDeletedHtz();

                htz.setId(cursor.getLong(cursor.getColumnIndex("ID")));

                htz.setCqid(cursor.getInt(cursor.getColumnIndex("CQID")));

                htz.setGjid(cursor.getLong(cursor.getColumnIndex("GJID")));

                htz.setHtz(cursor.getInt(cursor.getColumnIndex("HTZ")));

                htz.setCdIndex(cursor.getInt(cursor.getColumnIndex("CDINDEX")));

                cursor.getString(cursor.getColumnIndex("SCSJ"));

                htzList.add(htz);
            }
        }
        finally {

            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database .close();
            }
        }



        return htzList;
    }
}
