/*
 * Contract for storing radio stations: read all, bulk upsert returning an int, save a list, add or
 * remove a favourite, and load a list from a URL.
 */
package com.welsavo.online.mobile.android.database;

import android.content.Context;

import com.welsavo.online.mobile.android.model.Station;

import java.util.List;

public interface RadioStore {

    List<Station> getAllRadios(Context context);

    int upsertRadios(Context context, List<Station> radios);

    void addFavorite(Context context, Station radio);

    void saveRadios(Context context, List<Station> radios);

    void removeFavorite(Context context, Station radio);

    List<Station> loadRadiosFromUrl(Context context, String radiosUrl);

}
