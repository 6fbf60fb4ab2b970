// Stand-in for SquiDB's SquidCursor (SquiDB is not served here): a cursor over a model's rows that
// reads a column by its Property.
package com.yahoo.squidb.data;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.yahoo.squidb.sql.Property;

public class SquidCursor<TYPE extends AbstractModel> extends CursorWrapper {

    public SquidCursor(Cursor cursor) {
        super(cursor);
    }

    public <PROPERTY_TYPE> PROPERTY_TYPE get(Property<PROPERTY_TYPE> property) {
        return property.readFrom(this, getColumnIndexOrThrow(property.getName()));
    }
}
