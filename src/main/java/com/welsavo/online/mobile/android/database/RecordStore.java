/*
 * Contract for stored programme recordings: list all, save one, clear all, and delete one, which
 * reports through a boolean.
 */
package com.welsavo.online.mobile.android.database;

import android.content.Context;

import com.welsavo.online.mobile.android.model.Programme;

import java.util.List;

public interface RecordStore {

    List<Programme> getAllRecords(Context context);

    void saveRecord(Context context, Programme record);

    void clearRecords(Context context);

    boolean deleteRecord(Context context, Programme record);

}
