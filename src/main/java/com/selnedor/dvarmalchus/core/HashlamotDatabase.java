/*
 * Keeps saved subject records in a plain SQLite table, hashlamot in hashlamot.db, with helpers to
 * create an extra table, read all or filtered rows into Subject objects, and delete rows. Write
 * operations open the writable database and close it when done; read methods leave it open and
 * only close their cursor.
 */
package com.selnedor.dvarmalchus.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.selnedor.dvarmalchus.data_types.Subject;

import java.util.ArrayList;
import java.util.List;

public class HashlamotDatabase extends SQLiteOpenHelper{


    public HashlamotDatabase(Context context) {
        // Schema version 2; with an empty onUpgrade, a device moving from version 1 keeps the
        // tables it already has.
        super(context, "hashlamot.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Column order here fixes the indexes the readers use: 0 _id, 1 parasha, 2 year, 3 day, 4
        // subject.
        sqLiteDatabase.execSQL("CREATE TABLE hashlamot" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, parasha TEXT, year TEXT, day TEXT,subject TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * Not run from onCreate, so callers must invoke it before using savedFiles; IF NOT EXISTS
     * makes repeated calls harmless, and with no primary key duplicate rows are allowed.
     */
    public void createSavedFilesTable(){
        SQLiteDatabase wdb = getWritableDatabase();
        wdb.execSQL("CREATE TABLE IF NOT EXISTS savedFiles" +
                "(_id TEXT, parasha TEXT, year TEXT)");
        if (wdb.isOpen()) wdb.close();
    }

    public void clearHashlamot(){
        SQLiteDatabase wdb = getWritableDatabase();
        wdb.execSQL("DELETE FROM hashlamot");

        if (wdb.isOpen()) wdb.close();
    }

    public List<Subject> getAllHashlamot(){
        SQLiteDatabase rdb = getReadableDatabase();
        // A null column list selects every column in table order, which the positional getString
        // calls rely on; _id is read as text, so the integer key arrives as its decimal string.
        Cursor hashlamotCursor = rdb.query("hashlamot",null, null, null, null, null, null);
        ArrayList<Subject> hashlamot = new ArrayList<>();
        while (hashlamotCursor.moveToNext()){
            String id = hashlamotCursor.getString(0);
            String parasha = hashlamotCursor.getString(1);
            String year = hashlamotCursor.getString(2);
            String day = hashlamotCursor.getString(3);
            String subject = hashlamotCursor.getString(4);
            Subject hashlama = new Subject(id, parasha, year, day, subject);
            hashlamot.add(hashlama);
        }
        hashlamotCursor.close();

        return hashlamot;
    }

    public ArrayList<Subject> getHashlamotByDay(String parasha, String year, String day){
        SQLiteDatabase rdb = getReadableDatabase();
        // All three values must match exactly; the placeholders bind them as arguments, so quotes
        // inside a value need no escaping.
        Cursor hashlamotCursor = rdb.query("hashlamot",null, "parasha=? AND year=? AND day=?",
                new String[]{parasha, year, day}, null, null, null);
        ArrayList<Subject> hashlamot = new ArrayList<>();
        while (hashlamotCursor.moveToNext()){
            String id = hashlamotCursor.getString(0);
            String parashaD = hashlamotCursor.getString(1);
            String yearD = hashlamotCursor.getString(2);
            String dayD = hashlamotCursor.getString(3);
            String subject = hashlamotCursor.getString(4);
            Subject hashlama = new Subject(id, parashaD, yearD, dayD, subject);
            hashlamot.add(hashlama);
        }
        hashlamotCursor.close();

        return hashlamot;
    }

    public void deleteHashlamot(Subject subject){
        SQLiteDatabase db = getWritableDatabase();
        try {
            // Matches on parasha, year, day and subject rather than _id, so every row with the
            // same four values is removed; SQLite errors are swallowed and the database is closed
            // either way.
            db.delete("hashlamot", "parasha=? AND year=? AND day=? AND subject=?",
                    new String[]{subject.getParasha(), subject.getYear(),
                            subject.getDay(), subject.getSubject()});
        }catch (SQLiteException sqle){

        } finally {
            if (db.isOpen()) db.close();
        }
    }


    /**
     * Returns the count that delete reports, or 0 if it threw.
     */
    public int deleteAll(){
        int affectedRows = 0;
        SQLiteDatabase db = getWritableDatabase();
        try {
            affectedRows = db.delete("hashlamot", null, null);
        } catch (SQLiteException sqle){

        } finally {
            if (db.isOpen()) db.close();
        }
        return affectedRows;
    }
}
