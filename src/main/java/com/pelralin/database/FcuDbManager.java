package com.pelralin.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class FcuDbManager {
	/**
	 * The arguments are matched against rm and dm, both bound as Double.toString
	 * text. Returns rows in id order, or an empty list.
	 */
	public List<Fcu> getScrollData(double rm, double dm) {
		List<Fcu> fcuList = new ArrayList<Fcu>();
		SQLiteDatabase db = DatabaseHelper.getSqLiteOpenHelper()
				.getReadableDatabase();
		Cursor cursor = db.query("fcu", null, "rm=? and dm=? ",
				new String[] { Double.toString(rm), Double.toString(dm) }, null, null,
				"id asc", null);
		while (cursor.moveToNext()) {
			Fcu entity = new Fcu();
			entity.setRm(cursor.getDouble(cursor.getColumnIndex("rm")));
			entity.setDm(cursor.getDouble(cursor.getColumnIndex("dm")));
			entity.setFcu(cursor.getDouble(cursor.getColumnIndex("modifyvalue")));
			
			fcuList.add(entity);
		}

		cursor.close();
		db.close();
		return fcuList;
	}
	
	
}
