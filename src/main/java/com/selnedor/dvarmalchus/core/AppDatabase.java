package com.selnedor.dvarmalchus.core;

import android.content.Context;
import android.database.SQLException;

import com.selnedor.dvarmalchus.data_types.Hashlama;
import com.selnedor.dvarmalchus.data_types.ReadPosition;

import d.c.a.a.a;
import d.c.a.b.u;

public class AppDatabase extends a {
    private static AppDatabase instance;

    public AppDatabase(Context context) {
        super(context);
    }

    /**
     * Keeps the first Context passed in; later calls ignore their argument.
     */
    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AppDatabase(context);
        }

        return instance;
    }

    @Override
    public String f() {
        return "dvarmalchus.db";
    }

    @Override
    protected int i() {
        return 2;
    }

    @Override
    protected u[] h() {
        return new u[] {
                ReadPosition.TABLE,
                Hashlama.TABLE
        };
    }

    @Override
    protected boolean b(com.yahoo.squidb.data.adapter.c_2 db, int oldVersion, int newVersion) {
        try {
            db.b("DROP TABLE IF EXISTS in_memory_of");
        } catch (SQLException ignore) {
        }
        return true;
    }
}
