/*
 * Reads and writes curve rows of table hty_cqqx in the curve database from
 * DatabaseHelper.getQxSqLiteOpenHelper, converting each row to and from QuxianObject. Every lookup
 * checks the static cache first and otherwise runs findList, which queries with a selection and
 * maps the rows. findAll and findSameType cache whole lists, while getEntityById and
 * getEntityByCode cache single objects. save, update and deleteInfo clear the whole cache as part
 * of each write. Cached objects are returned as the same instances, so a caller that edits them
 * changes what later callers get until the next clear.
 */
package com.pelralin.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvonor.object.QuxianObject;
import com.jalvonor.util.DataProcess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 曲线数据库相关操作
 */
public class CqqxDbManager {
	private static CqqxDbManager manager;
	/**
	 * Shared by every caller. Keys are "all", "sametype_" plus a curve code, an id as decimal
	 * text, and a bare curve code. save, update and deleteInfo empty it, so a changed curve is read
	 * again at once.
	 */
	private static Map<String, Object> cache = new HashMap<String, Object>();

	/**
	 * Creates the single instance on the first call and returns it afterwards.
	 */
	public static CqqxDbManager getInstance() {
		if (manager == null) {
			manager = new CqqxDbManager();
		}
		return manager;
	}

	private CqqxDbManager() {
	}

	/**
	 * 不同型号对应默认曲线id
	 * 
	 * @param xh
	 * @return
	 */
	public long getDefaultIdByXh(String xh) {
		// Only four exact model strings map to fixed ids; any other value, null included, returns
		// 0.
		if ("HT450-A".equals(xh))
			return 1426383112892l;
		if ("HT550-A".equals(xh))
			return 1426064499992l;
		if ("HT20-A".equals(xh))
			return 1426402088599l;
		if("HT75-A".equals(xh))
			return 1560492321430l;
		return 0;
	}

	/**
	 * 新增曲线
	 * @param entity
	 */
	public Long save(QuxianObject entity) {
		// Returns the row id from insert, which is -1 if the insert fails; the cache is cleared
		// either way.
		SQLiteDatabase db = DatabaseHelper.getQxSqLiteOpenHelper()
				.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("qx_name", entity.getQuxiangmingcheng());
		values.put("qxbh", entity.getCode());
		values.put("bzmc", entity.getBzmc());
		values.put("bzbh", entity.getBzbh());
		values.put("hgfc", entity.getHuiguifangcheng());
		values.put("thxz", entity.getTanhuaxiuzheng());
		values.put("csa", entity.getA());
		values.put("csb", entity.getB());
		values.put("csc", entity.getC());
		values.put("csk", entity.getK());
		values.put("fcu_max", entity.getFcuUP());
		values.put("fcu_min", entity.getFcuDown());
		values.put("dm_max", entity.getDmUP());
		values.put("dm_min", entity.getDmDown());
		// Flags are stored as 1 or 0, and findList turns only 1 back into true, so the two must
		// agree.
		values.put("bsfs", entity.isBensong() ? 1 : 0);
		values.put("sfxz", entity.isXiuzheng() ? 1 : 0);
		Long id = db.insert("hty_cqqx", null, values);
		db.close();
		cache.clear();
		return id;
	}

	public List<QuxianObject> findSameType(String cqCode) {
		String key = "sametype_" + cqCode;
		// An empty result is cached too, so a code with no matches is not queried again until a
		// write clears the cache.
		if (cache.containsKey(key)) {
			return (List<QuxianObject>) cache.get(key);
		}
		// Loads every row in qxbh order and filters in memory; this full list is not stored under
		// "all".
		List<QuxianObject> list = findList(null, null);
		List<QuxianObject> result = new ArrayList<QuxianObject>();
		for (QuxianObject entity : list) {
			if (DataProcess.isSameTypeQuxian(entity.getCode(), cqCode)) {
				result.add(entity);
			}
		}
		cache.put(key, result);
		return result;
	}

	public List<QuxianObject> findAll() {
		if (cache.containsKey("all")) {
			return (List<QuxianObject>)  cache.get("all");
		}
		List<QuxianObject> list = findList(null, null);
		cache.put("all", list);
		return list;
	}

