/*
 * Opens an existing database file at a fixed path built from UtilTool.DATABASE_PATH_OLD and
 * UtilTool.DB_NAME_OLD. onCreate and onUpgrade do nothing, so this helper never builds or changes
 * tables and works only with what the file already holds. dbExist checks for the file without
 * opening it, which lets callers test first, because opening through a SQLiteOpenHelper creates
 * the file when it is missing.
 */
package com.pelralin.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelralin.app.LRAppApplication;
import com.pelralin.util.UtilTool;

import java.io.File;

public class OldDatabaseHelper  extends SQLiteOpenHelper {
    private static final int VERSION = 1;
    private static SQLiteOpenHelper helper;
    private OldDatabaseHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, databaseName, factory, version);
    }

    private OldDatabaseHelper(Context context, String databaseName, int version) {
        this(context, databaseName, null, version);
    }

    private OldDatabaseHelper(Context context, String databaseName) {
        this(context, databaseName, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    public static boolean dbExist(){
        File dbFile = new File(UtilTool.DATABASE_PATH_OLD + UtilTool.DB_NAME_OLD);
        return dbFile.exists();
    }
    /**
     * 获取旧数据库的帮助类
     */
    public static SQLiteOpenHelper getSqLiteOpenHelper(){
        // Built once with the application context from LRAppApplication and VERSION 1, then the
        // same helper is returned on every later call.
        if(helper == null){
            String db_name = UtilTool.DATABASE_PATH_OLD + UtilTool.DB_NAME_OLD;
            helper = new OldDatabaseHelper(LRAppApplication.context(), db_name);
        }
        return helper;
    }
}
