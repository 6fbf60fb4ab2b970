package com.selnedor.dvarmalchus.data_types;

import android.content.ContentValues;
import android.os.Parcelable;

import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.TableModel;

import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Table;

/**
 * Model built on TableModel. Each column is a static constant, and PROPERTIES lists them in a
 * fixed order. Adding a column therefore needs a new constant, a larger array and a new slot in
 * the static block.
 */
public class Hashlama extends TableModel {

    /** All the CRUD-able properties for Hashlama. */
    public static final Property<?>[] PROPERTIES = new Property<?>[8];

    /** The table for Hashlama */
    public static final Table TABLE = new Table(Hashlama.class, PROPERTIES, "hashlamot", null);

    /**
     * These constants initialise after PROPERTIES and TABLE because static fields run in textual
     * order, so TABLE is already set when each one is built. Moving them above TABLE would pass
     * null. The ID text is SQLite's PRIMARY KEY AUTOINCREMENT constraint.
     */
    public static final Property.LongProperty ID = new Property.LongProperty(TABLE, "_id", "PRIMARY KEY AUTOINCREMENT");
    public static final Property.StringProperty PARASHA = new Property.StringProperty(TABLE, "parasha");
    public static final Property.StringProperty YEAR = new Property.StringProperty(TABLE, "year");
    public static final Property.StringProperty DAY = new Property.StringProperty(TABLE, "day");
    public static final Property.StringProperty SUBJECT = new Property.StringProperty(TABLE, "subject");
    public static final Property.StringProperty USER = new Property.StringProperty(TABLE, "user");
    public static final Property.BooleanProperty SAVED_ONLINE = new Property.BooleanProperty(TABLE, "savedOnline");
    public static final Property.BooleanProperty DELETE_FROM_D_B = new Property.BooleanProperty(TABLE, "deleteFromDB");

    static {
        TABLE.setRowIdProperty(ID);
        // The array length of 8 must match these assignments. An extra slot index without a larger
        // array fails class initialisation, and a larger array without a matching assignment
        // leaves a null slot.
        PROPERTIES[0] = ID;
        PROPERTIES[1] = PARASHA;
        PROPERTIES[2] = YEAR;
        PROPERTIES[3] = DAY;
        PROPERTIES[4] = SUBJECT;
        PROPERTIES[5] = USER;
        PROPERTIES[6] = SAVED_ONLINE;
        PROPERTIES[7] = DELETE_FROM_D_B;
    }

    /**
     * Default values. Empty for this model.
     */
    protected static final ContentValues defaultValues = new ContentValues();

    /**
     * Returned by getCreator so Parcelable can rebuild Hashlama instances.
     */
    public static final Parcelable.Creator<Hashlama> CREATOR = new AbstractModel.ModelCreator<Hashlama>(Hashlama.class);

    /**
     * Instantiate a new Hashlama with no values.
     */
    public Hashlama() {
        super();
    }

    /**
     * Instantiate a new Hashlama using the specified values.
     *
     * @param values a {@link ContentValues} object containing initial values for the model
     */
    public Hashlama(ContentValues values) {
        // Reads every column listed in PROPERTIES.
        this(values, PROPERTIES);
    }

    /**
     * Instantiate a new Hashlama using the specified values, but only reading values for
     * the specified properties
     *
     * @param values a {@link ContentValues} object containing initial values for the model
     * @param withProperties the {@link Property} properties to read values from
     */
    public Hashlama(ContentValues values, Property<?>... withProperties) {
        super();
        // Reads only the given properties; all others stay unset.
        readPropertiesFromContentValues(values, withProperties);
    }

    /**
     * Create a Hashlama that reads values from a cursor.
     *
     * @param cursor a {@link SquidCursor} that provides access to a result set
     */
    public Hashlama(SquidCursor<Hashlama> cursor) {
        super();
        readPropertiesFromCursor(cursor);
    }

    @Override
    protected Parcelable.Creator<? extends AbstractModel> getCreator() {
        return CREATOR;
    }

    @Override
    public Property.LongProperty getIdProperty() {
        return ID;
    }

    /**
     * Overridden only to narrow the return type, so calls can chain.
     */
    @Override
    public Hashlama setId(long id) {
        super.setId(id);
        return this;
    }

    /**
     * Returns the single static ContentValues shared by every instance. Putting values into it
     * changes the defaults for all Hashlama objects.
     */
    @Override
    public ContentValues getDefaultValues() {
        return defaultValues;
    }

    /**
     * The cast narrows the base clone to Hashlama.
     */
    @Override
    public Hashlama clone() {
        return (Hashlama) super.clone();
    }

    // ---------- VALUE ACCESSORS BELOW ----------

    // --- parasha property accessors

    public String getParasha() {
        return get(PARASHA);
    }

    /**
     * Setters return this so calls chain, for example new Hashlama().setYear(y).setDay(d).
     */
    public Hashlama setParasha(String parasha) {
        set(PARASHA, parasha);
        return this;
    }

    // --- year property accessors

    public String getYear() {
        return get(YEAR);
    }

    public Hashlama setYear(String year) {
        set(YEAR, year);
        return this;
    }

    // --- day property accessors

    public String getDay() {
        return get(DAY);
    }

    public Hashlama setDay(String day) {
        set(DAY, day);
        return this;
    }

    // --- subject property accessors

    public String getSubject() {
        return get(SUBJECT);
    }

    public Hashlama setSubject(String subject) {
        set(SUBJECT, subject);
        return this;
    }

    // --- user property accessors

    public String getUser() {
        return get(USER);
    }

    public Hashlama setUser(String user) {
        set(USER, user);
        return this;
    }

    // --- savedOnline property accessors

    public Boolean isSavedOnline() {
        // Returns a boxed Boolean; unboxing it in a condition throws NullPointerException if null
        // comes back.
        return get(SAVED_ONLINE);
    }

    public Hashlama setIsSavedOnline(Boolean savedOnline) {
        set(SAVED_ONLINE, savedOnline);
        return this;
    }

    // --- deleteFromDB property accessors

    public Boolean isDeleteFromDB() {
        return get(DELETE_FROM_D_B);
    }

    public Hashlama setIsDeleteFromDB(Boolean deleteFromDB) {
        set(DELETE_FROM_D_B, deleteFromDB);
        return this;
    }

}
