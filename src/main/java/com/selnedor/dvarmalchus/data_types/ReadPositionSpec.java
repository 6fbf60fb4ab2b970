/*
 * Private fields that mirror ReadPosition's columns, typed float instead of Double, with no
 * constructors or accessors.
 */
package com.selnedor.dvarmalchus.data_types;

public class ReadPositionSpec {

    private String subject;

    private String parasha;
    private String year;

    private String day;

    private float zoom;
    private float yOffset;
    private float xOffset;
    private float yPosition;
    private float xPosition;
    private float indicatorYPosition;

}
