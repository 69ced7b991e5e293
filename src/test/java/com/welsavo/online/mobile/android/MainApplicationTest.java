/*
 * Checks MainApplication's station navigation on lists set directly with setRadios. Next and
 * previous follow each station's position, not list order, and wrap at both ends. They can be
 * limited to favourites, and they return null when no other station qualifies.
 */
package com.welsavo.online.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welsavo.online.mobile.android.model.Station;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class MainApplicationTest extends AppTestCase {

    private static Station station(int id, int position, boolean favorite) {
        Station station = new Station(id, "Radio " + id, "logo", "stream", 1, position);
        station.setFavorite(favorite);
        return station;
    }

    @Test
    public void nextAndPreviousWrapAroundInPositionOrder() {
        Station a = station(7, 0, true), b = station(3, 1, false), c = station(5, 2, true);
        // The list is given out of order (c, a, b) to show that order comes from position: a is 0,
        // b is 1, c is 2.
        app.setRadios(new ArrayList<>(Arrays.asList(c, a, b)));

        assertEquals(b, app.nextRadio(a, false));
        assertEquals(a, app.nextRadio(c, false));
        assertEquals(c, app.previousRadio(a, false));
        assertEquals(b, app.previousRadio(c, false));
        assertEquals(c, app.nextRadio(a, true));
        assertEquals(a, app.nextRadio(c, true));
        assertEquals(c, app.previousRadio(a, true));
        // A station absent from the list gets the first station as next and the last as previous;
        // getRadio finds no station with id 9.
        Station unknown = station(9, 3, false);
        assertEquals(a, app.nextRadio(unknown, false));
        assertEquals(c, app.previousRadio(unknown, false));
        assertNull(app.getRadio(9));
    }

    @Test
    public void emptyListsGiveNoNextOrPrevious() {
        Station a = station(1, 0, false);
        app.setRadios(new ArrayList<>(Arrays.asList(a)));
        // a is the only station, so no other station qualifies and both directions give null.
        assertNull(app.nextRadio(a, true));
        assertNull(app.previousRadio(a, true));
        app.setRadios(new ArrayList<>());
        assertNull(app.nextRadio(a, false));
        assertNull(app.previousRadio(a, false));
    }
}
