/*
 * Maps LbyGoujianObject records to and from the lby_goujian table and runs the list queries and
 * flag updates over it. Each public method opens a handle through DatabaseHelper's shared helper
 * and closes it before returning. Two of the list queries also load each record's child lby_cd
 * rows through LbyCeDianDbManager and attach them with setCd; the other queries return records
 * without them. fsbz serves as a flag: getScrollData(int) filters on it, and updateFlag and
 * updateFlagNot rewrite it for lists of ids.
 */
package com.pelralin.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvonor.object.LbyGoujianObject;

import java.util.ArrayList;
import java.util.List;

public class LbyGoujianDbManager {

	private static LbyGoujianDbManager manager;
	public LbyGoujianDbManager(){
	}
	
	/**
	 * Lazily creates one shared instance on first call; instances hold no state, so any instance
	 * behaves the same.
	 */
	public static LbyGoujianDbManager getInstance(){
		if(manager == null)
			manager = new LbyGoujianDbManager();
		return manager;
	}
	
	private ContentValues fromObject2ContentValues(LbyGoujianObject gj){
		// Shared by save and update. Because id is left out, insert lets SQLite assign it and
		// update never changes it. update rewrites every column listed here from gj, so fields
		// left unset on the object overwrite what was stored.
		ContentValues values = new ContentValues();
		values.put("wtbh", gj.getWtbh());
		values.put("gcid", gj.getGcid());
		values.put("gcmc", gj.getGcmc());
		values.put("gjmc", gj.getGjmc());
		values.put("sjhd", gj.getSjhd());
		values.put("zxbw",gj.getZxbw());
		values.put("cds", gj.getCds());
		values.put("zdhd", gj.getZdhd());
		values.put("zxhd", gj.getZxhd());
		values.put("pjhd", gj.getPjhd());
		values.put("hgl", gj.getHgl());
		values.put("GJLX", gj.getGjlx());
		values.put("GJLX_INDEX", gj.getGjlxIndex());
		values.put("clfs", gj.getClfs());
		values.put("csrq", gj.getCsrq());
		values.put("cdxx", gj.getCdxx());

		values.put("photopath1", gj.getPhotoPath1());
		values.put("photopath2", gj.getPhotoPath2());
		values.put("photopath3", gj.getPhotoPath3());
		values.put("photoremark1", gj.getPhotoRemark1());
		values.put("photoremark2", gj.getPhotoRemark2());
		values.put("photoremark3", gj.getPhotoRemark3());
		values.put("htybianhao", gj.getHtyBianhao());
		values.put("htymac", gj.getHtyMac());
		values.put("fsbz", gj.getFsbz());
		values.put("cjsj", gj.getCjsj());
		values.put("SCRQ", gj.getScrq());
		values.put("USER_ID", gj.getUserId());
		values.put("CUSTOM_ID", gj.getCustomId());
		values.put("JD", gj.getJd());
		values.put("WD", gj.getWd());
		values.put("LH", gj.getLh());
		values.put("DYH", gj.getDyh());
		values.put("LC", gj.getLc());
		// The cd column is written as null on every save and update; the object's cd list is
		// instead filled from lby_cd by getScrollData() and getScrollDataByWtbh.
		values.put("cd", (String)null);
		return values;
	}

	public long save(LbyGoujianObject gj){
		SQLiteDatabase db = DatabaseHelper.getSqLiteOpenHelper().getWritableDatabase();
		// The transaction wraps a single insert. setTransactionSuccessful must run before
		// endTransaction; otherwise endTransaction rolls the insert back.
		db.beginTransaction();
		// goujianId is -1 if the insert failed, and that value is stored in gj and returned.
		long goujianId = db.insert("lby_goujian", null, fromObject2ContentValues(gj));
		gj.setId(goujianId);

		db.setTransactionSuccessful();
		db.endTransaction();
		
		db.close();
		return goujianId;
	}
	
	public void deleteAll(){
		SQLiteDatabase db = DatabaseHelper.getSqLiteOpenHelper().getWritableDatabase();
		
		db.delete("lby_goujian", null, null);

		db.close();
	}
	
	public void delete(long goujianId){
		SQLiteDatabase db = DatabaseHelper.getSqLiteOpenHelper().getWritableDatabase();
		// Removes only the lby_goujian row; lby_cd rows with this goujian_id remain until
		// LbyCeDianDbManager.deleteByGoujianId is called for them.
		db.delete("lby_goujian", "id=?", new String[]{Long.toString(goujianId)});
		db.close();
	}
	
