/*
 * Loads rows from the angle table whose rm and angle columns match the given values, as Angle
 * objects ordered by id.
 */
package com.pelralin.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class AngleDbManager {

    
	public List<Angle> getScrollData( double rm, double angle) {
		List<Angle> angleList = new ArrayList<Angle>();
		SQLiteDatabase db = DatabaseHelper.getSqLiteOpenHelper().getReadableDatabase();
		// Both values are bound as Double.toString text, so 20 is sent as "20.0". No match yields
		// an empty list.
		Cursor cursor = db.query("angle", null,"rm=? and angle=?", new String[]{Double.toString(rm),Double.toString(angle)}, null, null, "id asc",  null);
		while(cursor.moveToNext()){
    		
    		Angle entity = new Angle();
    		entity.setRm(cursor.getDouble(cursor.getColumnIndex("rm")));
    		entity.setAngle(cursor.getDouble(cursor.getColumnIndex("angle")));
    		entity.setModifyvalue(cursor.getDouble(cursor.getColumnIndex("modifyvalue")));
    		angleList.add(entity);
		}		
		// The cursor and the database are both closed before the list is returned.
		cursor.close();
		db.close();
		return angleList;
	}
}
