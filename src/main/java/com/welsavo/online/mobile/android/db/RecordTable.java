/*
 * Holds the CREATE TABLE statement for the record table. It stores a recording's name, start and
 * end times, file path and radio_id as non-null text, and declares radio_id as a foreign key to
 * radio.number.
 */
package com.welsavo.online.mobile.android.db;

public final class RecordTable {

    /**
     * SQLite enforces a declared foreign key only when foreign key support is switched on for the
     * connection.
     */
    public static final String CREATE_SQL = new StringBuffer()
            .append("CREATE TABLE ").append("record").append(" (")
            .append("_id").append(" INTEGER PRIMARY KEY,")
            .append("id").append(" INTEGER").append(",")
            .append("name").append(" TEXT").append(" NOT NULL").append(",")
            .append("startTime").append(" TEXT").append(" NOT NULL").append(",")
            .append("endTime").append(" TEXT").append(" NOT NULL").append(",")
            .append("filePath").append(" TEXT").append(" NOT NULL").append(",")
            .append("radio_id").append(" TEXT").append(" NOT NULL").append(",")
            .append(" FOREIGN KEY(").append("radio_id").append(") REFERENCES ").append("radio").append("(").append("number").append(")")
            .append(" )").toString();

}
