/*
 * Saves, reads and updates LbyScopeObject entries in the lby_scope table, each a SUBVALUE and
 * SUPERVALUE pair keyed by id. The object's index field carries the row id: getEntityById fills it
 * from ID, and update matches the row with it. Every method opens its own handle from
 * DatabaseHelper's shared helper and closes it before returning.
 */
package com.pelralin.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvonor.object.LbyScopeObject;

public class LbyScopeDbManager {

    private static LbyScopeDbManager manager;
    public LbyScopeDbManager(){
    }

    public static LbyScopeDbManager getManager(){
        if(manager == null)
            manager = new LbyScopeDbManager();
        return manager;
    }

    public Long save(LbyScopeObject entity){
        SQLiteDatabase db = DatabaseHelper.getSqLiteOpenHelper().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("SUBVALUE", entity.getSubValue());
        values.put("SUPERVALUE", entity.getSuperValue());
        // Holds the new row id, or -1 if the insert failed, boxed into a Long.
        Long row = db.insert("lby_scope", null, values);
        db.close();
        return row;
    }
    
    public LbyScopeObject getEntityById(int id){
        SQLiteDatabase db = DatabaseHelper.getSqLiteOpenHelper().getReadableDatabase();
        // id is appended to the selection as a number, so id 3 gives the clause id=3; only the
        // first matching row is read, and when there is none, null is returned.
        Cursor cursor = db.query("lby_scope", null, " id="+id, null, null, null, "id asc", null);
        LbyScopeObject scope = null;
        if(cursor.moveToNext()){
            scope = new LbyScopeObject();
            scope.setIndex(cursor.getInt(cursor.getColumnIndex("ID")));
            scope.setSubValue(cursor.getInt(cursor.getColumnIndex("SUBVALUE")));
            scope.setSuperValue(cursor.getInt(cursor.getColumnIndex("SUPERVALUE")));
        }
        if(!cursor.isClosed())
            cursor.close();
        db.close();
        return scope;
    }

    public void update(LbyScopeObject scope){
        SQLiteDatabase db = DatabaseHelper.getSqLiteOpenHelper().getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("SUBVALUE", scope.getSubValue());
        values.put("SUPERVALUE", scope.getSuperValue());
        // When no row has an id equal to getIndex(), nothing changes.
        db.update("lby_scope", values, "id=?", new String[]{String.valueOf(scope.getIndex())});
        db.close();
    }
}
