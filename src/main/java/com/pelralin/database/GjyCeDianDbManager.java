/*
 * Stores and loads GjyCeDianObject points in table gjy_cd of the main database, each tied to a
 * goujian id and tagged with DIRECTION "X" or "Y". The methods that take a SQLiteDatabase use the
 * caller's connection and never close it, so several can run on one open database; the others open
 * and close their own. fromObject2ContentValues and fromCursorToObject are the two halves of the
 * column mapping and must change together.
 */
package com.pelralin.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvonor.object.GjyCeDianObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 混凝土测点
 */
public class GjyCeDianDbManager {

	private static GjyCeDianDbManager manager;

	/**
	 * Creates the single instance on the first call and returns it afterwards.
	 */
	public static GjyCeDianDbManager getInstance() {
		if (manager == null) {
			manager = new GjyCeDianDbManager();
		}
		return manager;
	}

	/**
	 * A null list is a no-op; each object gets the goujian id first, then the row id from insert,
	 * which is -1 on failure.
	 */
	private void save(SQLiteDatabase db, Long goujianId,
			List<GjyCeDianObject> list, String direction) {
		if (list == null) {
			return;
		}
		for (GjyCeDianObject c : list) {
			c.setGoujianId(goujianId);
			long id = db.insert("gjy_cd", null,
					fromObject2ContentValues(c, direction));
			c.setId(id);
		}
	}

	/**
	 * Stores the list with DIRECTION "X"; saveY is the same with "Y".
	 */
	public void saveX(SQLiteDatabase db, Long goujianId,
			List<GjyCeDianObject> list) {
		save(db, goujianId, list, "X");
	}

	public void saveY(SQLiteDatabase db, Long goujianId,
			List<GjyCeDianObject> list) {
		save(db, goujianId, list, "Y");
	}

	/**
	 * Removes the rows of every goujian, not just one.
	 */
	public void deleteAll() {
		SQLiteDatabase db = DatabaseHelper.getSqLiteOpenHelper()
				.getWritableDatabase();
		db.delete("gjy_cd", null, null);
		db.close();
	}

	public void deleteByGoujianId(long goujianId) {
		SQLiteDatabase db = DatabaseHelper.getSqLiteOpenHelper()
				.getWritableDatabase();
		db.delete("gjy_cd", "goujian_id=?",
				new String[] { Long.toString(goujianId) });
		db.close();
	}

	/**
	 * Leaves db open, unlike the overload above, so it can run inside the caller's work.
	 */
	public void deleteByGoujianId(SQLiteDatabase db, long goujianId) {
		db.delete("gjy_cd", "goujian_id=?",
				new String[] { Long.toString(goujianId) });
	}

	/**
	 * A null id throws NullPointerException at id.toString().
	 */
	public void delete(Integer id) {
		SQLiteDatabase db = DatabaseHelper.getSqLiteOpenHelper()
				.getWritableDatabase();
		db.delete("gjy_cd", "id=?",
				new String[] { id.toString() });
		db.close();
	}

