// Stand-in for SquiDB's Table (SquiDB is not served here): a model class's table, its columns
// (the array is read when the table is created, so a model may fill it after this constructor)
// and its row id column.
package com.yahoo.squidb.sql;

import com.yahoo.squidb.data.TableModel;

public class Table {
    private final Class<? extends TableModel> modelClass;
    private final Property<?>[] properties;
    private final String name;
    private Property.LongProperty rowIdProperty;

    public Table(Class<? extends TableModel> modelClass, Property<?>[] properties, String name, String databaseName) {
        this.modelClass = modelClass;
        this.properties = properties;
        this.name = name;
    }

    public void setRowIdProperty(Property.LongProperty rowIdProperty) {
        this.rowIdProperty = rowIdProperty;
    }

    public Property.LongProperty getRowIdProperty() {
        return rowIdProperty;
    }

    public String getName() {
        return name;
    }

    public Class<? extends TableModel> getModelClass() {
        return modelClass;
    }

    public String createTableSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (");
        for (int i = 0; i < properties.length; i++) {
            sql.append(i == 0 ? "" : ", ").append(properties[i].getName()).append(' ')
                    .append(properties[i].getColumnDefinition());
        }
        return sql.append(')').toString();
    }
}
