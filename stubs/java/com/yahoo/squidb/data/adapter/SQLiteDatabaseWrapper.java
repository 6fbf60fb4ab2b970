// Stand-in for SquiDB's SQLiteDatabaseWrapper (SquiDB is not served here): the database that
// SquidDatabase.onUpgrade is handed.
package com.yahoo.squidb.data.adapter;

import android.database.sqlite.SQLiteDatabase;

public class SQLiteDatabaseWrapper {
    private final SQLiteDatabase database;

    public SQLiteDatabaseWrapper(SQLiteDatabase database) {
        this.database = database;
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }
}
