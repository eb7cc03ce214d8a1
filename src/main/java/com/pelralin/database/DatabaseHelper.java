/*
 * Opens the app's two SQLite files through two lazily created static helpers, one for the main
 * database and one for the curve database, both at VERSION. onCreate creates nothing, so a file
 * that does not yet exist starts with no tables.
 */
package com.pelralin.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelralin.app.LRAppApplication;
import com.pelralin.util.UtilTool;

public class DatabaseHelper extends SQLiteOpenHelper {

	
	private static SQLiteOpenHelper helper = null;
	private static SQLiteOpenHelper qx_helper = null;
	/**
	 * Raising this runs onUpgrade on files opened at a lower version; only the step from 1 to 2 is
	 * handled.
	 */
	private static final int VERSION  =2;
	
	private DatabaseHelper(Context context, String name,SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		
	}
	
	private DatabaseHelper(Context context,String name,int version)
	{
		this(context,name,null,version);
	}
	
	private DatabaseHelper(Context context,String name)
	{
		this(context,name,VERSION);
	}

	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any other version pair changes nothing.
		if(newVersion==2 && oldVersion==1){
			String sql = "ALTER TABLE hty_goujian ADD  SDSR char(1);";
			db.execSQL(sql);
		}
	}

	/**
	 * 获取系统默认的数据库连接，使用WritableDatabase即可获取数据连接
	 * 
	 * @return
	 */
	public static SQLiteOpenHelper getSqLiteOpenHelper() {
		if (helper == null) {
			// The path is plain concatenation of the files directory and the UtilTool constants;
			// no separator is added here.
			String path = LRAppApplication.context().getFilesDir().getPath()
					+ UtilTool.DATABASE_PATH + UtilTool.DB_NAME;
			helper = new DatabaseHelper(LRAppApplication.context(), path);
		}
		return helper;
	}
	
	public static SQLiteOpenHelper getQxSqLiteOpenHelper(){
		if (qx_helper == null) {
			String path = LRAppApplication.context().getFilesDir().getPath() + UtilTool.DATABASE_PATH + UtilTool.QX_DB_NAME;
			qx_helper = new DatabaseHelper(LRAppApplication.context(), path);
		}
		return qx_helper;
	}

}
