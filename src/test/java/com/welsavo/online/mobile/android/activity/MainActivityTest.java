/*
 * Checks MainActivity's first-run download against the local server. A good list is stored and
 * RadioActivity is opened. An empty list or a missing network leaves the retry button visible, the
 * failure message shown and the progress view invisible. A retry after the served list is restored
 * succeeds.
 */
package com.welsavo.online.mobile.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.welsavo.online.R;
import com.welsavo.online.mobile.android.AppTestCase;
import com.welsavo.online.mobile.android.database.RadioDao;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestCase {

    @Test
    public void firstLoadDownloadsTheListAndOpensTheStations() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity can still
        // read it afterwards.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(RadioActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The state-0 station of the six served is dropped on save.
        assertEquals(5, RadioDao.instance.getAllRadios(app).size());
    }

    @Test
    public void emptyDownloadShowsTheRetryButtonAndRetryLoadsAgain() throws Exception {
        // Replaces the list on disk with an empty one for this test only.
        served.put("/radios.json", "{\"radios\": []}");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View retry = activity.findViewById(R.id.updateButton);
        await(() -> retry.getVisibility() == View.VISIBLE);

        assertEquals(app.getString(R.string.app_radios_update_done_ko),
                ((TextView) activity.findViewById(R.id.message)).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once served is empty the server falls back to the file on disk, so the retry downloads
        // the normal list.
        served.clear();
        retry.performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(5, RadioDao.instance.getAllRadios(app).size());
    }

    @Test
    public void noNetworkShowsTheRetryButtonWithoutProgress() throws Exception {
        // With no active network the same failure state is expected, with no progress shown.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        await(() -> activity.findViewById(R.id.updateButton).getVisibility() == View.VISIBLE);

        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress).getVisibility());
        assertEquals(app.getString(R.string.app_radios_update_done_ko),
                ((TextView) activity.findViewById(R.id.message)).getText().toString());
    }
}
