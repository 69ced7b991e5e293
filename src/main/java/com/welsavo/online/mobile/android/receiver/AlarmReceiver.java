/*
 * Starts radio playback when an alarm broadcast arrives. A one-shot alarm fires at once, while a
 * weekly alarm fires only if today is one of the days flagged in the extras. launchRadio then
 * opens RadioActivity with the stored alarm station and volume, but only when the stored station
 * number is not 0.
 */
package com.welsavo.online.mobile.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welsavo.online.mobile.android.activity.RadioActivity;
import com.welsavo.online.mobile.android.database.Preferences;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Alarm receiver implementation.
 */
public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Launch the radio playback in a new activity.
	 * @param context The caller's context.
	 */
	private void launchRadio(final Context context) {
		final Intent intent = new Intent(context, RadioActivity.class);
		intent.putExtra("start", Boolean.TRUE);

		final int radioNumber = Preferences.getAlarmRadioNumber(context);
		if (radioNumber != 0) {
			intent.putExtra("radioNumber", radioNumber);
			intent.putExtra("volume", Preferences.getAlarmVolume(context));
			// NEW_TASK is required because the activity is started from a receiver's context
			// rather than from an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(intent);
		}
	}


	@Override
	public void onReceive(final Context context, final Intent intent) {
		final Bundle bundle = intent.getExtras();

		if (bundle != null) {
			// A missing key reads as false, so an alarm without this extra is treated as weekly.
			final Boolean noRepeat = bundle.getBoolean("no_repeat");

			if (noRepeat) {
				// one-shot alarm: launch right away
				launchRadio(context);

			} else {
				// weekly alarm: only launch if today is one of the selected days
				final Integer monday = bundle.getBoolean("alarm_day_0") ? Calendar.MONDAY : -1;
				// Each unchecked day becomes -1, which matches no Calendar day (1 to 7); setting
				// only alarm_day_0 gives MONDAY (2) plus six -1 entries.
				final Integer tuesday = bundle.getBoolean("alarm_day_1") ? Calendar.TUESDAY : -1;
				final Integer wednesday = bundle.getBoolean("alarm_day_2") ? Calendar.WEDNESDAY : -1;
				final Integer thursday = bundle.getBoolean("alarm_day_3") ? Calendar.THURSDAY : -1;
				final Integer friday = bundle.getBoolean("alarm_day_4") ? Calendar.FRIDAY : -1;
				final Integer saturday = bundle.getBoolean("alarm_day_5") ? Calendar.SATURDAY : -1;
				final Integer sunday = bundle.getBoolean("alarm_day_6") ? Calendar.SUNDAY : -1;

				final List<Integer> days = Arrays.asList(
						sunday, monday, tuesday, wednesday, thursday, friday, saturday
				);

				final int today = new GregorianCalendar(Locale.getDefault()).get(Calendar.DAY_OF_WEEK);

				// contains compares boxed Integers with equals, so on a Monday today is 2 and
				// matches the alarm_day_0 entry; the list's order plays no part.
				if (days.contains(today)) {
					launchRadio(context);
				}
			}
		}
    }
}
