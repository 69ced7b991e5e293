/*
 * Edits and schedules a single wake-up alarm that plays a radio station. onCreate loads the stored
 * settings from Preferences into fields, shows them and builds four picker dialogs. Each picker
 * calls back into this activity, which updates the fields and their views without storing
 * anything. Only the save button writes the fields to Preferences and then calls scheduleAlarm,
 * which sets or cancels one AlarmManager broadcast to AlarmReceiver. Cancel restores the stored
 * enabled flag, both buttons leave through onBackPressed, and onPause reports with a toast whether
 * this instance scheduled the alarm.
 */
package com.welsavo.online.mobile.android.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.welsavo.online.R;
import com.welsavo.online.mobile.android.MainApplication;
import com.welsavo.online.mobile.android.dialog.AlarmRadioDialog;
import com.welsavo.online.mobile.android.dialog.AlarmRepeatDialog;
import com.welsavo.online.mobile.android.dialog.AlarmTimeDialog;
import com.welsavo.online.mobile.android.dialog.AlarmVolumeDialog;
import com.welsavo.online.mobile.android.database.Preferences;
import com.welsavo.online.mobile.android.model.Station;
import com.welsavo.online.mobile.android.receiver.AlarmReceiver;
import com.welsavo.online.mobile.android.util.BitmapLoader;

import java.util.Calendar;

public class AlarmActivity extends DrawerActivity implements AlarmRadioDialog.RadioSelectListener, AlarmRepeatDialog.Callback, AlarmTimeDialog.Callback, AlarmVolumeDialog.Callback {

    /**
     * Day labels are indexed 0 for Monday through 6 for Sunday, the same order as repeatDays and
     * the Preferences day indexes; the first onCreate that finds them null fills them, and later
     * instances reuse them.
     */
    public static CharSequence[] longDayNames;
    public static CharSequence[] shortDayNames;

    /**
     * Working copy of the alarm settings, loaded in onCreate and changed by the switch and the
     * pickers; it reaches Preferences only through onSaveClick. scheduled starts false in each
     * instance and turns true only when scheduleAlarm sets an alarm.
     */
    private boolean enabled;
    private boolean scheduled;
    private Station radioStation;
    private boolean repeatDays[];
    private int hour;
    private int minute;
    private int volume;

    private AlarmRadioDialog radioPicker;
    private AlarmRepeatDialog repeatPicker;
    private AlarmTimeDialog timePicker;
    private AlarmVolumeDialog volumePicker;

    private AlarmManager alarmManager;

    private CheckBox enabledSwitch;
    private TextView radioNameView;
    private ImageView radioLogoView;
    private TextView timeView;
    private TextView volumeView;
    private TextView repeatView;
    private LinearLayout radioSelectorView;
    private LinearLayout timeSelectorView;
    private LinearLayout repeatSelectorView;
    private LinearLayout volumeSelectorView;
    private Button cancelButton;
    private Button saveButton;

