// Stand-in for SquiDB's AbstractModel (SquiDB is not served here): a model's column values, read
// and written by Property, and parcelled through a ModelCreator.
package com.yahoo.squidb.data;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.squidb.sql.Property;

public abstract class AbstractModel implements Parcelable, Cloneable {
    protected ContentValues values = new ContentValues();

    public abstract ContentValues getDefaultValues();

    protected abstract Parcelable.Creator<? extends AbstractModel> getCreator();

    @SuppressWarnings("unchecked")
    public <TYPE> TYPE get(Property<TYPE> property) {
        String key = property.getName();
        // A column in neither values nor defaults gives null here, where SquiDB's get throws for a
        // property it holds no value for.
        Object value = values.containsKey(key) ? values.get(key) : getDefaultValues().get(key);
        if (value instanceof Number && property instanceof Property.BooleanProperty) {
            return (TYPE) Boolean.valueOf(((Number) value).intValue() != 0);
        }
        return (TYPE) value;
    }

    public <TYPE> void set(Property<TYPE> property, TYPE value) {
        String key = property.getName();
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof String) {
            values.put(key, (String) value);
        } else if (value instanceof Long) {
            values.put(key, (Long) value);
        } else if (value instanceof Boolean) {
            values.put(key, (Boolean) value);
        } else if (value instanceof Double) {
            values.put(key, (Double) value);
        } else {
            // Integer, Float and byte[] values also end here, though SquiDB's set stores them.
            throw new IllegalArgumentException("Unsupported value for " + key + ": " + value);
        }
    }

    protected void readPropertiesFromCursor(SquidCursor<?> cursor) {
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String column = cursor.getColumnName(i);
            if (cursor.isNull(i)) {
                values.putNull(column);
            } else if (cursor.getType(i) == android.database.Cursor.FIELD_TYPE_INTEGER) {
                values.put(column, cursor.getLong(i));
            } else if (cursor.getType(i) == android.database.Cursor.FIELD_TYPE_FLOAT) {
                values.put(column, cursor.getDouble(i));
            } else {
                values.put(column, cursor.getString(i));
            }
        }
    }

    protected void readPropertiesFromContentValues(ContentValues source, Property<?>... properties) {
        ContentValues read = new ContentValues(source);
        java.util.List<String> names = new java.util.ArrayList<>();
        for (Property<?> property : properties) {
            names.add(property.getName());
        }
        for (String key : new java.util.ArrayList<>(read.keySet())) {
            if (!names.contains(key)) read.remove(key);
        }
        values.putAll(read);
    }

    @Override
    public AbstractModel clone() {
        try {
            AbstractModel copy = (AbstractModel) super.clone();
            copy.values = new ContentValues(values);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(values, flags);
    }

    public static class ModelCreator<TYPE extends AbstractModel> implements Parcelable.Creator<TYPE> {
        private final Class<TYPE> modelClass;

        public ModelCreator(Class<TYPE> modelClass) {
            this.modelClass = modelClass;
        }

        @Override
        public TYPE createFromParcel(Parcel source) {
            try {
                TYPE model = modelClass.newInstance();
                model.values = source.readParcelable(ContentValues.class.getClassLoader());
                return model;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public TYPE[] newArray(int size) {
            return (TYPE[]) java.lang.reflect.Array.newInstance(modelClass, size);
        }
    }
}
