/*
 * Defines a SquiDB table model for the "read_positions" table, which records where the reader was
 * in a text: scroll positions and offsets, zoom, an indicator's vertical position, and the
 * subject, day, parasha and year strings that identify the text. Static Property constants
 * describe each column and are gathered into PROPERTIES, which TABLE receives when it is created
 * and which is filled in a later static block. Instances are built empty, from a cursor row or
 * from ContentValues, and every setter returns the same object so calls can be chained.
 */
package com.selnedor.dvarmalchus.data_types;

import android.content.ContentValues;
import android.os.Parcelable;

import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.TableModel;

import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Table;

public class ReadPosition extends TableModel {

    /**
     * Sized for exactly eleven columns to match the eleven assignments in the static block below;
     * adding a column means raising this size and adding an assignment there.
     */
    public static final Property<?>[] PROPERTIES = new Property<?>[11];

    /**
     * TABLE is handed PROPERTIES while every slot is still null, because the slots are filled only
     * further down once the column constants exist. Static initializers run in textual order, so
     * TABLE must be declared before the properties that pass it to their constructors.
     */
    public static final Table TABLE = new Table(ReadPosition.class, PROPERTIES, "read_positions", null);

    /**
     * The local id of the object
     */
    public static final Property.LongProperty ID = new Property.LongProperty(TABLE, "_id", "PRIMARY KEY AUTOINCREMENT");

    static {
        // This block has to come after ID's declaration, since static initializers run top to
        // bottom and ID would still be null above it.
        TABLE.setRowIdProperty(ID);
    }

    /***
     *  Horizontal scroll position
     */
    public static final Property.DoubleProperty X_POSITION = new Property.DoubleProperty(TABLE, "xPosition");

    /***
     *  Vertical scroll position
     */
    public static final Property.DoubleProperty Y_POSITION = new Property.DoubleProperty(TABLE, "yPosition");

    /***
     *  Horizontal scroll offset
     */
    public static final Property.DoubleProperty X_OFFSET = new Property.DoubleProperty(TABLE, "xOffset");

    /***
     *  Vertical scroll offset
     */
    public static final Property.DoubleProperty Y_OFFSET = new Property.DoubleProperty(TABLE, "yOffset");

    /***
     *  Zoom level
     */
    public static final Property.DoubleProperty ZOOM = new Property.DoubleProperty(TABLE, "zoom");

    /**
     * The four text columns that identify which text a position belongs to.
     */
    public static final Property.StringProperty SUBJECT = new Property.StringProperty(TABLE, "subject");
    public static final Property.StringProperty DAY = new Property.StringProperty(TABLE, "day");


    public static final Property.StringProperty PARASHA = new Property.StringProperty(TABLE, "parasha");


    public static final Property.StringProperty YEAR = new Property.StringProperty(TABLE, "year");


    public static final Property.DoubleProperty INDICATOR_Y_POSITION = new Property.DoubleProperty(TABLE, "indicatorYPosition");


    static {
        // The order here is ID first and then the columns in reverse declaration order. Every slot
        // must be assigned, because the array size is fixed and an unassigned slot stays null.
        PROPERTIES[0] = ID;
        PROPERTIES[1] = INDICATOR_Y_POSITION;
        PROPERTIES[2] = PARASHA;
        PROPERTIES[3] = YEAR;
        PROPERTIES[4] = DAY;
        PROPERTIES[5] = SUBJECT;
        PROPERTIES[6] = ZOOM;
        PROPERTIES[7] = Y_OFFSET;
        PROPERTIES[8] = X_OFFSET;
        PROPERTIES[9] = Y_POSITION;
        PROPERTIES[10] = X_POSITION;
    }


    /**
     * A single instance shared by every ReadPosition and returned by getDefaultValues. Nothing is
     * put into it, so no column gets a default from here, and any change to it would affect all
     * instances.
     */
    protected static final ContentValues defaultValues = new ContentValues();

    public ReadPosition() {
        super();
    }

    /**
     * Copies the cursor's current row into the new model through readPropertiesFromCursor.
     */
    public ReadPosition(SquidCursor<ReadPosition> c) {
        this();
        readPropertiesFromCursor(c);
    }

    /**
     * Returned by getCreator so that a ReadPosition can be rebuilt from a Parcel.
     */
    public static final Parcelable.Creator<ReadPosition> CREATOR = new AbstractModel.ModelCreator<>(ReadPosition.class);

    /***
     *  @return the vertical position of the indicator
     */
    public Double getIndicatorYPosition() {
        return get(INDICATOR_Y_POSITION);
    }

    /***
     *  @param indicatorYPosition the vertical position of the indicator to set
     *  @return this object for chaining
     */
    public ReadPosition setIndicatorYPosition(Double indicatorYPosition) {
        set(INDICATOR_Y_POSITION, indicatorYPosition);
        return this;
    }

    /**
     * The getters and setters below all work the same way: they read or write the model's stored
     * value for one column Property.
     */
    public String getParasha() {
        return get(PARASHA);
    }

    public ReadPosition setParasha(String parasha) {
        set(PARASHA, parasha);
        return this;
    }

    public String getYear() {
        return get(YEAR);
    }

    public ReadPosition setYear(String year) {
        set(YEAR, year);
        return this;
    }

    public String getDay() {
        return get(DAY);
    }

    public ReadPosition setDay(String day) {
        set(DAY, day);
        return this;
    }

    public String getSubject() {
        return get(SUBJECT);
    }

    public ReadPosition setSubject(String subject) {
        set(SUBJECT, subject);
        return this;
    }

    public Double getZoom() {
        return get(ZOOM);
    }

    public ReadPosition setZoom(Double zoom) {
        set(ZOOM, zoom);
        return this;
    }

    public Double getYOffset() {
        return get(Y_OFFSET);
    }

    public ReadPosition setYOffset(Double yOffset) {
        set(Y_OFFSET, yOffset);
        return this;
    }

    public Double getXOffset() {
        return get(X_OFFSET);
    }

    public ReadPosition setXOffset(Double xOffset) {
        set(X_OFFSET, xOffset);
        return this;
    }

    public Double getYPosition() {
        return get(Y_POSITION);
    }

    public ReadPosition setYPosition(Double yPosition) {
        set(Y_POSITION, yPosition);
        return this;
    }

    public Double getXPosition() {
        return get(X_POSITION);
    }

    public ReadPosition setXPosition(Double xPosition) {
        set(X_POSITION, xPosition);
        return this;
    }

    @Override
    public Property.LongProperty getIdProperty() {
        return ID;
    }

    @Override
    public ReadPosition setId(long id) {
        super.setId(id);
        return this;
    }


    @Override
    public ContentValues getDefaultValues() {
        return defaultValues;
    }

    @Override
    public ReadPosition clone() {
        // Casts the copy made by the superclass back to ReadPosition.
        return (ReadPosition) super.clone();
    }

    @Override
    protected Parcelable.Creator<? extends AbstractModel> getCreator() {
        return CREATOR;
    }

    public ReadPosition(final ContentValues values) {
        // Reads all eleven columns by passing PROPERTIES as the list of columns to take from
        // values.
        this(values, PROPERTIES);
    }

    public ReadPosition(final ContentValues values, final Property<?>... fromTable) {
        this();
        // Only the properties listed in fromTable are read from values. Columns not in that list
        // are left unset.
        readPropertiesFromContentValues(values, fromTable);
    }

}