    /**
     * Joins the short labels of the selected days in Monday-first order, each followed by ". ";
     * with Monday and Wednesday selected the result is the Monday label, ". ", the Wednesday
     * label, ". ". When no day is selected the builder stays empty and noneLabel is returned. days
     * must be no longer than shortDayNames, which holds seven entries.
     */
    private static String formatRepeatDays(boolean[] days, String noneLabel) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < days.length; ++i) {
            if (days[i]) {
                builder.append(shortDayNames[i]).append(". ");
            }
        }

        if (builder.length() == 0) {
            return noneLabel;
        }

        return builder.toString();
    }

    /**
     * With no station chosen nothing is stored or scheduled, yet the screen still closes. Settings
     * are written before scheduleAlarm runs, and each day is stored under its index, so index 0 is
     * Monday.
     */
    private void onSaveClick(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        if (radioStation != null) {
            Preferences.setAlarmEnabled(this, enabled);
            Preferences.setAlarmRadioNumber(this, radioStation.getStationId());
            Preferences.setAlarmHour(this, hour);
            Preferences.setAlarmMinute(this, minute);
            Preferences.setAlarmVolume(this, volume);

            for (int i = 0; i < repeatDays.length; ++i) {
                Preferences.setAlarmDayEnabled(this, repeatDays[i], i);
            }

            scheduleAlarm();
        }

        onBackPressed();
    }

    private void onEnabledChanged(CompoundButton button, boolean checked) {
        button.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        enabled = checked;
    }

    /**
     * The switch state is read back from Preferences, which drops an unsaved toggle; the other
     * fields are left as they are because the activity is leaving.
     */
    private void onCancelClick(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        enabled = Preferences.isAlarmEnabled(this);
        onBackPressed();
    }

    private void onVolumeClick(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        volumePicker.show(getSupportFragmentManager(), "volumePicker");
    }

    private void onRepeatClick(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        repeatPicker.show(getSupportFragmentManager(), "repeatPicker");
    }

    /**
     * The dialog is reseeded on every open, so it starts from the last time chosen through
     * onTimeSet.
     */
    private void onTimeClick(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        timePicker.setHour(hour);
        timePicker.setMinute(minute);
        timePicker.show(getSupportFragmentManager(), "timePicker");
    }

    private void onRadioClick(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        radioPicker.show(getSupportFragmentManager(), "radioPicker");
    }

    /**
     * Builds one broadcast PendingIntent with request code 0 for AlarmReceiver, carrying the seven
     * day flags as extras alarm_day_0 to alarm_day_6. Because of FLAG_UPDATE_CURRENT, later calls
     * reuse the same PendingIntent with the new extras. Extras play no part in matching, so a new
     * schedule replaces the earlier one and cancel removes it.
     */
    private void scheduleAlarm() {
        Intent intent = new Intent(this, AlarmReceiver.class);

        boolean daysEnabled = false;
        for (int i = 0; i < repeatDays.length; ++i) {
            intent.putExtra("alarm_day_" + i, repeatDays[i]);
            daysEnabled = daysEnabled || repeatDays[i];
        }

        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The first trigger is today at hour:minute with seconds zeroed, moved a day ahead when it
        // is not later than now. At 07:30, an alarm for 07:15 first fires at 07:15 tomorrow.
        if (enabled) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            // A start time already past today moves on to tomorrow.
            if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }
            if (daysEnabled) {
                // Fires every day; the receiver gets the selected days as extras
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
            } else {
                // A one-time alarm gets the no_repeat extra, and the PendingIntent is fetched
                // again so that extra is put into it before AlarmManager gets it.
                intent.putExtra("no_repeat", true);
                pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }
            scheduled = true;
        } else {
            // Disabling cancels the matching broadcast whether or not one was set.
            alarmManager.cancel(pendingIntent);
            scheduled = false;
        }
    }

    /**
     * Picker callback that changes the pending station and its name and logo views; nothing is
     * stored until save.
     */
    @Override
    public void onRadioSelected(Station station) {
        radioStation = station;
        radioNameView.setText(station.getName());
        BitmapLoader.display(station.getLogoUrl(), radioLogoView);
    }

    @Override
    public void onDaysSelected(boolean[] days) {
        // The picked array replaces repeatDays by reference.
        repeatDays = days;
        repeatView.setText(formatRepeatDays(repeatDays, getString(R.string.alarm_repeat_none_label)));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        hour = hourOfDay;
        this.minute = minute;
        // Zero-padded, so hour 7 and minute 5 show as "07 : 05".
        this.timeView.setText(String.format("%02d : %02d", hour, minute));
    }

    @Override
    public void onVolumeSet(int volume) {
        this.volume = volume;
        this.volumeView.setText(volume + " %");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alarm;
    }

    @Override
    protected int getTitleResId() {
        return R.string.app_menu_alarm_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        if (longDayNames == null) {
            longDayNames = new String[]{
                    getString(R.string.day_monday_full_label),
                    getString(R.string.day_tuesday_full_label),
                    getString(R.string.day_wednesday_full_label),
                    getString(R.string.day_thursday_full_label),
                    getString(R.string.day_friday_full_label),
                    getString(R.string.day_saturday_full_label),
                    getString(R.string.day_sunday_full_label)
            };
        }

        if (shortDayNames == null) {
            shortDayNames = new String[]{
                    getString(R.string.day_monday_short_label),
                    getString(R.string.day_tuesday_short_label),
                    getString(R.string.day_wednesday_short_label),
                    getString(R.string.day_thursday_short_label),
                    getString(R.string.day_friday_short_label),
                    getString(R.string.day_saturday_short_label),
                    getString(R.string.day_sunday_short_label)
            };
        }

        enabledSwitch = (CheckBox) findViewById(R.id.alarmEnabled);
        enabledSwitch.setOnCheckedChangeListener(this::onEnabledChanged);

        radioNameView = (TextView) findViewById(R.id.radioName);
        radioLogoView = (ImageView) findViewById(R.id.radioLogo);

        timeView = (TextView) findViewById(R.id.time);
        repeatView = (TextView) findViewById(R.id.repeat);
        volumeView = (TextView) findViewById(R.id.volume);

        radioSelectorView = (LinearLayout) findViewById(R.id.radioSelector);
        radioSelectorView.setOnClickListener(this::onRadioClick);

        timeSelectorView = (LinearLayout) findViewById(R.id.timeSelector);
        timeSelectorView.setOnClickListener(this::onTimeClick);

        repeatSelectorView = (LinearLayout) findViewById(R.id.repeatSelector);
        repeatSelectorView.setOnClickListener(this::onRepeatClick);

        volumeSelectorView = (LinearLayout) findViewById(R.id.volumeSelector);
        volumeSelectorView.setOnClickListener(this::onVolumeClick);

        cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this::onCancelClick);

        saveButton = (Button) findViewById(R.id.save);
        saveButton.setOnClickListener(this::onSaveClick);

        enabled = Preferences.isAlarmEnabled(this);
        // The station is looked up by its stored number. When no station comes back, the null
        // check below leaves the station views as laid out, and save then stores and schedules
        // nothing.
        radioStation = ((MainApplication) getApplication()).getRadio(Preferences.getAlarmRadioNumber(this));
        hour = Preferences.getAlarmHour(this);
        minute = Preferences.getAlarmMinute(this);
        volume = Preferences.getAlarmVolume(this);
        repeatDays = new boolean[]{
                Preferences.isAlarmDayEnabled(this, 0),
                Preferences.isAlarmDayEnabled(this, 1),
                Preferences.isAlarmDayEnabled(this, 2),
                Preferences.isAlarmDayEnabled(this, 3),
                Preferences.isAlarmDayEnabled(this, 4),
                Preferences.isAlarmDayEnabled(this, 5),
                Preferences.isAlarmDayEnabled(this, 6),
        };

        enabledSwitch.setChecked(enabled);
        if (radioStation != null) {
            radioNameView.setText(radioStation.getName());
            BitmapLoader.display(radioStation.getLogoUrl(), radioLogoView);
        }
        timeView.setText(String.format("%02d : %02d", hour, minute));
        volumeView.setText(volume + " %");
        repeatView.setText(formatRepeatDays(repeatDays, getString(R.string.alarm_repeat_none_label)));

        // Each picker is seeded with the loaded values and reports back through this activity's
        // callbacks; the repeat picker gets the repeatDays array itself.
        radioPicker = new AlarmRadioDialog();
        radioPicker.setListener(this);

        repeatPicker = new AlarmRepeatDialog();
        repeatPicker.setRepeatDays(repeatDays);
        repeatPicker.setCallback(this);

        timePicker = new AlarmTimeDialog();
        timePicker.setHour(hour);
        timePicker.setMinute(minute);
        timePicker.setListener(this);

        volumePicker = new AlarmVolumeDialog();
        volumePicker.setVolume(volume);
        volumePicker.setListener(this);
    }

    @Override
    protected void onPause() {
        // The toast follows scheduled rather than the stored setting, so it reports enabled only
        // after a save in this instance has set an alarm.
        String message = getString(scheduled ? R.string.alarm_enabled_message : R.string.alarm_disabled_message);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        super.onPause();
    }
}