	/**
	 * 获得曲线列表
	 * 
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	private List<QuxianObject> findList(String selection, String[] selectionArgs) {
		// Maps every matching row, in ascending qxbh order, to a new QuxianObject; a null
		// selection and null args read the whole table. Cursor and database are closed before the
		// list returns.
		List<QuxianObject> result = new ArrayList<QuxianObject>();
		SQLiteDatabase db = DatabaseHelper.getQxSqLiteOpenHelper()
				.getReadableDatabase();
		Cursor cursor = db.query("hty_cqqx", null, selection,
				selectionArgs, null, null, "qxbh ASC", null);
		while (cursor.moveToNext()) {
			QuxianObject entity = new QuxianObject();
			entity.setId(cursor.getLong(cursor.getColumnIndex("id")));
			entity.setQuxiangmingcheng(cursor.getString(cursor
					.getColumnIndex("qx_name")));
			entity.setCode(cursor.getString(cursor.getColumnIndex("qxbh")));
			entity.setBzmc(cursor.getString(cursor.getColumnIndex("bzmc")));
			entity.setBzbh(cursor.getString(cursor.getColumnIndex("bzbh")));
			entity.setHuiguifangcheng(cursor.getInt(cursor
					.getColumnIndex("hgfc")));
			entity.setTanhuaxiuzheng(cursor.getInt(cursor
					.getColumnIndex("thxz")));
			entity.setA(cursor.getDouble(cursor.getColumnIndex("csa")));
			entity.setB(cursor.getDouble(cursor.getColumnIndex("csb")));
			entity.setC(cursor.getDouble(cursor.getColumnIndex("csc")));
			entity.setK(cursor.getDouble(cursor.getColumnIndex("csk")));
			entity.setFcuUP(cursor.getInt(cursor.getColumnIndex("fcu_max")));
			entity.setFcuDown(cursor.getInt(cursor.getColumnIndex("fcu_min")));
			entity.setDmUP(cursor.getInt(cursor.getColumnIndex("dm_max")));
			entity.setDmDown(cursor.getInt(cursor.getColumnIndex("dm_min")));
			// Only a stored 1 gives true; 0 or any other number gives false.
			entity.setBensong(cursor.getInt(cursor.getColumnIndex("bsfs")) == 1);
			entity.setXiuzheng(cursor.getInt(cursor.getColumnIndex("sfxz")) == 1);
			result.add(entity);
		}
		cursor.close();
		db.close();
		return result;
	}

	/**
	 * 删除曲线信息
	 * 
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	public int deleteInfo(String selection, String[] selectionArgs) {
		SQLiteDatabase db = DatabaseHelper.getQxSqLiteOpenHelper()
				.getReadableDatabase();
		cache.clear();
		// A null selection deletes every row; the result is the number of rows removed.
		return db.delete("hty_cqqx", selection, selectionArgs);
	}

	public QuxianObject getEntityById(long qxId) {
		// Id keys are the decimal text of the id, e.g. 42 is stored under "42", in the same map as
		// code keys.
		String key = String.valueOf(qxId);
		if (cache.containsKey(key)) {
			return (QuxianObject) cache.get(key);
		}
		List<QuxianObject> list = findList("id=?",
				new String[] { String.valueOf(qxId) });
		if (list != null && !list.isEmpty()) {
			QuxianObject qx = list.get(0);
			cache.put(key, qx);
			return qx;
		}
		// A miss is not cached, so a missing id or code is looked up again on every call.
		return null;
	}

	public QuxianObject getEntityByCode(String code) {
		if (cache.containsKey(code)) {
			return (QuxianObject) cache.get(code);
		}
		// If several rows share the code, the first row the query returns is used and cached.
		List<QuxianObject> list = findList("qxbh=?", new String[] { code });
		if (list != null && !list.isEmpty()) {
			QuxianObject qx = list.get(0);
			cache.put(code, qx);
			return qx;
		}
		return null;
	}

	/**
	 * Overwrites every mapped column of the row whose id matches, and empties the cache.
	 */
	public void update(QuxianObject entity) {
		SQLiteDatabase db = DatabaseHelper.getQxSqLiteOpenHelper()
				.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("qx_name", entity.getQuxiangmingcheng());
		values.put("qxbh", entity.getCode());
		values.put("bzmc", entity.getBzmc());
		values.put("bzbh", entity.getBzbh());
		values.put("hgfc", entity.getHuiguifangcheng());
		values.put("thxz", entity.getTanhuaxiuzheng());
		values.put("csa", entity.getA());
		values.put("csb", entity.getB());
		values.put("csc", entity.getC());
		values.put("csk", entity.getK());
		values.put("fcu_max", entity.getFcuUP());
		values.put("fcu_min", entity.getFcuDown());
		values.put("dm_max", entity.getDmUP());
		values.put("dm_min", entity.getDmDown());
		values.put("bsfs", entity.isBensong() ? 1 : 0);
		values.put("sfxz", entity.isXiuzheng() ? 1 : 0);
		// Matches on entity.getId(); if no row has that id nothing is changed and no error is
		// raised, but the cache is still cleared.
		db.update("hty_cqqx", values, "id=?",
				new String[] { String.valueOf(entity.getId()) });
		db.close();
		cache.clear();
	}
}
