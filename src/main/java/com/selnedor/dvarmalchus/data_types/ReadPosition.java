package com.selnedor.dvarmalchus.data_types;

import android.content.ContentValues;
import android.os.Parcelable;

import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.TableModel;

import d.c.a.b.n;
import d.c.a.b.u;

/**
 * One row of the read_positions table: scroll positions, offsets and zoom saved for a subject,
 * parasha, year and day.
 */
public class ReadPosition extends TableModel {

    /**
     * Eleven slots, one per column, filled at indices 0 to 10 by the static block below. A new
     * column needs a larger array and its own slot, or that slot stays null.
     */
    public static final n<?>[] PROPERTIES = new n<?>[11];

    /**
     * PROPERTIES is still all nulls here; its slots are only assigned in the later static block.
     */
    public static final u TABLE = new u(ReadPosition.class, PROPERTIES, "read_positions", null);

    /**
     * The local id of the object
     */
    public static final n.c_2 ID = new n.c_2(TABLE, "_id", "PRIMARY KEY AUTOINCREMENT");

    static {
        // Static initializers run in textual order, so this block must stay below the ID field or
        // it would see null.
        TABLE.a(ID);
    }

    /***
     *  Horizontal scroll position
     */
    public static final n.b X_POSITION = new n.b(TABLE, "xPosition");

    /***
     *  Vertical scroll position
     */
    public static final n.b Y_POSITION = new n.b(TABLE, "yPosition");

    /***
     *  Horizontal scroll offset
     */
    public static final n.b X_OFFSET = new n.b(TABLE, "xOffset");

    /***
     *  Vertical scroll offset
     */
    public static final n.b Y_OFFSET = new n.b(TABLE, "yOffset");

    /***
     *  Zoom level
     */
    public static final n.b ZOOM = new n.b(TABLE, "zoom");

    public static final n.f_2 SUBJECT = new n.f_2(TABLE, "subject");
    public static final n.f_2 DAY = new n.f_2(TABLE, "day");


    public static final n.f_2 PARASHA = new n.f_2(TABLE, "parasha");


    public static final n.f_2 YEAR = new n.f_2(TABLE, "year");


    public static final n.b INDICATOR_Y_POSITION = new n.b(TABLE, "indicatorYPosition");


    static {
        // ID takes slot 0 and the other columns follow in reverse declaration order; the
        // ContentValues constructor reads this list by default.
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
     * One empty set shared by all instances; getDefaultValues hands out this same object.
     */
    protected static final ContentValues defaultValues = new ContentValues();

    public ReadPosition() {
        super();
    }

    public ReadPosition(com.yahoo.squidb.data.b<ReadPosition> c) {
        this();
        readPropertiesFromCursor(c);
    }

    /**
     * Android looks up a public static CREATOR field to rebuild parcelled objects; getCreator
     * returns this same one.
     */
    public static final Parcelable.Creator<ReadPosition> CREATOR = new AbstractModel.c_2<>(ReadPosition.class);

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

    public String getParasha() {
        return get(PARASHA);
    }

    public ReadPosition setParasha(String order) {
        set(PARASHA, order);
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
    public n.c_2 getIdProperty() {
        return ID;
    }

    @Override
    public ReadPosition setId(long id) {
        // Returns this as ReadPosition so setId chains with the other setters.
        super.setId(id);
        return this;
    }


    @Override
    public ContentValues getDefaultValues() {
        return defaultValues;
    }

    @Override
    public ReadPosition clone() {
        return (ReadPosition) super.clone();
    }

    @Override
    protected Parcelable.Creator<? extends AbstractModel> getCreator() {
        return CREATOR;
    }

    public ReadPosition(final ContentValues values) {
        this(values, PROPERTIES);
    }

    /**
     * Only the listed columns are read from values.
     */
    public ReadPosition(final ContentValues values, final n<?>... fromTable) {
        this();
        readPropertiesFromContentValues(values, fromTable);
    }

}
