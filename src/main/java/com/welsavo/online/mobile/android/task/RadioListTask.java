/*
 * Loads the station list in the background. Any saved stations passed in are upserted first, then
 * the stored list is read. If that list is empty or the last download is over an hour old, a fresh
 * list is downloaded, given the saved positions, saved and read again. The Callback gets
 * onLoadStarted first, then onRadiosLoaded with the final list, or with null when the network is
 * down or loading threw.
 */
package com.welsavo.online.mobile.android.task;

import android.content.Context;

import com.welsavo.online.R;
import com.welsavo.online.mobile.android.database.Preferences;
import com.welsavo.online.mobile.android.database.RadioDao;
import com.welsavo.online.mobile.android.model.Station;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RadioListTask extends BaseTask {

    private final Context context;
    private final Callback<List<Station>> callback;

    public RadioListTask(Context context, Callback<List<Station>> callback) {
        super(context, "", "");
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected Object run(Object... objects) {
        // execute(...) hands its arguments over as an Object[], so they are copied into a List[].
        return loadRadios(Arrays.copyOf(objects, objects.length, List[].class));
    }

    protected List<Station> loadRadios(List<Station>... lists) {
        Map<Integer, Station> radioMap = null;
        // Only a single list argument counts as saved stations. They are upserted and indexed by
        // station id so their positions can be carried over to freshly downloaded entries.
        if (lists != null && lists.length == 1) {
            final List<Station> savedRadios = lists[0];
            // The upsert runs before getAllRadios, so the read below already includes these
            // stations.
            RadioDao.instance.upsertRadios(appContext, savedRadios);
            radioMap = new HashMap<>(savedRadios.size());
            for (Station radio : savedRadios) {
                radioMap.put(radio.getStationId(), radio);
            }
        }

        // A null or empty result forces a download below.
        List<Station> radios = RadioDao.instance.getAllRadios(this.context);

        final long lastDate = Preferences.getLastUpdateDate(this.context);
        final long currentDate = System.currentTimeMillis();

        // 60 * 60000 ms is one hour. With no saved date the stored time is 0, so the elapsed time
        // is far above 3,600,000 and a first run downloads.
        boolean needRefresh = (currentDate - lastDate) > 60 * 60000;
        if (radios == null || radios.isEmpty() || needRefresh) {
            final String url = this.context.getResources().getString(R.string.app_radios_url);

            final List<Station> downloaded = RadioDao.instance.loadRadiosFromUrl(context, url);
            // An empty download keeps the stored list and leaves the timestamp unchanged, so the
            // next run tries again.
            if (!downloaded.isEmpty()) {
                if (radioMap != null) {
                    for (Station radio : downloaded) {
                        final Station localRadio = radioMap.get(radio.getStationId());
                        if (localRadio != null) {
                            // Only the position is taken from the local station; every other field
                            // comes from the download.
                            radio.setPosition(localRadio.getPosition());
                        }
                    }
                }
                RadioDao.instance.saveRadios(this.context, downloaded);
                Preferences.setLastUpdateDate(this.context, currentDate);

                // Read again so the result shows what the store holds after saving, not the raw
                // download.
                radios = RadioDao.instance.getAllRadios(this.context);
            }
        }

        return radios;
    }

    protected void notifyResult(List<Station> radios) {
        // BaseTask's onPostExecute does nothing, so the callback is the only effect here.
        super.onPostExecute(radios);
        callback.onRadiosLoaded(radios);
    }

    @Override
    protected void onPostExecute(Object o) {
        // The result is either null or the List returned by loadRadios.
        notifyResult((List<Station>) o);
    }

    @Override
    protected void onPreExecute() {
        // Runs before the network check, so onLoadStarted fires even when the task is then
        // cancelled and reports null.
        this.callback.onLoadStarted();
        super.onPreExecute();
    }

    public interface Callback<Result> {
        void onRadiosLoaded(Result result);

        void onLoadStarted();
    }

}