	public void update(LbyGoujianObject gj){
		SQLiteDatabase db = DatabaseHelper.getSqLiteOpenHelper().getWritableDatabase();
		
		// Matches on gj's id, so gj must come from save or a query first; when no row matches,
		// nothing changes.
		db.update("lby_goujian", fromObject2ContentValues(gj), "id=?", new String[]{Long.toString(gj.getId())});
		db.close();
	}
	
	private LbyGoujianObject fromCursorToObject(Cursor cursor){
		LbyGoujianObject gj = new LbyGoujianObject();
		// Reads each column by name, so every query that uses this passes a null projection to
		// select all columns.
		gj.setId(cursor.getLong(cursor.getColumnIndex("ID")));
		gj.setWtbh(cursor.getString(cursor.getColumnIndex("WTBH")));
		// A gcid of 0 is not copied, so the object keeps its own default for that field.
		long gcId = cursor.getLong(cursor.getColumnIndex("GCID"));
		if(gcId != 0)
			gj.setGcid(gcId);
		gj.setGcmc(cursor.getString(cursor.getColumnIndex("GCMC")));
		gj.setGjmc(cursor.getString(cursor.getColumnIndex("GJMC")));
		gj.setSjhd(cursor.getInt(cursor.getColumnIndex("SJHD")));
		gj.setZxbw(cursor.getString(cursor.getColumnIndex("ZXBW")));
		gj.setZdhd(cursor.getInt(cursor.getColumnIndex("ZDHD")));
		gj.setZxhd(cursor.getInt(cursor.getColumnIndex("ZXHD")));
		gj.setPjhd(cursor.getInt(cursor.getColumnIndex("PJHD")));
		gj.setHgl(cursor.getString(cursor.getColumnIndex("HGL")));
		gj.setGjlxIndex(cursor.getInt(cursor.getColumnIndex("GJLX_INDEX")));
		gj.setGjlx(cursor.getString(cursor.getColumnIndex("GJLX")));
		gj.setClfs(cursor.getString(cursor.getColumnIndex("CLFS")));
		gj.setCsrq(cursor.getString(cursor.getColumnIndex("CSRQ")));
		gj.setPhotoPath1(cursor.getString(cursor.getColumnIndex("PHOTOPATH1")));
		gj.setPhotoPath2(cursor.getString(cursor.getColumnIndex("PHOTOPATH2")));
		gj.setPhotoPath3(cursor.getString(cursor.getColumnIndex("PHOTOPATH3")));
		gj.setPhotoRemark1(cursor.getString(cursor.getColumnIndex("PHOTOREMARK1")));
		gj.setPhotoRemark2(cursor.getString(cursor.getColumnIndex("PHOTOREMARK2")));
		gj.setPhotoRemark3(cursor.getString(cursor.getColumnIndex("PHOTOREMARK3")));
		gj.setHtyBianhao(cursor.getString(cursor.getColumnIndex("HTYBIANHAO")));
		gj.setHtyMac(cursor.getString(cursor.getColumnIndex("HTYMAC")));
		gj.setCjsj(cursor.getString(cursor.getColumnIndex("CJSJ")));
		gj.setScrq(cursor.getString(cursor.getColumnIndex("SCRQ")));
		gj.setFsbz(cursor.getInt(cursor.getColumnIndex("FSBZ")));
		gj.setUserId(cursor.getLong(cursor.getColumnIndex("USER_ID")));
		gj.setCustomId(cursor.getLong(cursor.getColumnIndex("CUSTOM_ID")));
		gj.setJd(cursor.getDouble(cursor.getColumnIndex("JD")));
		gj.setWd(cursor.getDouble(cursor.getColumnIndex("WD")));
		gj.setLh(cursor.getString(cursor.getColumnIndex("LH")));
		gj.setDyh(cursor.getString(cursor.getColumnIndex("DYH")));
		gj.setLc(cursor.getString(cursor.getColumnIndex("LC")));
		return gj;
	}
	
	public LbyGoujianObject find(Long id){
		SQLiteDatabase db = DatabaseHelper.getSqLiteOpenHelper().getReadableDatabase();
		Cursor cursor = db.query("lby_goujian", null, "id=?", new String[]{id.toString()}, null, null, null);
		LbyGoujianObject fd = null;
		// When no row has this id, fd stays null and null is returned.
		if(cursor.moveToFirst()){
			fd = fromCursorToObject(cursor);
		}
		if(!cursor.isClosed())
			cursor.close();
		db.close();
		return fd;
	}
	
	public List<LbyGoujianObject> getScrollData(int flag){
		List<LbyGoujianObject> fds = new ArrayList<LbyGoujianObject>();
		SQLiteDatabase db = DatabaseHelper.getSqLiteOpenHelper().getReadableDatabase();
		// Returns only rows whose fsbz equals flag, oldest id first, without their lby_cd rows.
		Cursor cursor = db.query("lby_goujian", null, "fsbz=?", new String[]{Integer.toString(flag)}, null, null, "id asc", null);
		while(cursor.moveToNext()){
			LbyGoujianObject fd = fromCursorToObject(cursor);
			fds.add(fd);
		}
		if(!cursor.isClosed())
			cursor.close();
		db.close();
		return fds;
	}

