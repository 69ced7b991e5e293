/*
 * Checks when RadioListTask downloads the station list and when it keeps what the database already
 * holds. load runs the task and waits for the list from the callback. Between loads, the tests
 * change the radios.json body put in served and the stored last update date to pick a branch.
 */
package com.welsavo.online.mobile.android.task;

import static org.junit.Assert.assertEquals;

import com.welsavo.online.mobile.android.AppTestCase;
import com.welsavo.online.mobile.android.database.Preferences;
import com.welsavo.online.mobile.android.database.RadioDao;
import com.welsavo.online.mobile.android.model.Station;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class RadioListTaskTest extends AppTestCase {

    /**
     * One station, number 9 with state 1, which tells a fresh download apart from the five
     * stations the first load gives.
     */
    private static final String ONE_STATION = "{\"radios\": [{\"number\": 9, \"name\": \"Nine\","
            + " \"logo\": \"logos/1.png\", \"streamUrl\": \"http://127.0.0.1:8765/x.mp3\", \"state\": 1}]}";

    /**
     * Returns the list passed to onRadiosLoaded; onLoadStarted is ignored.
     */
    private List<Station> load() throws InterruptedException {
        AtomicReference<List<Station>> result = new AtomicReference<>();
        new RadioListTask(app, new RadioListTask.Callback<List<Station>>() {
            @Override
            public void onRadiosLoaded(List<Station> radios) {
                result.set(radios);
            }

            @Override
            public void onLoadStarted() {
            }
        }).execute();
        await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void listYoungerThanAnHourIsNotDownloadedOlderIs() throws Exception {
        // The first load gives five stations. After that, with a date 59 minutes old, the new
        // reply is not used.
        assertEquals(5, load().size());
        served.put("/radios.json", ONE_STATION);
        Preferences.setLastUpdateDate(app, System.currentTimeMillis() - 59 * 60000);
        assertEquals(5, load().size());

        // At 61 minutes the download is used, and station 9 is added after the five, in the
        // database as well.
        Preferences.setLastUpdateDate(app, System.currentTimeMillis() - 61 * 60000);
        List<Station> radios = load();
        assertEquals(6, radios.size());
        assertEquals(9, radios.get(5).getStationId());
        assertEquals(6, RadioDao.instance.getAllRadios(app).size());
    }

    @Test
    public void emptyDownloadKeepsTheDatabaseListAndTheDate() throws Exception {
        // A first load fills the database before the date is set two hours back.
        load();
        long old = System.currentTimeMillis() - 2 * 60 * 60000;
        Preferences.setLastUpdateDate(app, old);
        served.put("/radios.json", "{\"radios\": []}");

        // An empty download leaves both the five stored stations and the old date unchanged.
        assertEquals(5, load().size());
        assertEquals(old, Preferences.getLastUpdateDate(app));
        assertEquals(5, RadioDao.instance.getAllRadios(app).size());
    }
}
