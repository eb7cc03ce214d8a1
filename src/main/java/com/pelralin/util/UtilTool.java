/*
 * Static helpers for an Android app: turning a photo into Base64 JPEG text, loading bitmaps from
 * an http URL or a file path, writing bytes or text to files, building storage paths, rounding
 * numbers to half or quarter steps, and preparing the app's SQLite database. checkDataBase drives
 * database setup. If the database cannot be opened, it calls copyDataBase to write the bundled
 * copy, then copyDataFromOldDB moves rows from the old database. convertQXid remaps JCYJ ids both
 * in those rows and in the "sysset" preferences that getSharedPreferences also opens. The storage
 * path fields are public and mutable, and they are built once when the class loads.
 */
package com.pelralin.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.jalvonor.object.GoujianObject;
import com.pelralin.database.DatabaseHelper;
import com.pelralin.database.OldDatabaseHelper;
import com.pelralin.ui.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.pelralin.json.JSONObject;

public class UtilTool {
	
	/*
	 * object转换为二进制流
	 */
	public static byte[] object2byte(Object ts) {

		// Serializes ts with Java object serialization; a non-Serializable ts makes writeObject
		// throw an IOException, which is printed and swallowed, and the method still returns
		// whatever bytes reached the buffer.
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ObjectOutputStream oo;
		try {
			oo = new ObjectOutputStream(bo);
			oo.writeObject(ts);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bo.toByteArray();
	}
	
	/**
	 * Returns "" for a null path, and also when decoding fails, because decodeFile then yields
	 * null and the resulting NullPointerException is caught.
	 */
	public static String photoToString(String photoPath){
		if(photoPath==null)
			return "";
		String photoStr = "";
		try{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();    
			Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
			bitmap.compress(Bitmap.CompressFormat.JPEG,100,baos);
			byte[] imgs = baos.toByteArray();
			// Integer division means the loop runs only while the JPEG is at least 301 KB; for
			// example, 308223 bytes divides to 300 and stops the loop.
			while(imgs.length/1024>300){
				baos.reset();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
				imgs = baos.toByteArray();
				// Re-decoding from the new bytes makes the next pass compress the already reduced
				// image; without it, each pass would compress the same bitmap at the same quality
				// and get the same bytes.
				bitmap = BitmapFactory.decodeByteArray(imgs, 0, imgs.length);
			}
			photoStr = Base64.encodeBytes(imgs);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return photoStr;
	}
	
    static public SharedPreferences getSharedPreferences(Context context){
    	// Opens the same private "sysset" file that checkDataBase opens by name, so both see the
    	// P_BSFS and P_JCYJ keys.
    	return context.getSharedPreferences("sysset",Context.MODE_PRIVATE);
    }

    public static Bitmap getBitmap(String url) {
        Bitmap bm = null;
        InputStream is = null;
        try {
            // Only the exact "http:" prefix is fetched over the network; anything else, including
            // "https:" addresses, is opened as a local file path, and a null url throws inside the
            // try and returns null.
            if (url.startsWith("http:"))
            {
                URL aURL = new URL(url);
                is = aURL.openStream();
                bm = BitmapFactory.decodeStream(is);
            }else{
                is = new FileInputStream(url);
                bm = BitmapFactory.decodeStream(is);
            }
        } catch (FileNotFoundException fileEx) {
            // bm is assigned only by decodeStream, the last call in each branch, so these returns
            // give null; the finally block still closes the stream first.
            return bm ;
        } catch (MalformedURLException urlEx) {
            return bm ;
        } catch (Exception e) {
            return bm ;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bm;
    }

	/**
	 * Creates the file if missing, then truncates and overwrites it because the stream is opened
	 * without append; a missing parent directory makes createNewFile throw, which is printed and
	 * swallowed, so the caller gets no signal.
	 */
	public static void writeFile(byte[] buffer,String filePath){
		try {
			File file = new File(filePath);
			if(!file.exists()){
				file.createNewFile();
			}
			FileOutputStream stream = new FileOutputStream(file);
			stream.write(buffer);
			stream.flush();
			stream.close();
		} catch (IOException e) { 
			e.printStackTrace();
		}
	}
    
	public static void writeFileString(String buffer,String filePath){
		try {
			File file = new File(filePath);
			if(!file.exists()){
				file.createNewFile();
			}
			FileOutputStream stream = new FileOutputStream(file);
			// getBytes() uses the platform default charset, so the bytes written follow that
			// charset.
			stream.write(buffer.getBytes());
			stream.flush();
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static String getSDPath(){
        try {
			File sdDir = null;
			boolean sdCardExist = Environment.getExternalStorageState().
			equals(Environment.MEDIA_MOUNTED);
			if(sdCardExist){
			    sdDir = Environment.getExternalStorageDirectory();
			}
			// When external storage is not mounted, sdDir stays null, toString throws, and the
			// catch turns that into a null return.
			return sdDir.toString();
        } catch (Exception e) {
			return null;
		}
    }

    public static String DATABASE_PATH = "/databases/";
    public static String DATABASE_PATH_OLD = "/data/data/com.pelralin.ui/databases/";
	public static String DB_NAME = "htyv3.db";
	public static String DB_NAME_OLD = "hty.db";
	public static String QX_DB_NAME = "quxian_v3.dat";
	/**
	 * These four paths are fixed when the class first loads; later changes in storage state do not
	 * update them unless the public fields are reassigned.
	 */
	public static String GOUJIAN_FILE_PATH = UtilTool.getSDPath()+"/hty/data/goujian";
	public static String GOUJIAN_YD_FILE_PATH = UtilTool.getSDPath()+"/hty/data/goujian_yd";
	public static String GOUJIAN_IMGS_PATH = UtilTool.getSDPath()+"/hty/data/imgs";
	public static String GG_IMGS_PATH = UtilTool.getSDPath()+"/hty/data/ggImgs";
	
    /**
     * mkdirs creates every missing parent, so the first call also creates the shared /hty/data
     * directory; existing directories are left alone, and failures are not reported.
     */
    public static void createDirs(){
    	File file = new File(GOUJIAN_FILE_PATH+"/");
		if(!file.exists()){
			file.mkdirs();
		}
		
		file = new File(GOUJIAN_YD_FILE_PATH+"/");
		if(!file.exists()){
			file.mkdirs();
		}
		
		file = new File(GOUJIAN_IMGS_PATH+"/");
		if(!file.exists()){
			file.mkdirs();
		}
		
		file = new File(GG_IMGS_PATH+"/");
		if(!file.exists()){
			file.mkdirs();
		}
		
    }
    
    /**
     * With gz false, the value is rounded to the nearest half and printed with one decimal: 3.3
     * gives "3.5", 3.2 gives "3.0" and 3.8 gives "4.0", while exactly .25 rounds down and exactly
     * .75 rounds up.
     */
    public static String htzFormat(double value,boolean gz){
    	if(gz){
    		return htzGzFormat(value);
    	}else{
        	int buwei = (int)value;
        	// For negative values the remainder is negative, so the byw<=0.25 branch keeps the
        	// truncated part: -2.7 gives "-2.0".
        	double byw = value%1d;
        	String zjz="0";
        	
        	if(0.25<byw&&byw<0.75){
        		// String.format uses the default locale, so the decimal separator can be a comma.
        		zjz = String.format("%1$.1f",buwei + 0.5d);
        	}else if(byw<=0.25){
        		zjz = String.format("%1$.1f",buwei + 0.0d);
        	}else {
        		zjz = String.format("%1$.1f",buwei + 1.0d);
        	}
        	return zjz;
    	}
    }

    /**
     * Rounds to the nearest quarter and prints two decimals, with ties going down: 2.1 gives
     * "2.00", 2.4 gives "2.50", 2.9 gives "3.00", and exactly 2.375 gives "2.25".
     */
    public static String htzGzFormat(double value){
    	int buwei = (int)value;
    	double byw = value%1d;
    	String zjz="0";
    	
    	if(byw<=0.125){
    		zjz = String.format("%1$.2f",buwei + 0d);
    	}else if(0.125<byw&&byw<=0.375){
    		zjz = String.format("%1$.2f",buwei + 0.25);
    	}else if(0.375<byw&&byw<=0.625){
    		zjz = String.format("%1$.2f",buwei + 0.5);
    	}else if(0.625<byw&&byw<=0.875){
    		zjz = String.format("%1$.2f",buwei + 0.75);
    	}else{
    		zjz = String.format("%1$.2f",buwei + 1d);
    	}
    	return zjz;    	
    }

    public static String numFormat(double value){
    	// Adding 0.0 turns -0.0 into 0.0, so negative zero prints as "0.0"; other values are
    	// rounded half-up to one decimal by the formatter.
    	return String.format("%1$.1f",value + 0.0);
    }

    public static String objectToJson(GoujianObject goujian){
    	return new JSONObject(goujian).toString();
    }
    
    /**
     * Returns the text starting beginIndex characters after the first match of pattern; for
     * example, ("ab:cd", ":", 1) gives "cd". With no match the input comes back unchanged, a null
     * input becomes "", and a beginIndex that runs past the end throws
     * StringIndexOutOfBoundsException.
     */
    public static String subQdz(String originalStr,String pattern,int beginIndex){
    	
    	if(originalStr==null)
    		originalStr = "";
    	
    	if(originalStr.indexOf(pattern)!=-1)
    		return originalStr.substring(originalStr.indexOf(pattern)+beginIndex,originalStr.length());
    	else
    		return originalStr;
    }
    
    /**
     * Opening read-only only tests whether the database file exists and can be opened. Returns
     * true when it opened. False means the bundled copy was just written and, if an old database
     * existed, its rows were copied, and the stored curve id is remapped only when that copy succeeded.
     */
    public static boolean checkDataBase(Context context) {
		boolean checkdb = false;
		try {
			String myPath = context.getFilesDir().getPath() + UtilTool.DATABASE_PATH + UtilTool.DB_NAME;
			SQLiteDatabase dbfile = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
			if (dbfile != null) {
				dbfile.close();
			}
			// Reached only when openDatabase returned without throwing; a missing or unopenable
			// file lands in the catch and keeps this false.
			checkdb = true;
		} catch (SQLiteException e) {
			checkdb = false;
		}
		//如果数据库文件不存在则复制
		if(!checkdb){
			try {
				// Runs first so the bundled file is in place before copyDataFromOldDB writes rows
				// through DatabaseHelper.
				copyDataBase(context);
				//如果存在久数据库，则复制数据到新库中
				if(OldDatabaseHelper.dbExist() && copyDataFromOldDB(context)){
						//同步区县数据
						SharedPreferences sharedPreferences = context.getSharedPreferences("sysset",Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						// The saved curve id (P_JCYJ) is remapped with the same rule as the rows. A
						// value of -1 means none was saved and is left as it is. A missing P_BSFS
						// counts as "1".
						int bsfs = sharedPreferences.getInt("P_BSFS", 1);
						long qx = sharedPreferences.getLong("P_JCYJ", -1);
						if(qx!=-1){
							// For example, a stored 7 becomes 6, while a stored 5 with P_BSFS 1
							// becomes the fixed id convertQXid gives for "1".
							qx = convertQXid((int)qx,String.valueOf(bsfs));
							editor.putLong("P_JCYJ", qx);
							editor.commit();
						}
				}
			} catch (IOException e) {
				// Any IOException is rethrown as an Error, which callers that catch only Exception
				// will not catch.
				throw new Error("Error copying database");
			}
		}
		return checkdb;
	}
    
    /**
     * Copies every old goujian row into hty_goujian and every cequ row into hty_cequ inside one
     * transaction on the new database. Returns true only when the whole copy ran without an
     * exception; otherwise it prints the stack trace, leaves the transaction unmarked and returns
     * false, and finally closes all four handles.
     */
    private static boolean copyDataFromOldDB(Context context) {

		SQLiteDatabase oldDatabase = null;
		Cursor stdCursor = null;
		Cursor csCursor = null;
		
		SQLiteDatabase newDatabase = null;
		try {
			oldDatabase = OldDatabaseHelper.getSqLiteOpenHelper().getReadableDatabase();
			stdCursor = oldDatabase.query("goujian", null, null, null, null, null, "ID asc",null);
			
			newDatabase = DatabaseHelper.getSqLiteOpenHelper().getWritableDatabase();
			newDatabase.beginTransaction();
			
			while (stdCursor.moveToNext()) {
				ContentValues values = new ContentValues();
				for (int i = 0; i < stdCursor.getColumnCount(); i++) {
					// Every column is read with getString and put as a String, so values arrive as
					// text whatever their old type, and a column the new table lacks makes insert
					// reject that row.
					values.put(stdCursor.getColumnName(i),stdCursor.getString(i));
				}
				// Runs after the column-by-column copy so it overwrites the raw JCYJ with the new
				// curve id and swaps GJH and GJBH. Moving these above the loop would let the
				// loop put the old values back.
				values.put("JCYJ",convertQXid(stdCursor.getInt(stdCursor.getColumnIndex("JCYJ")),stdCursor.getString(stdCursor.getColumnIndex("BSFS"))));
				values.put("GJBH",stdCursor.getString(stdCursor.getColumnIndex("GJH")));
				values.put("GJH",stdCursor.getString(stdCursor.getColumnIndex("GJBH")));
				// insert returns -1 for a rejected row rather than throwing, so such a row is
				// skipped without changing the result.
				newDatabase.insert("hty_goujian", null, values);
			}
			
			stdCursor.close();
			
			csCursor = oldDatabase.query("cequ", null, null, null, null, null, "ID asc",null);
			
			while (csCursor.moveToNext()) {
				ContentValues values = new ContentValues();
				for (int i = 0; i < csCursor.getColumnCount(); i++) {
					values.put(csCursor.getColumnName(i),csCursor.getString(i));
				}
				// cequ rows are copied unchanged, with no id remapping or column swap.
				newDatabase.insert("hty_cequ", null, values);
			}
			newDatabase.setTransactionSuccessful();
			// Marking success before endTransaction is what commits the inserts; an exception
			// earlier skips both lines.
			newDatabase.endTransaction();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(newDatabase!=null){
				newDatabase.close();
			}
			
			if(stdCursor!=null){
				stdCursor.close();
			}
			
			if(csCursor!=null){
				csCursor.close();
			}
			
			if(oldDatabase!=null){
				oldDatabase.close();
			}
		}
		return false;
	}

	
	
	// 旧库区县编号转换为新库区县编号
	private static long convertQXid(int jcyj,String bsfs) {
		// Ids 5, 11 and 12 map to fixed ids picked by whether bsfs is exactly "1", with null or
		// any other text taking the second id; every other id drops by one, so 7 becomes 6.
		long qxid = 0l;
		switch (jcyj) {
		case 5:
			if("1".equals(bsfs)){
				qxid = 1471138251342l;
			}else{
				qxid = 1471137857360l;
			}
			break;
		case 11:
			if("1".equals(bsfs)){
				qxid = 1401012291565l;
			}else{
				qxid = 10l;
			}
			break;
		case 12:
			if("1".equals(bsfs)){
				qxid = 1453212383662l;
			}else{
				qxid = 1368341186362l;
			}
			break;

		default:
			qxid = jcyj - 1;
			break;
		}
		return qxid;
	}

	/**
	 * 复制数据库文件
	 * */
	public static void copyDataBase(Context context) throws IOException {
		String myPath = context.getFilesDir().getPath() + UtilTool.DATABASE_PATH + UtilTool.DB_NAME;
		// mkdir creates only this one level, which is enough because getFilesDir supplies an
		// existing files directory.
		File file = new File(context.getFilesDir().getPath() + UtilTool.DATABASE_PATH);
		if(!file.exists()){
			file.mkdir();
		}
		// Overwrites any existing file; copy errors are caught inside copyResources2file and never
		// reach this method's throws clause.
		copyResources2file(context, R.raw.htyv3 , new File(myPath));
	}

	/**
	 *  复制区县字典文件
	 * */
	public static void copyQxDataBase(Context context) {
		// Same steps as copyDataBase, but writes the quxian_v3.dat dictionary from
		// R.raw.quxian_v3.
		String myPath = context.getFilesDir().getPath() + UtilTool.DATABASE_PATH + UtilTool.QX_DB_NAME;
		File file = new File(context.getFilesDir().getPath() + UtilTool.DATABASE_PATH);
		if(!file.exists()){
			file.mkdir();
		}
		copyResources2file(context, R.raw.quxian_v3, new File(myPath));
	}


	private static void copyResources2file(Context context, int rid, File filename) {

		InputStream is = null;
		FileOutputStream fos = null;
		try {
			// Opening the output first creates or truncates the target before the resource is
			// read, so a later failure leaves a partial or empty file.
			fos = new FileOutputStream(filename);
			is = context.getResources().openRawResource(rid);
			byte[] buffer = new byte[8192];
			int count = 0;
	
			// read returns -1 at the end of the stream, which ends the loop; each chunk of up to
			// 8192 bytes is written and flushed at once.
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
				fos.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each stream is closed in its own try, so a failure closing the input still lets the
			// output be closed.
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
