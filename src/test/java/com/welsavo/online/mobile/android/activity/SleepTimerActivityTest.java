/*
 * Checks the sleep timer screen against the stored sleep duration and the radio it stops. The
 * first test starts a station, saves a 15-minute timer, and steps the main looper past that time
 * to see playback stop, the setting reset to -1 and a toast shown. The second test checks that
 * cancelling leaves a stored 30-minute timer in place and reports it.
 */
package com.welsavo.online.mobile.android.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welsavo.online.R;
import com.welsavo.online.mobile.android.AppTestCase;
import com.welsavo.online.mobile.android.database.Preferences;
import com.welsavo.online.mobile.android.database.RadioDao;
import com.welsavo.online.mobile.android.model.Station;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.MessageFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

public class SleepTimerActivityTest extends AppTestCase {

    @Test
    public void savedTimerStopsThePlayingRadioAndResetsTheSetting() throws Exception {
        RadioDao.instance.saveRadios(app, new ArrayList<>(Collections.singletonList(new Station(1, "Harbor FM",
                "http://127.0.0.1:8765/logos/1.png", "http://127.0.0.1:8765/streams/harbor-fm.mp3", 1, 0))));
        RadioActivity radio = Robolectric.setupActivity(RadioActivity.class);
        RecyclerView list = radio.findViewById(R.id.radiosList);
        await(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        TextView state = radio.findViewById(R.id.radio_state);
        // The state line right after the click shows the ready-to-play text, which the test uses
        // as its playing value.
        String playing = "Harbor FM  [" + app.getString(R.string.media_player_state_ready_play) + "]";
        assertEquals(playing, state.getText().toString());

        ActivityController<SleepTimerActivity> timer = Robolectric.buildActivity(SleepTimerActivity.class).setup();
        ((RadioGroup) timer.get().findViewById(R.id.timerDurations)).getChildAt(1).performClick();
        timer.get().findViewById(R.id.save).performClick();
        timer.pause().stop().destroy();
        assertEquals(15 * 60000, Preferences.getSleepAlarmDuration(app));

        // 14 minutes is short of the 15, so the radio still plays; 61 more seconds takes the clock
        // to 15:01, past the timer.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(14));
        assertEquals(playing, state.getText().toString());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("Harbor FM  [" + app.getString(R.string.media_player_state_idle) + "]", state.getText().toString());
        // Firing the timer resets the stored duration to -1 and shows the stop toast.
        assertEquals(-1, Preferences.getSleepAlarmDuration(app));
        assertEquals(app.getString(R.string.sleep_timer_stop_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelKeepsTheStoredDuration() {
        Preferences.setSleepAlarmDuration(app, 30 * 60000);
        ActivityController<SleepTimerActivity> timer = Robolectric.buildActivity(SleepTimerActivity.class).setup();
        RadioGroup durations = timer.get().findViewById(R.id.timerDurations);
        // A stored 30 minutes checks the third button, index 2.
        assertEquals(durations.getChildAt(2).getId(), durations.getCheckedRadioButtonId());

        // Choosing the fourth button and then cancelling must not overwrite the stored 30 minutes.
        // After pause, the latest toast still reports 30.
        durations.getChildAt(3).performClick();
        timer.get().findViewById(R.id.cancel).performClick();
        assertTrue(timer.get().isFinishing());
        timer.pause();
        assertEquals(30 * 60000, Preferences.getSleepAlarmDuration(app));
        assertEquals(MessageFormat.format(app.getString(R.string.sleep_timer_enabled_message), 30),
                ShadowToast.getTextOfLatestToast());
    }
}
