/*
 * Returns every fcuzjss row whose rm and dm equal the arguments, in id order, as Fcu objects with
 * modifyvalue in fcu; no match gives an empty list.
 */
package com.pelralin.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class FcuZjssDbManager {
	public List<Fcu> getScrollData(double rm, double dm){
		List<Fcu> fcuList = new ArrayList<Fcu>();
		SQLiteDatabase db = DatabaseHelper.getSqLiteOpenHelper().getReadableDatabase();
		// String.valueOf on a double gives the same text as Double.toString, e.g. 30 is bound as
		// "30.0".
		Cursor cursor = db.query("fcuzjss", null, "rm=? and dm=? ",
				new String[] { String.valueOf(rm), String.valueOf(dm)}, null, null,"id asc", null);
		
		while(cursor.moveToNext()){
			Fcu entity = new Fcu();
			entity.setRm(cursor.getDouble(cursor.getColumnIndex("rm")));
			entity.setDm(cursor.getDouble(cursor.getColumnIndex("dm")));
			entity.setFcu(cursor.getDouble(cursor.getColumnIndex("modifyvalue")));
			
			fcuList.add(entity);
		}
		
		if(!cursor.isClosed()){
			cursor.close();
		}
		
		db.close();
		return fcuList;
	}
}
