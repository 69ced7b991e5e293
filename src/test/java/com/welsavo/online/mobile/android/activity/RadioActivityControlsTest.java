/*
 * Tests RadioActivity's menu, drawer and back handling and its link to RadioService. Each test
 * stores two stations whose streams come from the local server and a last-update time one minute
 * old, then opens the activity. The refresh tests compare that stored list with the five stations
 * the server returns. The playback tests bind to RadioService to read its state, and deliver the
 * service commands by hand, because Robolectric records started-service intents without running
 * them.
 */
package com.welsavo.online.mobile.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.welsavo.online.R;
import com.welsavo.online.mobile.android.AppTestCase;
import com.welsavo.online.mobile.android.database.Preferences;
import com.welsavo.online.mobile.android.database.RadioDao;
import com.welsavo.online.mobile.android.model.Station;
import com.welsavo.online.mobile.android.service.RadioService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class RadioActivityControlsTest extends AppTestCase {

    private RadioActivity openWithFreshList() {
        RadioDao.instance.saveRadios(app, Arrays.asList(
                new Station(1, "Old One", "logo1", "http://127.0.0.1:8765/streams/harbor-fm.mp3", 1, 0),
                new Station(2, "Old Two", "logo2", "http://127.0.0.1:8765/streams/blue-lantern-beats.mp3", 1, 1)));
        // The tests expect these stored rows on opening, not the served list; the refresh tests
        // then trigger downloads themselves.
        Preferences.setLastUpdateDate(app, System.currentTimeMillis() - 60_000);
        RadioActivity activity = Robolectric.setupActivity(RadioActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Binds with auto-create and waits until onServiceConnected hands over the service; the
     * one-element array lets the anonymous connection store the result.
     */
    private RadioService boundService() throws InterruptedException {
        RadioService[] service = new RadioService[1];
        app.bindService(new Intent(app, RadioService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = ((RadioService.LocalBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        await(() -> service[0] != null);
        return service[0];
    }

    /**
     * Returns the most recent started-service intent; with none recorded, get(-1) throws.
     */
    private Intent lastStartedService() {
        List<Intent> started = shadowOf(app).getAllStartedServices();
        return started.get(started.size() - 1);
    }

    private static RecyclerView list(RadioActivity activity) {
        return activity.findViewById(R.id.radiosList);
    }

    /**
     * Reads the name in the first attached row view, which is the top row shown.
     */
    private static String firstRowName(RadioActivity activity) {
        return ((TextView) list(activity).getChildAt(0).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void refreshMenuDownloadsTheFreshListAgainAndStopsTheSpinner() throws Exception {
        RadioActivity activity = openWithFreshList();
        SwipeRefreshLayout spinner = activity.findViewById(R.id.radiosListWrapper);

        // A RoboMenuItem carrying the refresh id calls the handler directly, with no real menu.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        // The spinner is on right after the call, before the download ends; await then waits for
        // it to stop.
        assertTrue(spinner.isRefreshing());
        await(() -> !spinner.isRefreshing());

        // The toast reports the 5 stations downloaded, and the top row now shows a served name
        // instead of a stored one.
        assertEquals(app.getString(R.string.app_radios_update_done_ok, 5), ShadowToast.getTextOfLatestToast());
        assertEquals(5, list(activity).getAdapter().getItemCount());
        assertEquals("Harbor FM", firstRowName(activity));
    }

    @Test
    public void refreshWithoutNetworkKeepsTheListAndStopsTheSpinner() throws Exception {
        RadioActivity activity = openWithFreshList();
        // The network is removed only after opening, so only the refresh finds it missing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        shadowOf(Looper.getMainLooper()).idle();

        // Without a network the spinner is off, a connection error is toasted and the two stored
        // rows remain.
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.radiosListWrapper)).isRefreshing());
        assertEquals(app.getString(R.string.app_connection_error), ShadowToast.getTextOfLatestToast());
        assertEquals("Old One", firstRowName(activity));
        assertEquals(2, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void drawerAndMenuEntriesOpenTheirScreens() {
        RadioActivity activity = openWithFreshList();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // Parallel arrays: entry i must open screen i.
        int[] entries = {R.id.drawerRecords, R.id.drawerAlarm, R.id.drawerTimer};
        Class<?>[] screens = {RecordsActivity.class, AlarmActivity.class, SleepTimerActivity.class};
        for (int i = 0; i < entries.length; i++) {
            activity.onNavigationItemSelected(drawer.getMenu().findItem(entries[i]));
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.about));
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Share from the options menu wraps its ACTION_SEND intent in a chooser, read back from
        // EXTRA_INTENT.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void backOpensTheExitDialogWhoseButtonsMinimizeOrCloseTheService() {
        RadioActivity activity = openWithFreshList();

        // Back opens a dialog whose neutral button moves the task to the back and keeps the
        // activity running.
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());

        // The exit item's dialog positive button sends action_close to RadioService and finishes
        // the activity.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.exit));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent close = lastStartedService();
        assertEquals("action_close", close.getAction());
        assertEquals(RadioService.class.getName(), close.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unpluggingHeadphonesStopsThePlayingRadio() throws Exception {
        RadioActivity activity = openWithFreshList();
        RadioService service = boundService();
        // Tapping the first row starts playback on the bound service.
        list(activity).getChildAt(0).performClick();
        assertTrue(service.isPlaying());

        // The broadcast results in a started-service intent with action_stop, which the test then
        // passes to onStartCommand itself.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        Intent stop = lastStartedService();
        assertEquals("action_stop", stop.getAction());
        service.onStartCommand(stop, 0, 1);

        assertFalse(service.isPlaying());
        // The status line is the station name, two spaces and the idle state in brackets.
        assertEquals("Old One  [" + app.getString(R.string.media_player_state_idle) + "]",
                ((TextView) activity.findViewById(R.id.radio_state)).getText().toString());
    }

    @Test
    public void audioFocusLossStopsDuckLowersAndGainRestores() throws Exception {
        RadioActivity activity = openWithFreshList();
        RadioService service = boundService();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Music volume starts at 6, so the ducked and restored values can be told apart.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        list(activity).getChildAt(0).performClick();

        // Full loss stops playback and gain starts it again.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(service.isPlaying());
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPlaying());

        // Ducking sets music volume to 1 and keeps playing; regaining focus brings it back to 6.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(service.isPlaying());
    }
}
