/*
 * Stores GoujianObject records in the hty_goujian SQLite table and rebuilds them from it. Each
 * public method opens a database from DatabaseHelper, does its work and closes it before
 * returning, so no connection is kept between calls. Every reader passes rows through
 * fromCursor2Object, which also looks up the linked QuxianObject through CqqxDbManager. The reader
 * then attaches the record's ceiqu list from CequDbManager while the database is still open. The
 * fsbz column works as a status flag: getScrollData(int) filters on it, and updateFlag and
 * updateFlagNot rewrite it for many rows at once.
 */
package com.pelralin.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvonor.object.GoujianObject;
import com.jalvonor.object.QuxianObject;

import java.util.ArrayList;
import java.util.List;

public class GoujianDbManager {

    private final static String TAG = GoujianDbManager.class.getName();

    /**
     * Shared instance, created on the first getInstance call. The manager holds no other state, so
     * every caller uses the same stateless object.
     */
    private  static GoujianDbManager manager;
    public static  GoujianDbManager getInstance()
    {
        if(manager == null)
        {
            manager = new GoujianDbManager();
        }

        return  manager;
    }

    /** 保存构件
     * @param goujian 构件
     */
    public long save(GoujianObject goujian) {

        // Opens a fresh writable database for this one insert and closes it at the end, so the
        // caller needs no open connection.
        SQLiteDatabase database = DatabaseHelper.getSqLiteOpenHelper().getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("gjbh", goujian.getBianhao());
        // gjh and zxh both receive getWeituobianhao, which is why getScrollDataByWtbh can find
        // records by that value through the gjh column.
        values.put("gjh", goujian.getWeituobianhao());
        values.put("gjmc", goujian.getMingcheng());
        values.put("cqgs", goujian.getCeiqushu());
        values.put("jcm", goujian.getCeimianzhuangtai1());
        values.put("jcjd", goujian.getCeishijiaodu());
        values.put("bsfs", goujian.getShifobensong());
        values.put("tjfs", goujian.getTjfs());
        values.put("jchj2", goujian.getCeimianzhuangtai3());
        values.put("jchj1", goujian.getCeimianzhuangtai2());
        values.put("thsd", goujian.getTanhuashengdu());
        values.put("gcmc", goujian.getGongchengmingcheng());
        values.put("gjbw", goujian.getJianceibuwei());
        values.put("sjqd", goujian.getTongshejidengji());
        // The curve id is stored in jcyj. fromCursor2Object reads it back from there to look up
        // the QuxianObject.
        values.put("jcyj", goujian.getCeiqiangquxianid());
        values.put("jd", goujian.getJd());
        values.put("wd", goujian.getWd());
        values.put("custom_Id", goujian.getCustomId());
        values.put("pic_Url", goujian.getPicUrl());
        values.put("user_Id", goujian.getUserId());
        values.put("LDJL", goujian.getLdjl());
        values.put("LDZ", goujian.getLdz());
        values.put("scsj", goujian.getScsj());
        values.put("jzsj", goujian.getJiaozhuriqi());
        values.put("qdzxz", goujian.getZuixiaozhi());
        values.put("qdpjz", goujian.getPingjunzhi());
        values.put("qdbzc", goujian.getBiaozhuncha());
        values.put("qdtdz", goujian.getTuidingzhi());
        values.put("qdjl", goujian.getQiangdujielun());
        values.put("fsbz", goujian.getFsbz());
        values.put("zxh", goujian.getWeituobianhao());
        values.put("SDSR", goujian.getSdsr());

        values.put("photopath1", goujian.getPhotoPath1());
        values.put("photopath2", goujian.getPhotoPath2());
        values.put("photopath3", goujian.getPhotoPath3());

        values.put("photoremark1", goujian.getPhotoRemark1());
        values.put("photoremark2", goujian.getPhotoRemark2());
        values.put("photoremark3", goujian.getPhotoRemark3());


        values.put("HTYXH",goujian.getHtyXinghao());
        values.put("htybianhao",goujian.getHtyBianhao());
        values.put("htymac",goujian.getHtyMac());
        values.put("cjsj",goujian.getJianceishijian());

        // The transaction wraps only this single insert, and endTransaction commits because
        // setTransactionSuccessful runs first. SQLiteDatabase.insert returns -1 when the row
        // cannot be inserted, and that value is both set on the object and returned.
        database.beginTransaction();
        long id = database.insert("hty_goujian", null, values);
        goujian.setId(id);
        database.setTransactionSuccessful();
        database.endTransaction();
        database.close();

        return id;
    }

