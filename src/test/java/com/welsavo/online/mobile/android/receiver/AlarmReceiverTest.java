/*
 * Checks whether AlarmReceiver opens RadioActivity and which extras it passes, then that
 * RadioActivity started with that intent plays the chosen station at the chosen volume. Alarms are
 * built as intents carrying per-day flags or a no_repeat flag and are passed straight to
 * onReceive. fire returns the next started activity, or null when none was started.
 */
package com.welsavo.online.mobile.android.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.TextView;

import com.welsavo.online.R;
import com.welsavo.online.mobile.android.AppTestCase;
import com.welsavo.online.mobile.android.activity.RadioActivity;
import com.welsavo.online.mobile.android.database.Preferences;
import com.welsavo.online.mobile.android.database.RadioDao;
import com.welsavo.online.mobile.android.model.Station;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Calendar;

public class AlarmReceiverTest extends AppTestCase {

    /** Monday = 0 .. Sunday = 6. */
    private static int today() {
        // Calendar counts Sunday as 1 through Saturday as 7, so Monday gives (2 + 5) % 7 = 0 and
        // Sunday gives (1 + 5) % 7 = 6.
        return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    private Intent fire(Intent alarm) {
        new AlarmReceiver().onReceive(app, alarm);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void launchesOnlyOnAChosenDayOrWithoutRepeat() {
        // Radio number and volume are read from Preferences and copied into the launch intent's
        // extras.
        Preferences.setAlarmRadioNumber(app, 2);
        Preferences.setAlarmVolume(app, 40);

        Intent started = fire(new Intent().putExtra("alarm_day_" + today(), true));
        assertEquals(RadioActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("start", false));
        assertEquals(2, started.getIntExtra("radioNumber", 0));
        assertEquals(40, started.getIntExtra("volume", 0));

        // Flags only for tomorrow and yesterday, today + 1 and today + 6 modulo 7, must not launch
        // anything.
        assertNull(fire(new Intent().putExtra("alarm_day_" + (today() + 1) % 7, true)
                .putExtra("alarm_day_" + (today() + 6) % 7, true)));
        // no_repeat launches whatever day flags are set.
        assertEquals(2, fire(new Intent().putExtra("no_repeat", true)).getIntExtra("radioNumber", 0));

        Preferences.setAlarmRadioNumber(app, 0);
        // Radio number 0 stops even a no_repeat alarm from launching.
        assertNull(fire(new Intent().putExtra("no_repeat", true)));
    }

    @Test
    public void alarmOpensTheRadioScreenPlayingItsStationAtItsVolume() {
        RadioDao.instance.saveRadios(app, Arrays.asList(
                new Station(1, "Morning One", "logo1", "http://127.0.0.1:8765/streams/harbor-fm.mp3", 1, 0),
                new Station(2, "Morning Two", "logo2", "http://127.0.0.1:8765/streams/blue-lantern-beats.mp3", 1, 1)));
        Preferences.setAlarmRadioNumber(app, 2);
        Preferences.setAlarmVolume(app, 60);

        // The intent that fire returns starts the activity, so the screen sees exactly what the
        // receiver built.
        RadioActivity activity = Robolectric.buildActivity(RadioActivity.class,
                fire(new Intent().putExtra("no_repeat", true))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Morning Two  [" + app.getString(R.string.media_player_state_ready_play) + "]",
                ((TextView) activity.findViewById(R.id.radio_state)).getText().toString());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The percentage is applied to the music stream's maximum with integer division, so 60 on
        // a maximum of 15 would give 9.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 60 / 100,
                audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
