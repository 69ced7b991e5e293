/*
 * Checks RadioRecyclerAdapter's name filter and item moves, and that the selected position follows
 * the selected station rather than a fixed index. The three stations are built in a fixed order
 * for each test. Filtering is awaited because its result arrives later.
 */
package com.welsavo.online.mobile.android.adapter;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.welsavo.online.mobile.android.AppTestCase;
import com.welsavo.online.mobile.android.model.Station;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class RadioRecyclerAdapterTest extends AppTestCase {

    private final Station jazz = new Station(1, "Maple Street Jazz", "l", "s", 1, 0);
    private final Station harbor = new Station(2, "Harbor FM", "l", "s", 1, 1);
    private final Station night = new Station(3, "Night Owl Jazz", "l", "s", 1, 2);
    private RadioRecyclerAdapter adapter;

    @Before
    public void setUp() {
        // The listener passed last does nothing, since the tests read adapter state directly.
        adapter = new RadioRecyclerAdapter(app, new ArrayList<>(Arrays.asList(jazz, harbor, night)), station -> { });
    }

    @Test
    public void filterMatchesNamesIgnoringCaseAndEmptyRestoresWithTheSelectionOnItsStation() throws Exception {
        adapter.selectItem(night);
        // Matching ignores case, so JAZZ keeps jazz and night and leaves the selected night at
        // index 1.
        adapter.getFilter().filter("JAZZ");
        await(() -> adapter.getItemCount() == 2);
        assertEquals(Arrays.asList(jazz, night), adapter.getItems());
        assertEquals(1, adapter.getSelectedPosition());
        // Moving night to the front of the filtered list moves the selection to 0.
        adapter.onMoveItem(1, 0);
        assertEquals(0, adapter.getSelectedPosition());
        adapter.getFilter().filter("harbor");
        await(() -> adapter.getItemCount() == 1);
        // The selected station is not in the filtered list, so no position is reported.
        assertEquals(RecyclerView.NO_POSITION, adapter.getSelectedPosition());
        adapter.getFilter().filter("");
        await(() -> adapter.getItemCount() == 3);
        // An empty filter brings back the full list in its first order, not the order from the
        // filtered move, and night is again at index 2.
        assertEquals(Arrays.asList(jazz, harbor, night), adapter.getItems());
        assertEquals(2, adapter.getSelectedPosition());
    }

    @Test
    public void moveReordersAndTheSelectionFollowsItsStation() {
        adapter.selectItem(harbor);
        assertEquals(1, adapter.getSelectedPosition());

        // Moving index 0 to 2 takes jazz out and puts it last, giving harbor, night, jazz, and the
        // selection follows harbor to 0.
        adapter.onMoveItem(0, 2);
        assertEquals(Arrays.asList(harbor, night, jazz), adapter.getItems());
        assertEquals(0, adapter.getSelectedPosition());
        adapter.onMoveItem(0, 1);
        assertEquals(Arrays.asList(night, harbor, jazz), adapter.getItems());
        assertEquals(1, adapter.getSelectedPosition());

        // Selecting a station the adapter does not hold gives no position.
        adapter.selectItem(new Station(9, "Unknown", "l", "s", 1, 3));
        assertEquals(RecyclerView.NO_POSITION, adapter.getSelectedPosition());
    }
}