    /**
     * Removes every row of hty_goujian; rows kept by other managers are not touched here.
     */
    public  void deleteAll()
    {
        SQLiteDatabase database = DatabaseHelper.getSqLiteOpenHelper().getWritableDatabase();
        database.delete("hty_goujian",null,null);
        database.close();
    }

    /**
     * 删除数据
     */
    public void delete(long id) {

        SQLiteDatabase database = DatabaseHelper.getSqLiteOpenHelper().getWritableDatabase();
        // Only the hty_goujian row is removed. The ceiqu rows that CequDbManager loads by this id
        // are not deleted by this method.
        database.delete("hty_goujian", "id=?", new String[]{Long.toString(id)});
        database.close();
    }

    /**
     * 修改数据
     */
    public void update(GoujianObject goujian) {
        // Writes the same columns as save except thsd, which keeps its stored value. The row is
        // matched on getId(), which must be non-null. An id with no matching row updates nothing
        // and raises no error.
        SQLiteDatabase database = DatabaseHelper.getSqLiteOpenHelper().getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("gjbh", goujian.getBianhao());
        values.put("gjh", goujian.getWeituobianhao());
        values.put("gjmc", goujian.getMingcheng());
        values.put("cqgs", goujian.getCeiqushu());
        values.put("jcm", goujian.getCeimianzhuangtai1());
        values.put("jcjd", goujian.getCeishijiaodu());
        values.put("bsfs", goujian.getShifobensong());
        values.put("tjfs", goujian.getTjfs());
        values.put("jchj2", goujian.getCeimianzhuangtai3());
        values.put("jchj1", goujian.getCeimianzhuangtai2());
        values.put("gcmc", goujian.getGongchengmingcheng());
        values.put("gjbw", goujian.getJianceibuwei());
        values.put("sjqd", goujian.getTongshejidengji());
        values.put("jcyj", goujian.getCeiqiangquxianid());
        values.put("jd", goujian.getJd());
        values.put("wd", goujian.getWd());
        values.put("custom_Id", goujian.getCustomId());
        values.put("pic_Url", goujian.getPicUrl());
        values.put("user_Id", goujian.getUserId());
        values.put("scsj", goujian.getScsj());
        values.put("LDJL", goujian.getLdjl());
        values.put("LDZ", goujian.getLdz());
        values.put("jzsj", goujian.getJiaozhuriqi());

        values.put("qdzxz", goujian.getZuixiaozhi());
        values.put("qdpjz", goujian.getPingjunzhi());
        values.put("qdbzc", goujian.getBiaozhuncha());
        values.put("qdtdz", goujian.getTuidingzhi());
        values.put("qdjl", goujian.getQiangdujielun());
        values.put("fsbz", goujian.getFsbz());
        values.put("zxh", goujian.getWeituobianhao());
        values.put("SDSR", goujian.getSdsr());
        values.put("photopath1", goujian.getPhotoPath1());
        values.put("photopath2", goujian.getPhotoPath2());
        values.put("photopath3", goujian.getPhotoPath3());

        values.put("photoremark1", goujian.getPhotoRemark1());
        values.put("photoremark2", goujian.getPhotoRemark2());
        values.put("photoremark3", goujian.getPhotoRemark3());

        values.put("htybianhao",goujian.getHtyBianhao());
        values.put("htymac",goujian.getHtyMac());
        values.put("HTYXH",goujian.getHtyXinghao());
        values.put("cjsj",goujian.getJianceishijian());

        database.update("hty_goujian", values, "id=?", new String[]{goujian.getId().toString()});
        database.close();
    }


