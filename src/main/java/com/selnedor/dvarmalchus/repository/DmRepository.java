/*
 * Keeps DM objects in a local SQLite table keyed by a date string, stored as Gson JSON in byte
 * blobs. save writes the whole DM plus its content and records as three separate blobs, and
 * findByDate and getAll parse all three and attach content and records back onto the DM. save and
 * findByDate both rewrite timezone offsets in the date first, so a lookup matches only rows saved
 * through the same rewrite.
 */
package com.selnedor.dvarmalchus.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.selnedor.dvarmalchus.data_types.DM;
import com.selnedor.dvarmalchus.data_types.DMContent;
import com.selnedor.dvarmalchus.data_types.DMRecords;

import java.util.ArrayList;

public class DmRepository extends SQLiteOpenHelper {

    public static String databaseName = "dm.db";
    public static String dmTable = "dm";
    public static String urlsTable = "urls";
    public static String idColumn = "_id";
    public static String dateColumn = "date";
    public static String dmColumn = "dm";
    public static String bytesColumn = "bytes";

    public DmRepository(Context context) {
        super(context, databaseName, null, 1);
    }

    /**
     * Each call inserts a new row and no column is unique, so saving one date twice leaves two
     * rows.
     */
    public void save(String date, DM dm) {
        String dateCorrect = date;
            // Rewrite offset suffixes such as "+03" to "+02" so the date works as a stable key
            for (int i = -14; i < 15; i++) {

                // "-14" to "+14" are replaced wherever they occur, so "Fri May 07 00:00:00 GMT-03:00
                // 2021" becomes "Fri May 07 00:00:00 GMT+02:00 2021" (Date.toString has no other
                // signs). findByDate must run the identical loop or its lookups miss.
                dateCorrect = dateCorrect.replace((i < 0 ? "-" : "+") + ((i > -10 && i < 10 ? "0" : "")) + Math.abs(i), "+02");

            }


        Gson mGson = new Gson();

        ContentValues values = new ContentValues();
        values.put(dateColumn, dateCorrect);
        // getBytes uses the platform default charset, and the readers decode with new
        // String(bytes) under that same default.
        values.put(dmColumn, mGson.toJson(dm).getBytes());
        // Content and records also get their own columns, and the readers overwrite the DM's
        // copies with these after parsing.
        values.put("content", mGson.toJson(dm.getContent()).getBytes());
        values.put("records", mGson.toJson(dm.getRecords()).getBytes());
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            db.insert(dmTable, null, values);
        } catch (SQLiteException e) {
            e.getCause();
        } finally {
            // The handle is closed after every save, and the next getWritableDatabase call reopens
            // it.
            if (db.isOpen())
                db.close();
        }
    }

    /**
     * Matches the date column exactly as given, with no offset rewrite, so callers must pass the
     * stored form of the date.
     */
    public void deleteByDate(String date) {
        SQLiteDatabase sqLiteDb = getWritableDatabase();
        sqLiteDb.delete(dmTable, dateColumn + "=?", new String[]{date});

    }


    public DM findByDate(String date) {

        // Same offset normalization as in save
        for (int i = -14; i < 15; i++) {

            date = date.replace((i < 0 ? "-" : "+") + ((i > -10 && i < 10 ? "0" : "")) + Math.abs(i), "+02");

        }

        DM dm;

        SQLiteDatabase sqLiteDb = getReadableDatabase();
        Cursor cursor = sqLiteDb.query(dmTable, null, dateColumn + "=?", new String[]{date}, null, null, null);

        // A date with no row gives null rather than an exception.
        if(cursor.getCount() == 0){
            cursor.close();
            return null;
        }
        // With duplicate rows for a date, only the first row the cursor yields is read.
        cursor.moveToFirst();
        byte[] dmBytes = cursor.getBlob(cursor.getColumnIndex(dmColumn));
        byte[] contentBytes = cursor.getBlob(cursor.getColumnIndex("content"));
        byte[] recordsBytes = cursor.getBlob(cursor.getColumnIndex("records"));
        cursor.close();

        String dmStr = new String(dmBytes);
       Gson mGson = new Gson();
        dm = mGson.fromJson(dmStr,DM.class);

        String mDMContentStr = new String(contentBytes);
        DMContent mContent = mGson.fromJson(mDMContentStr,DMContent.class);

        String mDMRecordsStr = new String(recordsBytes);
        DMRecords mRecords = mGson.fromJson(mDMRecordsStr,DMRecords.class);

        // The DM returned here gets no setDate call, unlike the DMs built in getAll.
        dm.setContent(mContent);
        dm.setRecords(mRecords);

        return dm;

    }

    public ArrayList<DM> getAll() {
        ArrayList<DM> dmList = new ArrayList<>();
        SQLiteDatabase sqLiteDb = getReadableDatabase();
        Cursor cursor = sqLiteDb.query(dmTable, null, null, null, null, null, null);
        // An empty table returns null, not an empty list, so callers must check for null.
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        if (cursor.moveToFirst()) {
            do {
            byte[] dmBytes = cursor.getBlob(cursor.getColumnIndex(dmColumn));
            byte[] contentBytes = cursor.getBlob(cursor.getColumnIndex("content"));
            byte[] recordsBytes = cursor.getBlob(cursor.getColumnIndex("records"));

            String dmStr = new String(dmBytes);
            Gson mGson = new Gson();
            DM dm = mGson.fromJson(dmStr, DM.class);

            String mDMContentStr = new String(contentBytes);
            DMContent mContent = mGson.fromJson(mDMContentStr, DMContent.class);

            String mDMRecordsStr = new String(recordsBytes);
            DMRecords mRecords = mGson.fromJson(mDMRecordsStr, DMRecords.class);

            dm.setContent(mContent);
            dm.setRecords(mRecords);
                // The stored, rewritten date is copied onto each DM, so a DM saved with GMT-03:00
                // comes back carrying GMT+02:00.
                dm.setDate(cursor.getString(cursor.getColumnIndex(dateColumn)));
            dmList.add(dm);

            } while (cursor.moveToNext());

        }
        cursor.close();
        return dmList;

    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // save never fills _id, so it stays null, and rows are found by date instead.
        String dmTableQry = "CREATE TABLE " + dmTable +
                " (" + idColumn + " TEXT, " + dateColumn + " TEXT, " + dmColumn + " BLOB,content BLOB,records BLOB" + ");";
        String urlsTableQry = "CREATE TABLE " + urlsTable +
                " (" + idColumn + " TEXT, " + bytesColumn + " BLOB" + ");";

        sqLiteDatabase.execSQL(dmTableQry);
        sqLiteDatabase.execSQL(urlsTableQry);


    }

    /**
     * Runs only when the constructor's version exceeds the installed database's version, and that
     * version is fixed at 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every dm row and leaves the urls table as it is.
        db.execSQL("DELETE FROM " + dmTable);
        if (db.isOpen())
            db.close();
    }
}
