// Stand-in for SquiDB's SquidDatabase (SquiDB is not served here): a SQLite database of model
// tables over android.database.sqlite, with the calls the app makes (query, persist, delete,
// deleteAll, clear, recreate).
package com.yahoo.squidb.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.yahoo.squidb.data.adapter.SQLiteDatabaseWrapper;
import com.yahoo.squidb.sql.Query;
import com.yahoo.squidb.sql.Table;

public abstract class SquidDatabase {
    private final Context context;
    private SQLiteOpenHelper helper;

    public SquidDatabase(Context context) {
        this.context = context.getApplicationContext();
    }

    public abstract String getName();

    protected abstract int getVersion();

    protected abstract Table[] getTables();

    protected abstract boolean onUpgrade(SQLiteDatabaseWrapper db, int oldVersion, int newVersion);

    protected synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            helper = new SQLiteOpenHelper(context, getName(), null, getVersion()) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    for (Table table : getTables()) {
                        db.execSQL(table.createTableSql());
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // The boolean from onUpgrade is ignored and the create statements run again,
                    // where in SquiDB a false result makes the migration fail.
                    SquidDatabase.this.onUpgrade(new SQLiteDatabaseWrapper(db), oldVersion, newVersion);
                    onCreate(db);
                }
            };
        }
        return helper.getWritableDatabase();
    }

    private Table tableOf(Class<? extends AbstractModel> modelClass) {
        for (Table table : getTables()) {
            if (table.getModelClass() == modelClass) return table;
        }
        throw new IllegalArgumentException("No table for " + modelClass);
    }

    public <TYPE extends AbstractModel> SquidCursor<TYPE> query(Class<TYPE> modelClass, Query query) {
        Table table = tableOf(modelClass);
        return new SquidCursor<>(getDatabase().rawQuery(query.toSql(table), query.getArgs()));
    }

    /** Inserts a new model and gives it its row id, or updates the row of a saved one. */
    public boolean persist(TableModel model) {
        Table table = tableOf(model.getClass());
        String idColumn = model.getIdProperty().getName();
        // Every held value goes into the row, where SquiDB writes only the values that were
        // changed.
        ContentValues row = new ContentValues(model.values);
        row.remove(idColumn);
        if (model.isSaved()) {
            return getDatabase().update(table.getName(), row, idColumn + " = ?",
                    new String[]{String.valueOf(model.getId())}) > 0;
        }
        long id = getDatabase().insert(table.getName(), null, row);
        if (id == -1) return false;
        model.setId(id);
        return true;
    }

    public boolean delete(Class<? extends TableModel> modelClass, long id) {
        Table table = tableOf(modelClass);
        return getDatabase().delete(table.getName(), table.getRowIdProperty().getName() + " = ?",
                new String[]{String.valueOf(id)}) > 0;
    }

    public int deleteAll(Class<? extends TableModel> modelClass) {
        return getDatabase().delete(tableOf(modelClass).getName(), null, null);
    }

    /** Closes the database and deletes its file; the next call opens a new, empty one. */
    public synchronized void clear() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
        context.deleteDatabase(getName());
    }

    public synchronized void recreate() {
        clear();
        getDatabase();
    }
}