    /**
     * Maps the row under the cursor onto a new GoujianObject, so the caller must already have
     * moved the cursor onto a row. Columns are found by name on each call. cqgs, thsd and zxh are
     * not read, so those fields keep their defaults on loaded objects.
     */
    private GoujianObject fromCursor2Object(Cursor cursor) {
        GoujianObject goujian = new GoujianObject();

        goujian.setId(cursor.getLong(cursor.getColumnIndex("ID")));
        goujian.setBianhao(cursor.getString(cursor.getColumnIndex("GJBH")));
        goujian.setWeituobianhao(cursor.getString(cursor.getColumnIndex("GJH")));
        goujian.setMingcheng(cursor.getString(cursor.getColumnIndex("GJMC")));
        goujian.setCeimianzhuangtai1(cursor.getInt(cursor.getColumnIndex("JCM")));
        goujian.setCeishijiaodu(cursor.getInt(cursor.getColumnIndex("JCJD")));
        goujian.setShifobensong(cursor.getInt(cursor.getColumnIndex("BSFS")));
        goujian.setTjfs(cursor.getInt(cursor.getColumnIndex("TJFS")));
        goujian.setCeimianzhuangtai2(cursor.getInt(cursor.getColumnIndex("JCHJ1")));
        goujian.setCeimianzhuangtai3(cursor.getInt(cursor.getColumnIndex("JCHJ2")));
        goujian.setGongchengmingcheng(cursor.getString(cursor.getColumnIndex("GCMC")));
        goujian.setJianceibuwei(cursor.getString(cursor.getColumnIndex("GJBW")));
        goujian.setTongshejidengji(cursor.getString(cursor.getColumnIndex("SJQD")));
        goujian.setCeiqiangquxianid(cursor.getLong(cursor.getColumnIndex("JCYJ")));
        goujian.setJd(cursor.getDouble(cursor.getColumnIndex("JD")));
        goujian.setWd(cursor.getDouble(cursor.getColumnIndex("WD")));
        goujian.setCustomId(cursor.getInt(cursor.getColumnIndex("CUSTOM_ID")));
        goujian.setPicUrl(cursor.getString(cursor.getColumnIndex("PIC_URL")));
        goujian.setUserId(cursor.getInt(cursor.getColumnIndex("USER_ID")));
        goujian.setScsj(cursor.getString(cursor.getColumnIndex("SCSJ")));
        goujian.setJiaozhuriqi(cursor.getString(cursor.getColumnIndex("JZSJ")));
        goujian.setLdjl(cursor.getString(cursor.getColumnIndex("LDJL")));
        goujian.setLdz(cursor.getInt(cursor.getColumnIndex("LDZ")));

        goujian.setZuixiaozhi(cursor.getString(cursor.getColumnIndex("QDZXZ")));
        goujian.setPingjunzhi(cursor.getString(cursor.getColumnIndex("QDPJZ")));
        goujian.setBiaozhuncha(cursor.getString(cursor.getColumnIndex("QDBZC")));
        goujian.setTuidingzhi(cursor.getString(cursor.getColumnIndex("QDTDZ")));
        goujian.setQiangdujielun(cursor.getString(cursor.getColumnIndex("QDJL")));
        goujian.setFsbz(cursor.getInt(cursor.getColumnIndex("FSBZ")));

        goujian.setPhotoPath1(cursor.getString(cursor.getColumnIndex("PHOTOPATH1")));
        goujian.setPhotoPath2(cursor.getString(cursor.getColumnIndex("PHOTOPATH2")));
        goujian.setPhotoPath3(cursor.getString(cursor.getColumnIndex("PHOTOPATH3")));

        goujian.setPhotoRemark1(cursor.getString(cursor.getColumnIndex("PHOTOREMARK1")));
        goujian.setPhotoRemark2(cursor.getString(cursor.getColumnIndex("PHOTOREMARK2")));
        goujian.setPhotoRemark3(cursor.getString(cursor.getColumnIndex("PHOTOREMARK3")));
        goujian.setHtyXinghao(cursor.getString(cursor.getColumnIndex("HTYXH")));
        goujian.setHtyBianhao(cursor.getString(cursor.getColumnIndex("HTYBIANHAO")));
        goujian.setHtyMac(cursor.getString(cursor.getColumnIndex("HTYMAC")));
        goujian.setSdsr(cursor.getString(cursor.getColumnIndex("SDSR")));
        goujian.setJianceishijian(cursor.getString(cursor.getColumnIndex("CJSJ")));

        //关联区县
        QuxianObject curQuxian = CqqxDbManager.getInstance().getEntityById(goujian.getCeiqiangquxianid());

        // When no curve matches the stored id, the curve code and name stay unset on the
        // returned object.
        if(curQuxian != null){
            //设置区域 值
            goujian.setCeiqiangquxianbianhao(curQuxian.getCode());
            goujian.setQuxianmc(curQuxian.getQuxiangmingcheng());

        }

        return goujian;
    }

