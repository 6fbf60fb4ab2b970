// Stand-in for SquiDB's Property (SquiDB is not served here): a typed column of a Table, with the
// eq criterion the app queries by.
package com.yahoo.squidb.sql;

import android.database.Cursor;

public abstract class Property<TYPE> {
    private final Table table;
    private final String name;
    private final String columnDefinition;

    protected Property(Table table, String name, String columnDefinition) {
        this.table = table;
        this.name = name;
        this.columnDefinition = columnDefinition;
    }

    public String getName() {
        return name;
    }

    public Table getTable() {
        return table;
    }

    String getColumnDefinition() {
        return sqlType() + (columnDefinition == null ? "" : " " + columnDefinition);
    }

    public Criterion eq(Object value) {
        // A null value binds the text null and so matches no null column, where SquiDB's eq gives
        // IS NULL for null.
        return new Criterion(name + " = ?", value);
    }

    abstract String sqlType();

    /** Reads this column of the cursor's current row; null where the column is null. */
    public abstract TYPE readFrom(Cursor cursor, int index);

    public static class LongProperty extends Property<Long> {
        public LongProperty(Table table, String name) {
            this(table, name, null);
        }

        public LongProperty(Table table, String name, String columnDefinition) {
            super(table, name, columnDefinition);
        }

        String sqlType() {
            return "INTEGER";
        }

        public Long readFrom(Cursor cursor, int index) {
            return cursor.isNull(index) ? null : cursor.getLong(index);
        }
    }

    public static class StringProperty extends Property<String> {
        public StringProperty(Table table, String name) {
            super(table, name, null);
        }

        String sqlType() {
            return "TEXT";
        }

        public String readFrom(Cursor cursor, int index) {
            return cursor.isNull(index) ? null : cursor.getString(index);
        }
    }

    public static class BooleanProperty extends Property<Boolean> {
        public BooleanProperty(Table table, String name) {
            super(table, name, null);
        }

        String sqlType() {
            return "INTEGER";
        }

        public Boolean readFrom(Cursor cursor, int index) {
            return cursor.isNull(index) ? null : cursor.getInt(index) != 0;
        }
    }

    public static class DoubleProperty extends Property<Double> {
        public DoubleProperty(Table table, String name) {
            super(table, name, null);
        }

        String sqlType() {
            return "REAL";
        }

        public Double readFrom(Cursor cursor, int index) {
            return cursor.isNull(index) ? null : cursor.getDouble(index);
        }
    }
}
