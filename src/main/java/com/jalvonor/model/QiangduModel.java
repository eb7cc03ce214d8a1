/*
 * Reads one correction value from a row of the SQLite tables angle, angle_550, face, face_550, fcu
 * or fcuzjss, and memoizes it through CacheUtil. Each public getter builds a string key from its
 * inputs and returns what CacheUtil gives back for that key. Only when there is nothing for the
 * key does it choose a selection, call query, and store the result under that key. getModel hands
 * out one lazily created instance, and the class keeps no other state.
 */
package com.jalvonor.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvonor.util.CacheUtil;
import com.pelralin.database.DatabaseHelper;

public class QiangduModel {
    private static QiangduModel instance;

    public static QiangduModel getModel() {
        if (instance == null) {
            instance = new QiangduModel();
        }
        return instance;
    }

    /**
     * Runs the selection ordered by id ascending and reads modifyvalue from the first row only, so
     * when several rows match, the lowest id wins. No match yields 0, which the getters then cache
     * like any real value. The database is opened and closed on every call.
     */
    private double query(String tableName, String selection, String[] selectionArgs) {
        Double value = 0d;
        SQLiteDatabase db = DatabaseHelper.getQxSqLiteOpenHelper().getReadableDatabase();
        Cursor cursor = db.query(tableName, null,
                selection, selectionArgs, null, null, "id asc", null);
        if (cursor.moveToNext()) {
            value = cursor.getDouble(cursor.getColumnIndex("modifyvalue"));
        }
        cursor.close();
        db.close();
        return value;
    }

    public double getAngleModifyValue(String qx, int rm, int angle) {
        // Both the key and the query use the incremented value: an angle of 0 is looked up as
        // angle 1.
        angle++;
        // Any qx beginning with 0591 is cut to that prefix, so 0591xy is keyed and queried as
        // 0591.
        if (qx != null && qx.startsWith("0591")) {
            qx = qx.substring(0, 4);
        }
        String key = (qx == null ? "" : qx) + "_rm:" + rm + "angle:" + angle;
        Double value = CacheUtil.instance().getValue(key);
        if (value == null) {
            String selection = "qx is null and rm =? and angle=?";
            String[] args = {String.valueOf(rm), String.valueOf(angle)};
            // Only these two qx values filter on the qx column. Any other qx, null included, reads
            // the rows whose qx is null, though the cache key still carries the qx that was given.
            if ("450,311".equals(qx)||"0591".equals(qx)) {
                args = new String[]{qx, String.valueOf(rm), String.valueOf(angle)};
                selection = "qx=? and rm=? and angle=?";
            }
            value = query("angle", selection, args);
            CacheUtil.instance().cacheValue(key, value);
        }
        return value;
    }
    public double getAngle550ModifyValue(int rm, int angle) {
        angle++;
        String key = "550" + "_rm:" + rm + "angle:" + angle;
        Double value = CacheUtil.instance().getValue(key);
        if (value == null) {
            String selection = "rm = ? and angle = ?";
            String[] args = {String.valueOf(rm), String.valueOf(angle)};
            value = query("angle_550", selection, args);
            CacheUtil.instance().cacheValue(key, value);
        }
        return value;
    }
    public double getFaceModifyValue(String qx, int rm, int face) {
        face++;
        String key = (qx == null ? "" : qx) + "_rm:" + rm + "face:" + face;
        Double value = CacheUtil.instance().getValue(key);
        if (value == null) {
            String selection = "rm =? and face=?";
            String[] args = {String.valueOf(rm), String.valueOf(face)};
            // Unlike the angle lookup, the default selection here has no qx condition, so it
            // matches rows of any qx and takes the lowest id.
            if (qx != null && ("450,311".equals(qx)||"0531,0532,bs".equals(qx))) {
                selection = "qx=? and rm=? and face=?";
                args = new String[]{qx, String.valueOf(rm), String.valueOf(face)};
            }
            value = query("face", selection, args);
            CacheUtil.instance().cacheValue(key, value);
        }
        return value;
    }

    public double getFace550ModifyValue(int rm, int face) {
        face++;
        String key = "550" + "_rm:" + rm + "face:" + face;
        Double value = CacheUtil.instance().getValue(key);
        if (value == null) {
            String selection = "rm = ? and face = ?";
            String[] args = {String.valueOf(rm), String.valueOf(face)};
            value = query("face_550", selection, args);
            CacheUtil.instance().cacheValue(key, value);
        }
        return value;
    }

    public double getFcuValue(double rm, double dm) {
        String key = "rm:" + rm + "dm:" + dm;
        Double value = CacheUtil.instance().getValue(key);
        if (value == null) {
            value = query("fcu", "rm = ? and dm = ?", new String[]{String.valueOf(rm), String.valueOf(dm)});
            CacheUtil.instance().cacheValue(key, value);
        }
        return value;
    }

    public double getFcuZjss(double rm, double dm) {
        // The Fcu: prefix keeps these keys apart from getFcuValue's, which are built from the same
        // rm and dm text: rm:30.0dm:1.5 versus Fcu:rm:30.0dm:1.5.
        String key = "Fcu:rm:" + rm + "dm:" + dm;
        Double value = CacheUtil.instance().getValue(key);
        if (value == null) {
            value = query("fcuzjss", "rm = ? and dm = ?", new String[]{String.valueOf(rm), String.valueOf(dm)});
            CacheUtil.instance().cacheValue(key, value);
        }
        return value;
    }
}
