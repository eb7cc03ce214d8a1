/*
 * Stores, reads, counts and deletes rows of the hty_cequ table, grouped by goujian_id and
 * converted to and from CeiquObject. save writes the object's goujian id, its sixteen numbered
 * readings and the derived depth and strength values as one row. getScrollData reverses this,
 * turning blank or "-" text back into null. save, deleteAll, deleteByGoujianId and getCount open a
 * database from DatabaseHelper's helper and close it themselves. getScrollData works on a database
 * the caller passes in and leaves it open.
 */
package com.pelralin.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvonor.object.CeiquObject;
import com.jalvonor.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CequDbManager {
	
	private CequDbManager(){}
	
	private static CequDbManager manager;
	
	/**
	 * The manager is created on the first call and the same instance is returned after that.
	 */
	public static CequDbManager getInstance(){
		if(manager == null){
			manager = new CequDbManager();
		}
		return manager;
	}
	public long save(CeiquObject ceiqu){
		SQLiteDatabase db = DatabaseHelper.getSqLiteOpenHelper().getWritableDatabase();
		ContentValues values = new ContentValues();
		// The column is written as goujian_Id. SQLite column names ignore case, so this matches
		// the goujian_id used in the queries.
		values.put("goujian_Id", ceiqu.getGoujianId());
		// getValue must hold at least 16 entries. Each is cast to Integer, so a shorter array or a
		// non-Integer entry throws before anything is inserted. Index 0 goes to htz1 and index 15
		// to htz16.
		Number[] cequ = ceiqu.getValue();
		values.put("htz1",  (Integer)cequ[0]);
		values.put("htz2",  (Integer)cequ[1]);
		values.put("htz3",  (Integer)cequ[2]);		
		values.put("htz4",  (Integer)cequ[3]);
		values.put("htz5",  (Integer)cequ[4]);
		values.put("htz6",  (Integer)cequ[5]);		
		values.put("htz7",  (Integer)cequ[6]);
		values.put("htz8",  (Integer)cequ[7]);
		values.put("htz9",  (Integer)cequ[8]);
		values.put("htz10", (Integer)cequ[9]);
		values.put("htz11", (Integer)cequ[10]);		
		values.put("htz12", (Integer)cequ[11]);
		values.put("htz13", (Integer)cequ[12]);
		values.put("htz14", (Integer)cequ[13]);		
		values.put("htz15", (Integer)cequ[14]);
		values.put("htz16", (Integer)cequ[15]);

		values.put("thz1", ceiqu.getTanhuashendu1());
		values.put("thz2", ceiqu.getTanhuashendu2());
		values.put("thz3", ceiqu.getTanhuashendu3());		
		values.put("thzpj", ceiqu.getPingjuntanhuashendu1());
		values.put("thzjs", ceiqu.getPingjuntanhuashendu2());
		values.put("tdz", ceiqu.getQiangduzhi());

		// SQLiteDatabase.insert returns the new row id, or -1 if the row could not be inserted.
		// That value is returned unchanged.
		long id = db.insert("hty_cequ", null, values);
		db.close();
		return id;
	}
	/**
	 * With no where clause, every row of the table is removed.
	 */
	public void deleteAll() {
    	SQLiteDatabase db = DatabaseHelper.getSqLiteOpenHelper().getWritableDatabase();
    	db.delete("hty_cequ", null, null);
    	db.close();
	}
	public void deleteByGoujianId(long goujianId) {
    	SQLiteDatabase db = DatabaseHelper.getSqLiteOpenHelper().getWritableDatabase();
    	// The id is bound as text. Rows with other goujian ids are kept.
    	db.delete("hty_cequ", "goujian_id=?", new String[]{Long.toString(goujianId)});
    	db.close();
	}
    
    
	
	/**
	 * The caller owns the database and must close it. The rows come back in id order and the list
	 * is empty when none match.
	 */
	public List<CeiquObject> getScrollData(SQLiteDatabase db, long goujianid) {
		List<CeiquObject> cequs = new ArrayList<CeiquObject>();
		Cursor cursor = db.query("hty_cequ", null, "goujian_id=?", new String[]{String.valueOf(goujianid)}, null, null, "id asc",  null);
		while(cursor.moveToNext()){
			CeiquObject cequ = new CeiquObject();
			
			cequ.setGoujianId(cursor.getInt(cursor.getColumnIndex("GOUJIAN_ID")));
			// Indices here are 0-based. Column HTZk goes to index k-1, the same order save reads
			// from getValue.
			cequ.setValue(0, cursor.getInt(cursor.getColumnIndex("HTZ1")));
			cequ.setValue(1, cursor.getInt(cursor.getColumnIndex("HTZ2")));
			cequ.setValue(2, cursor.getInt(cursor.getColumnIndex("HTZ3")));
			cequ.setValue(3, cursor.getInt(cursor.getColumnIndex("HTZ4")));
			cequ.setValue(4, cursor.getInt(cursor.getColumnIndex("HTZ5")));
			cequ.setValue(5, cursor.getInt(cursor.getColumnIndex("HTZ6")));
			cequ.setValue(6, cursor.getInt(cursor.getColumnIndex("HTZ7")));
			cequ.setValue(7, cursor.getInt(cursor.getColumnIndex("HTZ8")));
			cequ.setValue(8, cursor.getInt(cursor.getColumnIndex("HTZ9")));
			cequ.setValue(9, cursor.getInt(cursor.getColumnIndex("HTZ10")));
			cequ.setValue(10, cursor.getInt(cursor.getColumnIndex("HTZ11")));
			cequ.setValue(11, cursor.getInt(cursor.getColumnIndex("HTZ12")));
			cequ.setValue(12, cursor.getInt(cursor.getColumnIndex("HTZ13")));
			cequ.setValue(13, cursor.getInt(cursor.getColumnIndex("HTZ14")));
			cequ.setValue(14, cursor.getInt(cursor.getColumnIndex("HTZ15")));
			cequ.setValue(15, cursor.getInt(cursor.getColumnIndex("HTZ16")));

			String str = cursor.getString(cursor.getColumnIndex("THZ1"));
			// Blank text or "-" becomes null, other text is parsed, so "3.5" gives 3.5.
			// Non-numeric text throws NumberFormatException out of the method. The same rule
			// applies to the four depth columns below.
			cequ.setTanhuashendu1(StringUtil.isBlank(str) || "-".equals(str) ? null : Double.valueOf(Double.parseDouble(str)));
			str = cursor.getString(cursor.getColumnIndex("THZ2"));
			cequ.setTanhuashendu2(StringUtil.isBlank(str) || "-".equals(str)? null : Double.valueOf(Double.parseDouble(str)));
			str = cursor.getString(cursor.getColumnIndex("THZ3"));
			cequ.setTanhuashendu3(StringUtil.isBlank(str) || "-".equals(str)? null : Double.valueOf(Double.parseDouble(str)));
			str = cursor.getString(cursor.getColumnIndex("THZPJ"));
			cequ.setPingjuntanhuashendu1(StringUtil.isBlank(str) || "-".equals(str)? null : Double.valueOf(Double.parseDouble(str)));
			str = cursor.getString(cursor.getColumnIndex("THZJS"));
			cequ.setPingjuntanhuashendu2(StringUtil.isBlank(str) || "-".equals(str)? null : Double.valueOf(Double.parseDouble(str)));
			// The strength value is read as a double, not through the text rule above.
			cequ.setQiangduzhi(cursor.getDouble(cursor.getColumnIndex("TDZ")));
			cequs.add(cequ);
		}		
		cursor.close();
		return cequs;
	}
	

	public long getCount(int goujianId){
    	SQLiteDatabase db = DatabaseHelper.getSqLiteOpenHelper().getReadableDatabase();
		// count(*) always returns exactly one row, so moveToFirst succeeds even when no rows match
		// and the count is then 0.
		Cursor cursor = db.query("hty_cequ", new String[]{"count(*)"}, "goujian_id=?", new String[]{Integer.toString(goujianId)}, null, null, null);
		cursor.moveToFirst();
		long count = cursor.getLong(0);
		cursor.close();
		db.close();
		return count;
    }
	
}
