// Stand-in for SquiDB's TableModel (SquiDB is not served here): a model stored as one row of its
// Table, identified by its row id.
package com.yahoo.squidb.data;

import com.yahoo.squidb.sql.Property;

public abstract class TableModel extends AbstractModel {
    public static final long NO_ID = 0;

    public abstract Property.LongProperty getIdProperty();

    public long getId() {
        Long id = get(getIdProperty());
        return id == null ? NO_ID : id;
    }

    public TableModel setId(long id) {
        set(getIdProperty(), id);
        return this;
    }

    public boolean isSaved() {
        return getId() != NO_ID;
    }
}
