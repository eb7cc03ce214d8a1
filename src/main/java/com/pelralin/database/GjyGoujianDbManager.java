/*
 * Stores and loads rows of the gjy_goujian table, turning each row into a GjyGoujianObject through
 * fromCursorToObject and each object back into column values through fromObject2ContentValues. The
 * child X and Y lists are written, read and deleted by GjyCeDianDbManager on the same
 * SQLiteDatabase handle this class opened, so they share its transaction and finish before that
 * handle is closed. Each reading or writing method opens its own handle from DatabaseHelper and
 * closes it before returning, so no connection is kept between calls. Only find and
 * getScrollDataByWtbh fill in the child lists; the other queries return objects without them.
 */
package com.pelralin.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvonor.object.GjyGoujianObject;

import java.util.ArrayList;
import java.util.List;

//数据库直接操作类
public class GjyGoujianDbManager {
	
	/**
	 * Shared instance, created lazily by getInstance; it holds no other state, since every method
	 * fetches a fresh database handle.
	 */
	private static GjyGoujianDbManager manager = null;
	public static GjyGoujianDbManager getInstance() {
		if (manager == null)
			manager = new GjyGoujianDbManager();
		return manager;
	}
	
	//保存
	public long save(GjyGoujianObject goujian){
		// Overwritten by insert below, which itself returns the new row id or -1 when the insert
		// fails.
		long id = -1;
		SQLiteDatabase db = DatabaseHelper.getSqLiteOpenHelper().getWritableDatabase();
		db.beginTransaction();
		id = db.insert("gjy_goujian", null, fromObject2ContentValues(goujian));
		// The new id is written back into the object before the child saves, because saveX and
		// saveY link their rows through goujian.getId().
		goujian.setId(id);
		//保存测点X方向
		GjyCeDianDbManager.getInstance().saveX(db, goujian.getId(), goujian.getXcequs());
		//保存测点Y方向
		GjyCeDianDbManager.getInstance().saveY(db, goujian.getId(), goujian.getYcequs());
		// Marking success is what makes endTransaction commit the parent row and both child lists
		// together; without it endTransaction rolls all three back.
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		return id;
	}
	
