/*
 * Holds the CREATE TABLE statement for the radio table, built once when the class loads. _id is
 * the integer primary key, name and logo must not be null, and state, favorite and position are
 * integers.
 */
package com.welsavo.online.mobile.android.db;

public final class RadioTable {

    public static final String CREATE_SQL = new StringBuffer()
            .append("CREATE TABLE ").append("radio").append(" (")
            .append("_id").append(" INTEGER PRIMARY KEY,")
            .append("number").append(" INTEGER").append(",")
            .append("name").append(" TEXT").append(" NOT NULL").append(",")
            .append("logo").append(" TEXT").append(" NOT NULL").append(",")
            .append("streamUrl").append(" TEXT").append(",")
            .append("state").append(" INTEGER").append(",")
            .append("favorite").append(" INTEGER").append(",")
            .append("position").append(" INTEGER")
            .append(" )").toString();

}
