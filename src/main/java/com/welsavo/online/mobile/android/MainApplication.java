/*
 * Sets up ads, analytics and the shared image loader when the process starts, then loads the
 * stations from RadioDao and keeps them in one id-keyed SparseArray. Every list this class hands
 * out is a new list built from that array on each call and sorted by station position. The next
 * and previous lookups are built on those lists, so they step through stations in position order
 * and can be limited to favorites. Until setRadios has run, radios is null and every lookup or
 * list method would throw.
 */
package com.welsavo.online.mobile.android;

import android.app.Application;
import android.os.Bundle;
import android.util.SparseArray;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.welsavo.online.R;
import com.welsavo.online.mobile.android.database.RadioDao;
import com.welsavo.online.mobile.android.model.Station;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainApplication extends Application {
    
    /**
     * Stations keyed by station id; if two stations share an id, the one put last wins.
     */
    private SparseArray<Station> radios;
    private FirebaseAnalytics analytics;


    @Override
    public void onCreate() {
        super.onCreate();

        MobileAds.initialize(getApplicationContext(), getString(R.string.app_ad_id));

        analytics = FirebaseAnalytics.getInstance(this);

        // The global ImageLoader must be initialised here, before any adapter calls
        // ImageLoader.getInstance().displayImage.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        ImageLoader.getInstance().init(config);

        // setRadios sorts the list it receives in place before indexing it.
        setRadios(RadioDao.FavoriteActions.loadRadios(this));
    }
    
    public Station getRadio(int id) {
        // Returns null for an id that was never loaded instead of throwing.
        return radios.get(id, null);
    }

    /**
     * Returns the station after the given one, wrapping around to the first.
     */
    public Station nextRadio(Station selected, boolean favoritesOnly) {
        List<Station> radios = favoritesOnly ? getFavoriteRadios() : getRadios();
        if (!radios.isEmpty()) {

            // indexOf gives -1 when the station is absent, for example a non-favorite with
            // favoritesOnly set or a null selection; -1 passes the next check, so the result is
            // the first station.
            int index = radios.indexOf(selected);
            if (index < radios.size() - 1) {
                index++;
            } else {
                // With 3 stations and the last one selected (index 2), the index wraps to 0.
                index = 0;
            }
            return radios.get(index);
        }
        return null;
    }
    
    /**
     * Returns the station before the given one, wrapping around to the last.
     */
    public Station previousRadio(Station selected, boolean favoritesOnly) {
        List<Station> radios = favoritesOnly ? getFavoriteRadios() : getRadios();
        if (!radios.isEmpty()) {

            int index = radios.indexOf(selected);
            // Covers both the first station and an absent one (-1): index becomes size, so with 3
            // stations get(2) returns the last.
            if (index <= 0) {
                index = radios.size();
            }
            return radios.get(index - 1);
        }
        return null;
    }

    public List<Station> getRadios() {
        List<Station> radioList = new ArrayList<>();
        // SparseArray iterates in id order, not position order, so the copy is re-sorted by
        // position below; changing the returned list does not change radios.
        for (int i = 0, count = radios.size(); i < count; i++) {
            radioList.add(radios.valueAt(i));
        }
        Collections.sort(radioList, (lhs, rhs) -> compareByPosition(lhs, rhs));
        return radioList;
    }

    public void logRadioSelected(Station radio) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, radio.getName());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, radio.getStreamUrl());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "radio");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    public void setRadios(List<Station> radios) {
        Collections.sort(radios, (lhs, rhs) -> compareByPosition(lhs, rhs));
        // Capacity is the list size; the array is replaced as a whole, so stations missing from
        // the new list are dropped.
        this.radios = new SparseArray<>(radios.size());
        for (Station radio : radios) {
            this.radios.put(radio.getStationId(), radio);
        }
    }

    public List<Station> getFavoriteRadios() {
        List<Station> favoriteRadios = new ArrayList<>();
        for (int i = 0, count = radios.size(); i < count; i++) {
            Station radio = radios.valueAt(i);
            if (radio.isFavorite()) {
                favoriteRadios.add(radio);
            }
        }

        Collections.sort(favoriteRadios, (lhs, rhs) -> compareByPosition(lhs, rhs));
        return favoriteRadios;
    }

    private static int compareByPosition(Station left, Station right) {
        // Integer.compare cannot overflow the way subtracting positions could; Collections.sort is
        // stable, so equal positions keep their id order.
        return Integer.compare(left.getPosition(), right.getPosition());
    }
}
