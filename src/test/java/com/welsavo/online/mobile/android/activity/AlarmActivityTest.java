/*
 * Exercises AlarmActivity through its selector dialogs and its callbacks, then checks what ends up
 * in Preferences, in the shadow AlarmManager and in the latest toast. Each test starts with two
 * stations set on the app. The first test sets station, time, days and volume and saves. The
 * second covers a one-shot alarm, disabling a stored alarm, and cancelling without storing; it
 * relies on Preferences lasting across activities within the test.
 */
package com.welsavo.online.mobile.android.activity;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welsavo.online.R;
import com.welsavo.online.mobile.android.AppTestCase;
import com.welsavo.online.mobile.android.database.Preferences;
import com.welsavo.online.mobile.android.model.Station;
import com.welsavo.online.mobile.android.receiver.AlarmReceiver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class AlarmActivityTest extends AppTestCase {

    /**
     * Shadow of the app's AlarmManager, read to find the alarm the activity scheduled or to see
     * that none is left.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUpStations() {
        app.setRadios(new ArrayList<>(Arrays.asList(new Station(1, "Harbor FM", null, null, 1, 0),
                new Station(2, "Night Owl Radio", null, null, 1, 1))));
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    /**
     * Clicks a selector view, runs the click's work on the main looper and returns the dialog
     * shown last; callers cast it to the type that selector opens.
     */
    private static AlertDialog open(AlarmActivity activity, int selector) {
        activity.findViewById(selector).performClick();
        shadowOf(getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void dialogsSetTheAlarmAndSaveStoresAndSchedulesIt() {
        ActivityController<AlarmActivity> controller = Robolectric.buildActivity(AlarmActivity.class).setup();
        AlarmActivity activity = controller.get();
        // Item 1 picks the second station, and the stored station number is expected to be 2.
        shadowOf(open(activity, R.id.radioSelector)).clickOnItem(1);
        TimePickerDialog time = (TimePickerDialog) open(activity, R.id.timeSelector);
        time.updateTime(6, 45);
        time.getButton(BUTTON_POSITIVE).performClick();
        AlertDialog repeat = open(activity, R.id.repeatSelector);
        // Clicking entries 5 and 6 toggles them; the repeat text expected below lists five days,
        // and day 5 is stored as disabled.
        shadowOf(repeat).clickOnItem(5);
        shadowOf(repeat).clickOnItem(6);
        repeat.getButton(BUTTON_POSITIVE).performClick();
        AlertDialog volume = open(activity, R.id.volumeSelector);
        ((SeekBar) volume.findViewById(R.id.volumeSeekBar)).setProgress(70);
        volume.getButton(BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        // The time shows as a two-digit hour and minute joined by " : ".
        assertEquals("06 : 45", ((TextView) activity.findViewById(R.id.time)).getText().toString());
        assertEquals("Mon. Tue. Wed. Thu. Fri. ", ((TextView) activity.findViewById(R.id.repeat)).getText().toString());

        activity.findViewById(R.id.save).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(2, Preferences.getAlarmRadioNumber(app));
        assertEquals(6, Preferences.getAlarmHour(app));
        assertEquals(45, Preferences.getAlarmMinute(app));
        assertEquals(70, Preferences.getAlarmVolume(app));
        assertFalse(Preferences.isAlarmDayEnabled(app, 5));

        // Only hour 6, minute 45 and second 0 are checked, not the date, so the check holds at any
        // current time; with days selected the interval is one day.
        ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals("6:45:0", at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE) + ":" + at.get(Calendar.SECOND));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The pending intent targets AlarmReceiver and carries one boolean extra per day, with no
        // no_repeat extra while days are set.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        assertTrue(fired.getBooleanExtra("alarm_day_4", false));
        assertFalse(fired.getBooleanExtra("alarm_day_5", true));
        assertFalse(fired.hasExtra("no_repeat"));

        controller.pause();
        assertEquals(app.getString(R.string.alarm_enabled_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutDaysItFiresOnceDisablingCancelsItAndCancelStoresNothing() {
        Preferences.setAlarmRadioNumber(app, 1);
        AlarmActivity activity = Robolectric.setupActivity(AlarmActivity.class);
        Calendar now = Calendar.getInstance();
        // Uses the current hour and minute; the test then accepts any trigger more than 0 and at
        // most one day ahead.
        activity.onTimeSet(null, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        // All seven days off gives a one-shot alarm: interval 0 and no_repeat set to true.
        activity.onDaysSelected(new boolean[7]);
        activity.findViewById(R.id.save).performClick();
        ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        long wait = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(wait > 0 && wait <= AlarmManager.INTERVAL_DAY);
        assertEquals(0, alarm.getIntervalMs());
        assertTrue(shadowOf(alarm.operation).getSavedIntent().getBooleanExtra("no_repeat", false));

        // A new activity reads the stored alarm; clicking alarmEnabled turns it off, and saving
        // then clears the enabled flag and leaves no scheduled alarm.
        ActivityController<AlarmActivity> controller = Robolectric.buildActivity(AlarmActivity.class).setup();
        controller.get().findViewById(R.id.alarmEnabled).performClick();
        controller.get().findViewById(R.id.save).performClick();
        assertFalse(Preferences.isAlarmEnabled(app));
        assertNull(alarms.getNextScheduledAlarm());
        controller.pause();
        assertEquals(app.getString(R.string.alarm_disabled_message), ShadowToast.getTextOfLatestToast());

        activity = Robolectric.setupActivity(AlarmActivity.class);
        // The next hour, with 23 wrapping to 0, differs from the stored hour; after cancel the
        // stored hour is still the current one, so nothing was stored.
        activity.onTimeSet(null, (now.get(Calendar.HOUR_OF_DAY) + 1) % 24, 30);
        activity.findViewById(R.id.alarmEnabled).performClick();
        activity.findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(Preferences.isAlarmEnabled(app));
        assertEquals(now.get(Calendar.HOUR_OF_DAY), Preferences.getAlarmHour(app));
        assertNull(alarms.getNextScheduledAlarm());
    }
}
