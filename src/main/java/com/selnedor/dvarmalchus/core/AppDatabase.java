/*
 * Defines the SquidDB database dvarmalchus.db holding the ReadPosition and Hashlama tables, served
 * through one lazily created instance.
 */
package com.selnedor.dvarmalchus.core;

import android.content.Context;
import android.database.SQLException;

import com.selnedor.dvarmalchus.data_types.Hashlama;
import com.selnedor.dvarmalchus.data_types.ReadPosition;

import com.yahoo.squidb.data.SquidDatabase;
import com.yahoo.squidb.data.adapter.SQLiteDatabaseWrapper;
import com.yahoo.squidb.sql.Table;

public class AppDatabase extends SquidDatabase {
    private static AppDatabase instance;

    public AppDatabase(Context context) {
        super(context);
    }

    /**
     * The first caller's context is kept for the life of the process; later calls ignore their
     * context argument.
     */
    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AppDatabase(context);
        }

        return instance;
    }

    @Override
    public String getName() {
        return "dvarmalchus.db";
    }

    @Override
    protected int getVersion() {
        return 2;
    }

    @Override
    protected Table[] getTables() {
        return new Table[] {
                ReadPosition.TABLE,
                Hashlama.TABLE
        };
    }

    /**
     * Moving to version 2 drops the old in_memory_of table; a failed drop is ignored and true
     * still reports the upgrade as successful to SquidDB.
     */
    @Override
    protected boolean onUpgrade(SQLiteDatabaseWrapper db, int oldVersion, int newVersion) {
        try {
            db.execSQL("DROP TABLE IF EXISTS in_memory_of");
        } catch (SQLException ignore) {
        }
        return true;
    }
}
