/*
 * Stores and loads LbyCeDianObject rows in the lby_cd table, each tied to a parent row by
 * goujian_id. Most methods open a handle from DatabaseHelper's shared helper and close it before
 * returning. The two methods that take an SQLiteDatabase use the caller's handle and leave it
 * open, which is how LbyGoujianDbManager.getScrollDataByWtbh reads child rows inside its own query
 * loop. fromObject2ContentValues and fromCursorToObject hold the only field-to-column mapping, so
 * a new column must be added to both.
 */
package com.pelralin.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvonor.object.LbyCeDianObject;

import java.util.ArrayList;
import java.util.List;

public class LbyCeDianDbManager {
	private static LbyCeDianDbManager manager;
	public LbyCeDianDbManager(){
	}
	
	/**
	 * Lazily creates one shared instance on first call; instances hold no state, so any instance,
	 * including one made with the public constructor, behaves the same.
	 */
	public static LbyCeDianDbManager getInstance(){
		if(manager == null)
			manager = new LbyCeDianDbManager();
		return manager;
	}

	/**
	 * Stamps every item with goujianId before inserting it, then writes the new row id back into the
	 * object (-1 if that insert failed). Each insert stands alone with no transaction, so a
	 * failure partway keeps the earlier rows. An empty list inserts nothing.
	 */
	public void save(long goujianId, List<LbyCeDianObject> cds){
		SQLiteDatabase db = DatabaseHelper.getSqLiteOpenHelper().getWritableDatabase();
		for(LbyCeDianObject cd : cds){
			cd.setGoujianId(goujianId);
			long id = db.insert("lby_cd", null, fromObject2ContentValues(cd));
			cd.setId(id);
		}
		db.close();
	}
	
	public long save(LbyCeDianObject cdj){
		SQLiteDatabase db = DatabaseHelper.getSqLiteOpenHelper().getWritableDatabase();
		// insert returns -1 when it fails, and that -1 is both stored in cdj and returned.
		long id  = db.insert("lby_cd", null, fromObject2ContentValues(cdj));
		cdj.setId(id);
		db.close();
		return id;
	}
	
	public void deleteAll(){
		SQLiteDatabase db = DatabaseHelper.getSqLiteOpenHelper().getWritableDatabase();
		db.delete("lby_cd", null, null);
		db.close();
	}
	
	public void deleteByGoujianId(SQLiteDatabase db, long goujianId){
		// Runs on the caller's handle and does not close it, so it can take part in a larger
		// operation on the same database object.
		db.delete("lby_cd", "goujian_id=?", new String[]{Long.toString(goujianId)});
	}

	public void delete(Integer id){
		SQLiteDatabase db = DatabaseHelper.getSqLiteOpenHelper().getWritableDatabase();
		db.delete("lby_cd", "id=?", new String[]{id.toString()});
		db.close();
	}
	
	public List<LbyCeDianObject> getByGoujianId(SQLiteDatabase db, long goujianId){
		List<LbyCeDianObject> cds = new ArrayList<LbyCeDianObject>();
		// Results come back in ascending id order, which is insertion order for rows whose ids
		// SQLite assigned on save.
		Cursor cursor = db.query("lby_cd", null, "goujian_id=?", new String[]{Long.toString(goujianId)}, null, null, "id asc", null);
		
		while(cursor.moveToNext()){
			LbyCeDianObject cdj = fromCursorToObject(cursor);
			cds.add(cdj);
		}
		
		if(!cursor.isClosed())
			cursor.close();
		
		return cds;
	}
	
	public List<LbyCeDianObject> getByGoujianId(long goujianId){
		SQLiteDatabase db = DatabaseHelper.getSqLiteOpenHelper().getReadableDatabase();
		List<LbyCeDianObject> cds = getByGoujianId(db, goujianId);
		db.close();
		return cds;
	}
	
	/**
	 * count(*) always yields exactly one row, so moveToFirst succeeds, and a goujianId with no
	 * rows returns 0.
	 */
	public long getCount(int goujianId){
		SQLiteDatabase db = DatabaseHelper.getSqLiteOpenHelper().getReadableDatabase();
		Cursor cursor = db.query("lby_cd", new String[]{"count(*)"}, "goujian_id=?", new String[]{Integer.toString(goujianId)}, null, null, null);
		cursor.moveToFirst();
		long count = cursor.getLong(0);
		if(!cursor.isClosed())
			cursor.close();
		
		db.close();
		return count;
	}
	
	private LbyCeDianObject fromCursorToObject(Cursor cursor){
		LbyCeDianObject cdj = new LbyCeDianObject();
		// Reads columns by name, so the query must select every column used here; both
		// getByGoujianId overloads pass a null projection, which selects all columns.
		cdj.setId(cursor.getLong(cursor.getColumnIndex("ID")));
		cdj.setGoujianId(cursor.getLong(cursor.getColumnIndex("GOUJIAN_ID")));
		cdj.setCdbh(cursor.getString(cursor.getColumnIndex("CDBH")));
		cdj.setHd(cursor.getInt(cursor.getColumnIndex("HD")));
		cdj.setHg(cursor.getInt(cursor.getColumnIndex("HG")));
		cdj.setIndex(cursor.getInt(cursor.getColumnIndex("SEQ_INDEX")));
		cdj.setPc(cursor.getInt(cursor.getColumnIndex("PC")));
		cdj.setXdpc(cursor.getDouble(cursor.getColumnIndex("XDPC")));
		return cdj;
	}
	
	private ContentValues fromObject2ContentValues(LbyCeDianObject cdj){
		// id is not put, so an insert lets SQLite assign it, and that generated value is what both
		// save methods write back into the object.
		ContentValues values = new ContentValues();
		values.put("goujian_Id", cdj.getGoujianId());
		values.put("cdbh", cdj.getCdbh());
		values.put("hd", cdj.getHd());
		values.put("hg", cdj.getHg());
		values.put("seq_index", cdj.getIndex());
		values.put("pc", cdj.getPc());
		values.put("xdpc", cdj.getXdpc());
		return values;
	}

}
