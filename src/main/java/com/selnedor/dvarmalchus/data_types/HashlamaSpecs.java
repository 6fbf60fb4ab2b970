/*
 * Plain holder of the same seven values the Hashlama table model stores, with no accessors.
 */
package com.selnedor.dvarmalchus.data_types;

public class HashlamaSpecs {
    private String parasha;
    private String year;
    private String day;
    private String subject;
    private String user;
    private boolean savedOnline;
    private boolean deleteFromDB;
}
