/*
 * Static accessors that read and write app settings through Android SharedPreferences, split
 * across three private files: "app_prefs" holds the last update time and the favourites-only flag,
 * "alarm_prefs" holds the alarm switch, time, volume, station number and per-day flags, and
 * "sleep_alarm_prefs" holds the sleep duration. Each call looks the file up again from the given
 * Context, so the only state the class holds is the day key list. Each setter writes one key and
 * saves with apply(), which writes to disk in the background. A getter called right afterwards in
 * the same process still sees the new value from the in-memory copy.
 */
package com.welsavo.online.mobile.android.database;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class Preferences {

    /**
     * Key names for the seven per-day alarm flags. A day index picks its key by list position, so
     * the order of the adds below decides which stored flag each index reads and writes.
     */
    private static final List<String> alarmDayKeys;

    static {
        // Filled once when the class loads; the capacity of 7 matches the seven adds.
        alarmDayKeys = new ArrayList<>(7);
        alarmDayKeys.add("alarm_mon_enabled");
        alarmDayKeys.add("alarm_tue_enabled");
        alarmDayKeys.add("alarm_thu_enabled");
        alarmDayKeys.add("alarm_wen_enabled");
        alarmDayKeys.add("alarm_fri_enabled");
        alarmDayKeys.add("alarm_sat_enabled");
        alarmDayKeys.add("alarm_sun_enabled");
    }

    /**
     * Returns the millisecond timestamp saved by setLastUpdateDate, or 0 if none was ever saved. A
     * 0 makes any elapsed-time check against the current clock treat the data as stale.
     */
    public static long getLastUpdateDate(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);

        return preferences.getLong("app_last_update_date", 0);
    }

    /**
     * Stores the hour as given, with no range check. Until it is set, getAlarmHour falls back to
     * 8.
     */
    public static void setAlarmHour(Context context, int hour) {
        final SharedPreferences preferences = context.getSharedPreferences("alarm_prefs", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("alarm_hour", hour);
        editor.apply();
    }

    public static void setLastUpdateDate(Context context, long lastUpdateDate) {
        final SharedPreferences preferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("app_last_update_date", lastUpdateDate);
        editor.apply();
    }

    /**
     * putBoolean unboxes the Boolean, so passing null throws NullPointerException.
     */
    public static void setDisplayOnlyFavorite(Context context, Boolean onlyFavorite) {
        final SharedPreferences preferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("app_display_only_favorite", onlyFavorite);
        editor.apply();
    }

    public static void setAlarmEnabled(Context context, boolean enabled) {
        final SharedPreferences preferences = context.getSharedPreferences("alarm_prefs", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("alarm_enabled", enabled);
        editor.apply();
    }

    /**
     * day is an index into alarmDayKeys; any value outside 0 to 6 throws IndexOutOfBoundsException
     * before anything is written.
     */
    public static void setAlarmDayEnabled(Context context, boolean enabled, int day) {
        final SharedPreferences preferences = context.getSharedPreferences("alarm_prefs", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(alarmDayKeys.get(day), enabled);
        editor.apply();
    }

    public static Boolean getDisplayOnlyFavorite(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);

        // Defaults to false, so all stations are shown until the flag is saved as true.
        return preferences.getBoolean("app_display_only_favorite", false);
    }

    public static void setAlarmMinute(Context context, int minute) {
        final SharedPreferences preferences = context.getSharedPreferences("alarm_prefs", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("alarm_minute", minute);
        editor.apply();
    }

    public static void setAlarmVolume(Context context, int volume) {
        final SharedPreferences preferences = context.getSharedPreferences("alarm_prefs", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("alarm_volume", volume);
        editor.apply();
    }

    public static boolean isAlarmEnabled(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences("alarm_prefs", Context.MODE_PRIVATE);

        // Defaults to true, so the alarm counts as on until setAlarmEnabled(false) has been
        // stored.
        return preferences.getBoolean("alarm_enabled", true);
    }

    public static int getAlarmHour(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences("alarm_prefs", Context.MODE_PRIVATE);

        // Together with getAlarmMinute's default of 0, an alarm time that was never set reads as
        // 8:00.
        return preferences.getInt("alarm_hour", 8);
    }

    public static void setAlarmRadioNumber(Context context, int number) {
        final SharedPreferences preferences = context.getSharedPreferences("alarm_prefs", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("alarm_radio_number", number);
        editor.apply();
    }

    public static int getAlarmMinute(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences("alarm_prefs", Context.MODE_PRIVATE);

        return preferences.getInt("alarm_minute", 0);
    }

    public static boolean isAlarmDayEnabled(Context context, int day) {
        final SharedPreferences preferences = context.getSharedPreferences("alarm_prefs", Context.MODE_PRIVATE);

        // Each day reads as enabled until a false flag is saved for it. The same index rule
        // applies as in setAlarmDayEnabled.
        return preferences.getBoolean(alarmDayKeys.get(day), true);
    }

    public static int getAlarmVolume(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences("alarm_prefs", Context.MODE_PRIVATE);

        // Falls back to 10 when no volume has been stored.
        return preferences.getInt("alarm_volume", 10);
    }

    public static void setSleepAlarmDuration(Context context, int duration) {
        final SharedPreferences preferences = context.getSharedPreferences("sleep_alarm_prefs", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("sleep_alarm_duration", duration);
        editor.apply();
    }

    public static int getAlarmRadioNumber(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences("alarm_prefs", Context.MODE_PRIVATE);

        return preferences.getInt("alarm_radio_number", 0);
    }

    public static int getSleepAlarmDuration(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences("sleep_alarm_prefs", Context.MODE_PRIVATE);

        // -1 marks a duration that was never stored, so callers can tell it apart from a stored 0.
        return preferences.getInt("sleep_alarm_duration", -1);
    }

}
