/*
 * Tests RadioActivity's station list: row contents and logo loading, playback controls and a
 * closed-ad log, favourites and the favourites filter, search, drag reordering, and a refresh that
 * removes the playing row. open stores three stations with optional favourite flags and builds the
 * activity. names reads each adapter position's name after draining the main looper, and state
 * reads the status line.
 */
package com.welsavo.online.mobile.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.welsavo.online.R;
import com.welsavo.online.mobile.android.AppTestCase;
import com.welsavo.online.mobile.android.adapter.RadioRecyclerAdapter;
import com.welsavo.online.mobile.android.database.Preferences;
import com.welsavo.online.mobile.android.database.RadioDao;
import com.welsavo.online.mobile.android.model.Station;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RadioActivityTest extends AppTestCase {

    /**
     * Root of the local server from AppTestCase; logos and streams are fetched from it.
     */
    private static final String BASE = "http://127.0.0.1:8765/";

    private ActivityController<RadioActivity> controller;
    private RadioActivity activity;
    private RecyclerView list;

    /**
     * favorites[i] sets station i's flag and missing entries mean false, so open() makes no
     * station a favourite.
     */
    private void open(boolean... favorites) {
        List<Station> stations = new ArrayList<>();
        String[] names = {"Harbor FM", "Night Owl", "Maple Jazz"};
        for (int i = 0; i < 3; i++) {
            Station s = new Station(i + 1, names[i], BASE + "logos/" + (i + 1) + ".png",
                    BASE + "streams/harbor-fm.mp3", i == 2 ? 2 : 1, i);
            s.setFavorite(favorites.length > i && favorites[i]);
            stations.add(s);
        }
        RadioDao.instance.saveRadios(app, stations);
        controller = Robolectric.buildActivity(RadioActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.radiosList);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int position) {
        // The row at that adapter position must be laid out; otherwise
        // findViewHolderForAdapterPosition gives null and this throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> names() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private String state() {
        return ((TextView) activity.findViewById(R.id.radio_state)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Counts the closed-ad lines the activity logs under its own tag.
     */
    private long adsClosed() {
        return ShadowLog.getLogsForTag("== RadioActivity ->").stream()
                .filter(log -> log.msg.equals("=== onAdClosed()")).count();
    }

    private Menu menu() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void listShowsNameLogoStarAndTheErrorButtonOnlyForState2() throws Exception {
        open(false, true, false);

        assertEquals(Arrays.asList("Harbor FM", "Night Owl", "Maple Jazz"), names());
        for (int i = 0; i < 3; i++) {
            assertEquals(i == 2 ? View.VISIBLE : View.GONE, row(i).findViewById(R.id.error).getVisibility());
            assertEquals(i == 1 ? R.drawable.img_btn_favorite_on : R.drawable.img_btn_favorite_w,
                    shadowOf(((ImageView) row(i).findViewById(R.id.favorite)).getDrawable()).getCreatedFromResId());
        }
        ImageView logo = row(0).findViewById(R.id.logo);
        // The logo counts as loaded once the view holds a bitmap that the image loader's memory
        // cache keeps for that URI.
        await(() -> logo.getDrawable() instanceof BitmapDrawable && MemoryCacheUtils.findCachedBitmapsForImageUri(
                BASE + "logos/1.png", ImageLoader.getInstance().getMemoryCache())
                .contains(((BitmapDrawable) logo.getDrawable()).getBitmap()));
    }

    @Test
    public void tapPlaysAndTheControlsDriveTheServiceWithAnAdOnTheSecondPlay() throws Exception {
        open();

        row(0).performClick();
        // The first tap is awaited before the state reads Playing; the later control clicks are
        // checked at once.
        await(() -> state().equals("Harbor FM  [Playing]"));
        assertEquals(0, adsClosed());
        click(R.id.playBtn);
        assertEquals("Harbor FM  [Paused]", state());
        click(R.id.playBtn);
        assertEquals("Harbor FM  [Playing]", state());
        click(R.id.stopBtn);
        assertEquals("Harbor FM  [Stopped]", state());

        // next after stop plays Night Owl and adds the first closed-ad log line.
        click(R.id.nextBtn);
        assertEquals(1, adsClosed());
        assertEquals("Night Owl  [Playing]", state());
        // Two more nexts go through Maple Jazz back to Harbor FM, and previous from Harbor FM
        // wraps to Maple Jazz.
        click(R.id.nextBtn);
        click(R.id.nextBtn);
        assertEquals("Harbor FM  [Playing]", state());
        click(R.id.previousBtn);
        assertEquals("Maple Jazz  [Playing]", state());
    }

    @Test
    public void starIsStoredAndTheFavouritesFilterIsAppliedRememberedAndFollowedByNext() throws Exception {
        open(false, true, false);

        // Starring row 2 is written to the stored list at once, while index 0 stays unstarred.
        row(2).findViewById(R.id.favorite).performClick();
        assertTrue(RadioDao.instance.getAllRadios(app).get(2).isFavorite());
        assertFalse(RadioDao.instance.getAllRadios(app).get(0).isFavorite());

        // The filter keeps Night Owl and Maple Jazz and is saved in Preferences; with it on, next
        // from Maple Jazz wraps to Night Owl, the only other favourite.
        activity.onOptionsItemSelected(menu().findItem(R.id.favorite));
        assertEquals(Arrays.asList("Night Owl", "Maple Jazz"), names());
        assertTrue(Preferences.getDisplayOnlyFavorite(app));
        row(1).performClick();
        click(R.id.nextBtn);
        assertEquals("Night Owl  [Playing]", state());

        // After destroy and reopen, the filter and its checked menu item come back from
        // Preferences.
        controller.pause().stop().destroy();
        open(false, true, true);
        assertEquals(Arrays.asList("Night Owl", "Maple Jazz"), names());
        assertTrue(menu().findItem(R.id.favorite).isChecked());
        activity.onOptionsItemSelected(menu().findItem(R.id.favorite));
        assertEquals(3, names().size());
        assertFalse(Preferences.getDisplayOnlyFavorite(app));
        ((SearchView) MenuItemCompat.getActionView(menu().findItem(R.id.action_search))).setQuery("harbor", false);
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Harbor FM"), names());
    }

    @Test
    public void searchFiltersRowsByName() throws Exception {
        open();
        SearchView search = (SearchView) MenuItemCompat.getActionView(menu().findItem(R.id.action_search));

        // Matching ignores case, so "JAZZ" finds Maple Jazz; an empty query brings all three rows
        // back.
        search.setQuery("JAZZ", false);
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Maple Jazz"), names());
        search.setQuery("", false);
        await(() -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void draggedOrderIsSavedWhenTheScreenStops() throws Exception {
        open();
        RadioRecyclerAdapter adapter = WrapperAdapterUtils.findWrappedAdapter(list.getAdapter(), RadioRecyclerAdapter.class);
        // dragDropManager is private, so reflection fetches it to fire the drag-finished event a
        // real gesture would send.
        Field field = RadioActivity.class.getDeclaredField("dragDropManager");
        field.setAccessible(true);

        adapter.onMoveItem(0, 2);
        ((RecyclerViewDragDropManager) field.get(activity)).getOnItemDragEventListener().onItemDragFinished(0, 2, true);
        assertEquals(Arrays.asList("Night Owl", "Maple Jazz", "Harbor FM"), names());
        controller.pause().stop();

        // The stored entries, in the order getAllRadios returns them, must reach positions 2, 0
        // and 1 after pause and stop.
        await(() -> {
            List<Station> stored = RadioDao.instance.getAllRadios(app);
            return stored.get(0).getPosition() == 2 && stored.get(1).getPosition() == 0
                    && stored.get(2).getPosition() == 1;
        });
    }

    @Test
    public void refreshDroppingThePlayingLastRowLeavesNoSelectionForADrag() throws Exception {
        open();
        RadioRecyclerAdapter adapter = WrapperAdapterUtils.findWrappedAdapter(list.getAdapter(), RadioRecyclerAdapter.class);
        row(2).performClick();
        await(() -> state().equals("Maple Jazz  [Playing]"));
        // The refresh serves only station 3, with state 0; the adapter is expected to fall to two
        // rows, losing the playing Maple Jazz.
        served.put("/radios.json", "{\"radios\": [{\"number\": 3, \"name\": \"Maple Jazz\", \"logo\": \"l\", \"streamUrl\": \"s\", \"state\": 0}]}");
        activity.onRefresh();
        await(() -> adapter.getItemCount() == 2);

        adapter.onMoveItem(0, 1);
        assertEquals(Arrays.asList("Night Owl", "Harbor FM"), names());
        // With the selected row gone, a later move leaves no selection: getSelectedPosition gives
        // NO_POSITION.
        assertEquals(RecyclerView.NO_POSITION, adapter.getSelectedPosition());
    }
}