	public List<LbyGoujianObject> getScrollData(){
		List<LbyGoujianObject> fds = new ArrayList<LbyGoujianObject>();
		SQLiteDatabase db = DatabaseHelper.getSqLiteOpenHelper().getReadableDatabase();
		// Returns all rows, newest id first, each with its lby_cd rows attached below.
		Cursor cursor = db.query("lby_goujian", null, null, null, null, null, "id desc", null);
		
		while(cursor.moveToNext()){
			LbyGoujianObject fd = fromCursorToObject(cursor);
			// Uses the overload that opens and closes its own handle, so each record adds one
			// separate query and one open/close.
			fd.setCd(LbyCeDianDbManager.getInstance().getByGoujianId(fd.getId()));
			fds.add(fd);
		}
		
		if(!cursor.isClosed())
			cursor.close();
		db.close();
		return fds;
	}

	public List<LbyGoujianObject> getScrollDataByWtbh(String wtbh){
		List<LbyGoujianObject> fds = new ArrayList<LbyGoujianObject>();
		SQLiteDatabase db = DatabaseHelper.getSqLiteOpenHelper().getReadableDatabase();
		Cursor cursor = db.query("lby_goujian", null, "WTBH=?", new String[]{wtbh}, null, null, "id desc", null);
		
		while(cursor.moveToNext()){
			LbyGoujianObject fd = fromCursorToObject(cursor);
			// Passes this method's open handle, so the child query runs on the same database
			// object and db is closed only once, after the loop.
			fd.setCd(LbyCeDianDbManager.getInstance().getByGoujianId(db, fd.getId()));
			fds.add(fd);
		}
		
		if(!cursor.isClosed())
			cursor.close();
		db.close();
		return fds;
	}
	
	public List<LbyGoujianObject> getScrollDataByIds(String ids){
		List<LbyGoujianObject> fds = new ArrayList<LbyGoujianObject>();
		SQLiteDatabase db = DatabaseHelper.getSqLiteOpenHelper().getReadableDatabase();
		// ids is pasted into the IN list as given, so it must be comma-separated ids such as
		// "3,5,9", which returns those rows in ascending id order without their lby_cd rows.
		Cursor cursor = db.query("lby_goujian", null, " id in(" + ids + ")", null, null, null, "id asc", null);
		
		while(cursor.moveToNext()){
			LbyGoujianObject fd = fromCursorToObject(cursor);
			fds.add(fd);
		}
		
		if(!cursor.isClosed())
			cursor.close();
		db.close();
		return fds;
	}
	
	public void updateFlag(String ids,int flag){
		SQLiteDatabase db = DatabaseHelper.getSqLiteOpenHelper().getWritableDatabase();
		// With ids "4,7" and flag 1, the statement reads update lby_goujian set fsbz= '1' where id
		// in( 4,7), so ids takes the same comma-separated form as in getScrollDataByIds.
		String sql = "update lby_goujian set fsbz= '"+flag+"' where id in( " + ids + ")"; 
		db.execSQL(sql);
		db.close();		
	}
	
	/**
	 * Updates rows listed in ids but not in notIds. With ids "1,2,3" and notIds "2", rows 1 and 3 get
	 * fsbz. Only fsbz is bound as a parameter; both lists are pasted as text.
	 */
	public void updateFlagNot(String ids,String notIds,String fsbz){
		SQLiteDatabase db = DatabaseHelper.getSqLiteOpenHelper().getWritableDatabase();
		String sql = "update lby_goujian set fsbz= ? where id in( " + ids + ") and id not in(" + notIds + ")"; 
		db.execSQL(sql, new Object[]{fsbz});
		db.close();
	}

    public List<String> getWtbhList(){
		List<String> list = new ArrayList<String>();
        SQLiteDatabase db = DatabaseHelper.getSqLiteOpenHelper().getReadableDatabase();
        // The projection is one string holding two expressions, which goes into the SELECT as
        // written. Grouping by WTBH yields one row per distinct value, so each wtbh appears only
        // once in the returned list.
        Cursor cursor = db.query("lby_goujian",
                new String[]{"WTBH, COUNT(WTBH) AS NUM"},
				null, null,"WTBH", null, null, null);
        
		while(cursor.moveToNext()){
			String wtbh = cursor.getString(cursor.getColumnIndex("WTBH"));
			list.add(wtbh);
		}
		cursor.close();
        db.close();
		return list;
    }
}