	public List<GjyCeDianObject> getByGoujianIdX(SQLiteDatabase db,
			Long goujianId) {
		List<GjyCeDianObject> list = new ArrayList<GjyCeDianObject>();
		Cursor cursor = null;
		try {
			// Rows come back in id order, which is insert order; the cursor is closed in finally
			// even if mapping fails. A null goujianId throws at toString().
			cursor = db.query("gjy_cd", null,
					"goujian_id=? and DIRECTION=?", new String[] {
							goujianId.toString(), "X" }, null, null, "id asc",
					null);
			while (cursor.moveToNext()) {
				list.add(fromCursorToObject(cursor));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	public List<GjyCeDianObject> getByGoujianIdY(SQLiteDatabase db,
			Long goujianId) {
		List<GjyCeDianObject> list = new ArrayList<GjyCeDianObject>();
		Cursor cursor = null;
		try {
			// Unlike the X query, rows are sorted by ROW rather than id.
			cursor = db.query("gjy_cd", null,
					"goujian_id=? and DIRECTION=?", new String[] {
							goujianId.toString(), "Y" }, null, null,
					"ROW asc", null);
			while (cursor.moveToNext()) {
				list.add(fromCursorToObject(cursor));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	public long getCount(int goujianId) {
		SQLiteDatabase db = DatabaseHelper.getSqLiteOpenHelper()
				.getReadableDatabase();
		Cursor cursor = db.query("gjy_cd",
				new String[] { "count(*)" }, "goujian_id=?",
				new String[] { Integer.toString(goujianId) }, null, null, null);
		// count(*) always yields exactly one row, so no check is needed before getLong; it is 0
		// when the goujian has no points.
		cursor.moveToNext();
		long result = cursor.getLong(0);
		cursor.close();
		db.close();
		return result;
	}

	private ContentValues fromObject2ContentValues(GjyCeDianObject c,
			String direction) {
		ContentValues values = new ContentValues();
		values.put("GOUJIAN_ID", c.getGoujianId());
		values.put("CDBH", c.getCdbh());
		values.put("HD", c.getHd());
		values.put("ROW", c.getRow());
		// Stored inverted: true is written as "0" and false as "1". fromCursorToObject reads "0"
		// as true, so both places must change together.
		values.put("HG", c.isHg() ? "0" : "1");
		values.put("HH", c.isHh() ? "0" : "1");
		values.put("SEQ_INDEX", c.getIndex());
		values.put("WY", c.getWy());
		values.put("ZJ", c.getZj());
		values.put("DIRECTION", direction);
		// Only the values present are written, at most six: an array of length 3 fills VALUE_0 to
		// VALUE_2 and leaves the rest out of the insert; elements past index 5 are dropped.
		if (c.getValue() != null) {
			if (c.getValue().length > 0) {
				values.put("VALUE_0", c.getValue()[0]);
			}
			if (c.getValue().length > 1) {
				values.put("VALUE_1", c.getValue()[1]);
			}
			if (c.getValue().length > 2) {
				values.put("VALUE_2", c.getValue()[2]);
			}
			if (c.getValue().length > 3) {
				values.put("VALUE_3", c.getValue()[3]);
			}
			if (c.getValue().length > 4) {
				values.put("VALUE_4", c.getValue()[4]);
			}
			if (c.getValue().length > 5) {
				values.put("VALUE_5", c.getValue()[5]);
			}
		}
		return values;
	}

	private GjyCeDianObject fromCursorToObject(Cursor cursor) {
		GjyCeDianObject result = new GjyCeDianObject();
		result.setId(cursor.getLong(cursor.getColumnIndex("ID")));
		result.setDirection(cursor
				.getString(cursor.getColumnIndex("DIRECTION")));
		result.setGoujianId(cursor.getLong(cursor
				.getColumnIndex("GOUJIAN_ID")));
		result.setCdbh(cursor.getString(cursor.getColumnIndex("CDBH")));
		result.setHd(cursor.getInt(cursor.getColumnIndex("HD")));
		result.setRow(cursor.getInt(cursor.getColumnIndex("ROW")));
		// Only a stored "0" reads back as true, matching the inverted write; null gives false.
		result.setHg("0".equals(cursor.getString(cursor
				.getColumnIndex("HG"))));
		result.setHh("0".equals(cursor.getString(cursor
				.getColumnIndex("HH"))));
		result.setIndex(cursor.getInt(cursor.getColumnIndex("SEQ_INDEX")));
		result.setWy(cursor.getInt(cursor.getColumnIndex("WY")));
		result.setZj(cursor.getInt(cursor.getColumnIndex("ZJ")));
		int value = cursor.getInt(cursor.getColumnIndex("VALUE_0"));
		// A first value of 0 is taken as no readings, so VALUE_1 to VALUE_5 are not read even if
		// they are nonzero.
		if (value != 0) {
			result.setValue(0, value);

			result.setValue(1, cursor.getInt(cursor.getColumnIndex("VALUE_1")));
			result.setValue(2, cursor.getInt(cursor.getColumnIndex("VALUE_2")));
			result.setValue(3, cursor.getInt(cursor.getColumnIndex("VALUE_3")));
			result.setValue(4, cursor.getInt(cursor.getColumnIndex("VALUE_4")));
			result.setValue(5, cursor.getInt(cursor.getColumnIndex("VALUE_5")));
		}
		return result;
	}

}