	//全部删除
	public void deleteAll(){
		SQLiteDatabase db = DatabaseHelper.getSqLiteOpenHelper().getWritableDatabase();
		// A null where clause with null arguments removes every row of gjy_goujian.
		db.delete("gjy_goujian", null, null);
		db.close();
	}
	//删除
	public void delete(Long id){
		SQLiteDatabase db = DatabaseHelper.getSqLiteOpenHelper().getWritableDatabase();
		db.beginTransaction();
		// The parent row and its child rows are deleted on one handle inside one transaction, so
		// they are committed together; id must be non-null because it becomes the query argument
		// through toString.
		db.delete("gjy_goujian", "id=?", new String[]{id.toString()});
		GjyCeDianDbManager.getInstance().deleteByGoujianId(db, id);
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	//更新
	public void update(GjyGoujianObject goujian){
		SQLiteDatabase db = DatabaseHelper.getSqLiteOpenHelper().getWritableDatabase();
		// Rewrites every mapped column of the row whose id matches, leaving the child lists as
		// they are; an id with no row simply updates zero rows.
		db.update("gjy_goujian", fromObject2ContentValues(goujian), "id=?", new String[]{Long.toString(goujian.getId())});
		db.close();
	}
	//查询-1条
	public GjyGoujianObject find(Long id){
		// Stays null when no row has this id, so callers receive null rather than an empty object.
		GjyGoujianObject rec = null;
		SQLiteDatabase db = DatabaseHelper.getSqLiteOpenHelper().getReadableDatabase();
		Cursor cursor = db.query("gjy_goujian", null, "id=?", new String[]{id.toString()}, null, null, null);
		if(cursor.moveToFirst()){
			rec = fromCursorToObject(cursor);
			// Children are loaded on the same handle before it is closed below; the same id is
			// passed so they match the row just read.
			rec.setXcequs(GjyCeDianDbManager.getInstance().getByGoujianIdX(db, id));
			rec.setYcequs(GjyCeDianDbManager.getInstance().getByGoujianIdY(db, id));
		}
		cursor.close();
		db.close();
		return rec;
	}
	
	//按发送标志获取
	public List<GjyGoujianObject> getScrollData(int fsbz){
		List<GjyGoujianObject> datas = new ArrayList<GjyGoujianObject>();
		SQLiteDatabase db = DatabaseHelper.getSqLiteOpenHelper().getReadableDatabase();
		// Rows whose fsbz equals the given flag, oldest id first; the child lists are left unset.
		Cursor cursor = db.query("gjy_goujian", null, "fsbz=?", new String[]{Integer.toString(fsbz)}, null, null, "id asc", null);
		while(cursor.moveToNext()){
			datas.add(fromCursorToObject(cursor));
		}
		cursor.close();
		db.close();
		return datas;
	}
	//获取全部
	public List<GjyGoujianObject> getScrollData(){
		List<GjyGoujianObject> datas = new ArrayList<GjyGoujianObject>();
		SQLiteDatabase db = DatabaseHelper.getSqLiteOpenHelper().getReadableDatabase();
		// Every row, newest id first, without child lists.
		Cursor cursor = db.query("gjy_goujian", null, null, null, null, null, "id desc", null);
		while(cursor.moveToNext()){
			datas.add(fromCursorToObject(cursor));
		}		
		if(!cursor.isClosed())cursor.close();
		db.close();				
		return datas;
	}
	
	//按委托编号获取
	public List<GjyGoujianObject> getScrollDataByWtbh(String wtbh){
		List<GjyGoujianObject> datas = new ArrayList<GjyGoujianObject>();
		SQLiteDatabase db = DatabaseHelper.getSqLiteOpenHelper().getReadableDatabase();
		// Rows with this WTBH, newest id first; each row costs two extra child queries for its X
		// and Y lists.
		Cursor cursor = db.query("gjy_goujian", null, "WTBH=?", new String[]{wtbh}, null, null, "id desc", null);
		while(cursor.moveToNext()){
			GjyGoujianObject rec = fromCursorToObject(cursor);
			rec.setXcequs(GjyCeDianDbManager.getInstance().getByGoujianIdX(db, rec.getId()));
			rec.setYcequs(GjyCeDianDbManager.getInstance().getByGoujianIdY(db, rec.getId()));
			datas.add(rec);
		}
		cursor.close();
		db.close();
		return datas;
	}
	
	//按IDS获取
	public List<GjyGoujianObject> getScrollDataByIds(String ids){
		List<GjyGoujianObject> datas = new ArrayList<GjyGoujianObject>();
		SQLiteDatabase db = DatabaseHelper.getSqLiteOpenHelper().getReadableDatabase();
		// ids is placed into the where text as it is, so it must already be a comma-separated list
		// of ids, for example "3,7,9" giving " id in(3,7,9)"; results come back oldest id first
		// without child lists.
		Cursor cursor = db.query("gjy_goujian", null, " id in(" + ids + ")", null, null, null, "id asc", null);
		while(cursor.moveToNext()){
			datas.add(fromCursorToObject(cursor));
		}
		cursor.close();
		db.close();
		return datas;
	}
	
	//获取 委托编号-distinct
	public List<String> getWtbhList(){
		List<String> datas = new ArrayList<String>();
		SQLiteDatabase db = DatabaseHelper.getSqLiteOpenHelper().getReadableDatabase();
		// The whole column expression is passed as one entry and rows are grouped by WTBH, so the
		// list gets one entry per distinct WTBH value; no order is requested.
		Cursor cursor = db.query("gjy_goujian", new String[] {"WTBH, COUNT(WTBH) AS NUM"}, null, null, "WTBH", null, null, null);
		while(cursor.moveToNext()){
			datas.add(cursor.getString(	cursor.getColumnIndex("WTBH")));
		}
		cursor.close();
		db.close();
		return datas;
	}

	//更新发送标志
	public void updateFlag(String paramIds, int flag) {
		SQLiteDatabase db = DatabaseHelper.getSqLiteOpenHelper().getWritableDatabase();
		// Both values are written into the SQL text; for flag 1 and paramIds "4,5" the statement
		// becomes update gjy_goujian set fsbz= '1' where id in( 4,5).
		db.execSQL("update gjy_goujian set fsbz= '" + flag + "' where id in( " + paramIds + ")");
		db.close();
	}
	
	//cursor->bean转换
	private GjyGoujianObject fromCursorToObject(Cursor cursor){
		GjyGoujianObject goujian = new GjyGoujianObject();
		goujian.setId(cursor.getLong(cursor.getColumnIndex("ID")));
		goujian.setWtbh(cursor.getString(cursor.getColumnIndex("WTBH")));
		long gcid = cursor.getLong(cursor.getColumnIndex("GCID"));
		// A stored GCID of 0 is treated as absent: setGcid is skipped and the object keeps its own
		// default.
		if(gcid != 0)goujian.setGcid(gcid);
		goujian.setGjmc(cursor.getString(cursor.getColumnIndex("GJMC")));
		goujian.setGcmc(cursor.getString(cursor.getColumnIndex("GCMC")));
		goujian.setGjlx(cursor.getInt(cursor.getColumnIndex("GJLX")));
		goujian.setSmlx(cursor.getInt(cursor.getColumnIndex("SMLX")));
		goujian.setZhgl(cursor.getDouble(cursor.getColumnIndex("ZHGL")));
		goujian.setYzjzj(cursor.getInt(cursor.getColumnIndex("YZJZJ")));
		goujian.setYgjzj(cursor.getInt(cursor.getColumnIndex("YGJZJ")));
		goujian.setYsjhd(cursor.getInt(cursor.getColumnIndex("YSJHD")));
		goujian.setYsjjj(cursor.getInt(cursor.getColumnIndex("YSJJJ")));
		goujian.setYsmjl(cursor.getInt(cursor.getColumnIndex("YSMJL")));
		goujian.setYhgs(cursor.getInt(cursor.getColumnIndex("YHGS")));
		goujian.setYhgl(cursor.getDouble(cursor.getColumnIndex("YHGL")));
		goujian.setXzjzj(cursor.getInt(cursor.getColumnIndex("XZJZJ")));
		goujian.setXgjzj(cursor.getInt(cursor.getColumnIndex("XGJZJ")));
		goujian.setXsjhd(cursor.getInt(cursor.getColumnIndex("XSJHD")));
		goujian.setXsjjj(cursor.getInt(cursor.getColumnIndex("XSJJJ")));
		goujian.setXsmjl(cursor.getInt(cursor.getColumnIndex("XSMJL")));
		goujian.setXhgs(cursor.getInt(cursor.getColumnIndex("XHGS")));
		goujian.setXhgl(cursor.getDouble(cursor.getColumnIndex("XHGL")));
		goujian.setPhotoPath1(cursor.getString(cursor.getColumnIndex("PHOTOPATH1")));
		goujian.setPhotoPath2(cursor.getString(cursor.getColumnIndex("PHOTOPATH2")));
		goujian.setPhotoPath3(cursor.getString(cursor.getColumnIndex("PHOTOPATH3")));
		goujian.setPhotoRemark1(cursor.getString(cursor.getColumnIndex("PHOTOREMARK1")));
		goujian.setPhotoRemark2(cursor.getString(cursor.getColumnIndex("PHOTOREMARK2")));
		goujian.setPhotoRemark3(cursor.getString(cursor.getColumnIndex("PHOTOREMARK3")));
		goujian.setHtyBianhao(cursor.getString(cursor.getColumnIndex("HTYBIANHAO")));
		goujian.setHtyMac(cursor.getString(cursor.getColumnIndex("HTYMAC")));
		goujian.setCjsj(cursor.getString(cursor.getColumnIndex("CJSJ")));
		goujian.setScrq(cursor.getString(cursor.getColumnIndex("SCRQ")));
		goujian.setFsbz(cursor.getInt(cursor.getColumnIndex("FSBZ")));
		goujian.setUserId(cursor.getLong(cursor.getColumnIndex("USER_ID")));
		goujian.setCustomId(cursor.getLong(cursor.getColumnIndex("CUSTOM_ID")));
		goujian.setJd(cursor.getDouble(cursor.getColumnIndex("JD")));
		goujian.setWd(cursor.getDouble(cursor.getColumnIndex("WD")));
		return goujian;
	}
	
	//bean->mapValue
	private ContentValues fromObject2ContentValues(GjyGoujianObject goujian){
		ContentValues values = new ContentValues();
		values.put("WTBH", goujian.getWtbh());
		values.put("GCID", goujian.getGcid());
		values.put("GCMC", goujian.getGcmc());
		values.put("GJMC", goujian.getGjmc());
		values.put("GJLX", goujian.getGjlx());
		values.put("SMLX", goujian.getSmlx());
		values.put("ZHGL", goujian.getZhgl());
		values.put("YZJZJ", goujian.getYzjzj());
		values.put("YGJZJ", goujian.getYgjzj());
		values.put("YSJHD", goujian.getYsjhd());
		values.put("YSJJJ", goujian.getYsjjj());
		values.put("YSMJL", goujian.getYsmjl());
		values.put("YCDS",  goujian.getYcds());
		values.put("YHGS", goujian.getYhgs());
		values.put("YHGL", goujian.getYhgl());
		values.put("XZJZJ", goujian.getXzjzj());
		values.put("XGJZJ", goujian.getXgjzj());
		values.put("XSJHD", goujian.getXsjhd());
		values.put("XSJJJ", goujian.getXsjjj());
		values.put("XSMJL", goujian.getXsmjl());
		values.put("XCDS",  goujian.getXcds());
		values.put("XHGS", goujian.getXhgs());
		values.put("XHGL", goujian.getXhgl());
		values.put("PHOTOPATH1", goujian.getPhotoPath1());
		values.put("PHOTOPATH2", goujian.getPhotoPath2());
		values.put("PHOTOPATH3", goujian.getPhotoPath3());
		values.put("PHOTOREMARK1", goujian.getPhotoRemark1());
		values.put("PHOTOREMARK2", goujian.getPhotoRemark2());
		values.put("PHOTOREMARK3", goujian.getPhotoRemark3());
		values.put("HTYBIANHAO", goujian.getHtyBianhao());
		values.put("HTYMAC", goujian.getHtyMac());
		values.put("FSBZ", goujian.getFsbz());
		values.put("CJSJ", goujian.getCjsj());
		values.put("SCRQ", goujian.getScrq());
		values.put("USER_ID", goujian.getUserId());
		values.put("CUSTOM_ID", goujian.getCustomId());
		values.put("JD", goujian.getJd());
		values.put("WD", goujian.getWd());
		return values;
	}
	
}
