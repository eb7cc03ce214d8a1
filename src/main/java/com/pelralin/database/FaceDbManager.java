package com.pelralin.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 回弹法
 */

public class FaceDbManager {

	/**
	 * The arguments are matched against columns rm and face. Both are bound as
	 * Double.toString text, e.g. 30 is passed as "30.0". Returns an empty list when no row
	 * matches.
	 */
	public List<Face> getScrollData(double rm, double face) {
		List<Face> fcuList = new ArrayList<Face>();
		SQLiteDatabase db = DatabaseHelper.getSqLiteOpenHelper()
				.getReadableDatabase();
		Cursor cursor = db.query("face", null, "rm=? and face=? ",
				new String[] { Double.toString(rm), Double.toString(face) }, null, null,
				"id asc", null);
		while (cursor.moveToNext()) {
			Face entity = new Face();
			entity.setRm(cursor.getDouble(cursor.getColumnIndex("rm")));
			entity.setFace(cursor.getDouble(cursor.getColumnIndex("face")));
			entity.setModifyvalue(cursor.getDouble(cursor.getColumnIndex("modifyvalue")));
			
			fcuList.add(entity);
		}

		cursor.close();
		db.close();
		return fcuList;
	}
}