    /**
     * Loads one record with its ceiqu list, or returns null when no row has this id; id must be
     * non-null. The ceiqu lookup is given this same open database, so it must run before
     * database.close() below.
     */
    public  GoujianObject find(Integer id)
    {
        GoujianObject curGoujian = null;
        SQLiteDatabase database = DatabaseHelper.getSqLiteOpenHelper().getReadableDatabase();
        Cursor cursor = database.query("hty_goujian", null, "id=?", new String[]{id.toString()}, null, null, null);

        if(cursor.moveToFirst()){
            curGoujian = fromCursor2Object(cursor);

            //获取当前构件的测区对象，并添加
            curGoujian.setCeiquObjects(CequDbManager.getInstance().getScrollData(database,curGoujian.getId()));
        }

        if(!cursor.isClosed())
        {
            cursor.close();
        }
        database.close();
        return  curGoujian;
    }

    /**
     * Returns every record whose fsbz equals the argument, lowest id first. A flag that matches
     * nothing gives an empty list, not null.
     */
    public List<GoujianObject> getScrollData(int fsbz) {
        List<GoujianObject> goujianList = new ArrayList<>();
        SQLiteDatabase database = DatabaseHelper.getSqLiteOpenHelper().getReadableDatabase();
        Cursor cursor = database
                .query("hty_goujian", null, "fsbz=?", new String[]{Integer.toString(fsbz)}, null, null, "id asc", null);
        // 获取每条查询记录
        while (cursor.moveToNext()) {
            // This costs one extra ceiqu query per row, plus the curve lookup inside
            // fromCursor2Object.
            GoujianObject goujian = fromCursor2Object(cursor);

            //获取当前构件的测区对象，并添加
            goujian.setCeiquObjects(CequDbManager.getInstance().getScrollData(database,goujian.getId()));

            goujianList.add(goujian);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        database.close();
        return goujianList;
    }

    /**
     * Returns every record, highest id first. Here the cursor and database are closed in finally,
     * so both are released even if mapping a row throws.
     */
    public List<GoujianObject> getScrollData() {
        List<GoujianObject> goujianList = new ArrayList<>();
        SQLiteDatabase database = null;

        Cursor cursor = null;
        try {
            database = DatabaseHelper.getSqLiteOpenHelper().getReadableDatabase();

            //id 降序排列
            cursor = database
                    .query("hty_goujian", null, null, null, null, null, "id desc", null);

            // 获取每条查询记录
            while (cursor.moveToNext()) {
                GoujianObject goujian = fromCursor2Object(cursor);

                //获取当前构件的测区对象，并添加
                goujian.setCeiquObjects(CequDbManager.getInstance().getScrollData(database,goujian.getId()));

                goujianList.add(goujian);
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database .close();
            }
        }
        return goujianList;
    }

    /**
     * 根据委托编号查询构件
     * @param wtbh
     * @return
     */
    public List<GoujianObject> getScrollDataByWtbh(String wtbh) {
        // Matches wtbh against gjh, the column that save fills from getWeituobianhao. Results come
        // newest id first and form an empty list when nothing matches.
        List<GoujianObject> goujianList = new ArrayList<>();
        SQLiteDatabase database = DatabaseHelper.getSqLiteOpenHelper().getReadableDatabase();
        Cursor cursor = database
                .query("hty_goujian", null, "gjh=?", new String[]{wtbh}, null, null, "id desc", null);
        // 获取每条查询记录
        while (cursor.moveToNext()) {
            GoujianObject goujian = fromCursor2Object(cursor);

            //获取当前构件的测区对象，并添加
            goujian.setCeiquObjects(CequDbManager.getInstance().getScrollData(database,goujian.getId()));

            goujianList.add(goujian);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        database.close();
        return goujianList;
    }














    /**
     * 根据id 获取构建
     *  id asc
     */
    public GoujianObject getGoujianById(long id )
    {	SQLiteDatabase database = DatabaseHelper.getSqLiteOpenHelper().getReadableDatabase();
        // Gives the same result as find but places the long id directly into the selection text.
        // The loop breaks after the first row, so at most one object is built; null is returned
        // when no row matches.
        GoujianObject curObject = null;
        Cursor cursor = database.query("hty_goujian", null," id = "+id,null, null, null, "id asc", null);

        // 获取每条查询记录
        while (cursor.moveToNext()) {
            GoujianObject goujian = fromCursor2Object(cursor);

            //获取当前构件的测区对象，并添加
            goujian.setCeiquObjects(CequDbManager.getInstance().getScrollData(database,goujian.getId()));

            curObject = goujian;
            break;
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
        database.close();

        return curObject;
    }



    /** 根据构建id获取 构建
     * @param ids
     * @return
     */
    public List<GoujianObject> getScrollDataByIds(String ids) {

        // ids goes verbatim inside in(...), so it must be a comma-separated list such as "4,9,12".
        // Rows come back in ascending id order, and ids with no row are simply absent from the
        // list.
        List<GoujianObject> goujianList = new ArrayList<>();
        SQLiteDatabase database = DatabaseHelper.getSqLiteOpenHelper().getReadableDatabase();
        Cursor cursor = database
                .query("hty_goujian", null," id in("+ids+")", null, null, null, "id asc", null);
        // 获取每条查询记录
        while (cursor.moveToNext()) {
            GoujianObject goujian = fromCursor2Object(cursor);

            //获取当前构件的测区对象，并添加
            goujian.setCeiquObjects(CequDbManager.getInstance().getScrollData(database,goujian.getId()));

            goujianList.add(goujian);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        database.close();
        return goujianList;
    }

    public  void updateFlag(String ids,int fsbz)
    {
        SQLiteDatabase database = DatabaseHelper.getSqLiteOpenHelper().getWritableDatabase();

        // Writes fsbz as a quoted literal into every row whose id is in ids; for example, ids
        // "4,9" with fsbz 1 sets both rows' fsbz to '1'. ids takes the same comma-separated form
        // as in getScrollDataByIds.
        String sql = "update hty_goujian set fsbz= "+"'"+fsbz+"' where id in( "+ids+")";
        database.execSQL(sql);

        database.close();
    }

    public  void updateFlagNot(String ids,String notIds, String fsbz)
    {
        SQLiteDatabase database = DatabaseHelper.getSqLiteOpenHelper().getWritableDatabase();

        // A row changes only if its id is in ids and not in notIds. For example, ids "1,2,3" with
        // notIds "2" updates rows 1 and 3 only.
        String sql = "update hty_goujian set fsbz= "+"'"+fsbz+"' where id in( "+ids+") and id not in("+notIds+")";
        database.execSQL(sql);

        database.close();
    }


}
