/*
 * Checks how RadioDao.saveRadios merges a new list into the stored one, and how FavoriteActions
 * stores the favourite flag. The first save lays down stations, the test marks one as favourite,
 * and a second save shows which stored values survive.
 */
package com.welsavo.online.mobile.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welsavo.online.mobile.android.AppTestCase;
import com.welsavo.online.mobile.android.model.Station;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class RadioDaoTest extends AppTestCase {

    @Test
    public void saveRadiosKeepsFavouritesAndPositionsAndDropsStateZero() {
        RadioDao.instance.saveRadios(app, Arrays.asList(
                new Station(1, "One", "l1", "s1", 1, 0), new Station(2, "Two", "l2", "s2", 1, 1)));
        // Position 5 is set on the object before addFavorite, and the later assertion shows it
        // kept through the second save.
        Station one = RadioDao.instance.getAllRadios(app).get(0);
        one.setPosition(5);
        RadioDao.FavoriteActions.addFavorite(app, one);

        // Station 1 returns with a new name and state 2. Station 2 and the new station 4 come with
        // state 0, and station 3 is new with state 1.
        RadioDao.instance.saveRadios(app, Arrays.asList(new Station(1, "One new", "l1", "s1", 2, 0),
                new Station(2, "Two", "l2", "s2", 0, 1), new Station(3, "Three", "l3", "s3", 1, 2),
                new Station(4, "Four", "l4", "s4", 0, 3)));

        List<Station> stored = RadioDao.instance.getAllRadios(app);
        // Both state-0 stations are left out, whether already stored or new, leaving 1 and 3 in
        // that order. Station 1 takes the new name and state but keeps its favourite flag and
        // position.
        assertEquals(2, stored.size());
        assertEquals(1, stored.get(0).getStationId());
        assertEquals("One new", stored.get(0).getName());
        assertEquals(2, stored.get(0).getState());
        assertTrue(stored.get(0).isFavorite());
        assertEquals(5, stored.get(0).getPosition());
        assertEquals(3, stored.get(1).getStationId());
        assertEquals("l3", stored.get(1).getLogoUrl());
        assertFalse(stored.get(1).isFavorite());
    }

    @Test
    public void favouriteActionsStoreTheFlag() {
        RadioDao.instance.saveRadios(app, Arrays.asList(new Station(1, "One", "l1", "s1", 1, 0)));
        Station one = RadioDao.FavoriteActions.loadRadios(app).get(0);

        RadioDao.FavoriteActions.addFavorite(app, one);
        assertTrue(RadioDao.FavoriteActions.loadRadios(app).get(0).isFavorite());
        RadioDao.FavoriteActions.removeFavorite(app, one);
        // removeFavorite also clears the flag on the object passed in.
        assertFalse(one.isFavorite());
        assertFalse(RadioDao.FavoriteActions.loadRadios(app).get(0).isFavorite());
    }
}
