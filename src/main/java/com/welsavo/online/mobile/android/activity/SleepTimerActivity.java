/*
 * Lets the user pick a sleep duration and, on save, starts a countdown that shows the remaining
 * time. When it ends, the countdown resets the choice to disabled, saves that and stops live radio
 * through RadioService. The selected duration, the running timer and the two views the timer
 * updates are static, so one timer outlives the screen that started it and writes to the views of
 * the most recently created screen. The choice is saved through Preferences on save and on finish,
 * and reloaded on create and on cancel.
 */
package com.welsavo.online.mobile.android.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welsavo.online.R;
import com.welsavo.online.mobile.android.database.Preferences;
import com.welsavo.online.mobile.android.service.RadioService;
import com.welsavo.online.mobile.android.util.MediaUtils;

import java.text.MessageFormat;

public class SleepTimerActivity extends DrawerActivity {

    // UI Objects
    private static RadioGroup durationGroup;
    /**
     * Static, so the timer callbacks reach the views set up by the latest onCreate.
     */
    private static TextView timerRemainingView;
    private Button saveButton;
    private Button cancelButton;

    private ServiceConnection serviceConnection;
    private RadioService radioService;
    private boolean serviceBound;

    /**
     * At most one countdown runs, because saving cancels the previous one first.
     */
    private static CountDownTimer sleepTimer;
    /**
     * Selected duration in ms, or -1 when disabled; set by the radio group, and reloaded from
     * Preferences on create and on cancel.
     */
    private static int sleepDurationMs;
    // -1 disabled, 15 mins, 30 mins, 1 hr, 1.5 hrs
    private static final int[] DURATIONS_MS = new int[] {-1, 15 * 60000, 30 * 60000, 60 * 60000, 90 * 60000};

    private void onSaveClicked(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        // Stop the current one first
        if (sleepTimer != null) {
            sleepTimer.cancel();
            sleepTimer = null;
        }
        // With disabled chosen, no new timer starts, so saving disabled only cancels a running
        // one.
        if (sleepDurationMs != DURATIONS_MS[0]) {
            // Ticks every second; a 15-minute choice counts down from 900,000 ms.
            sleepTimer = new CountDownTimer(sleepDurationMs, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    timerRemainingView.setText(MediaUtils.formatDuration(millisUntilFinished));
                }
                @Override
                public void onFinish() {
                    // Sets -1 and checks button 0, which matches the disabled entry at index 0.
                    sleepDurationMs = DURATIONS_MS[0];
                    Preferences.setSleepAlarmDuration(SleepTimerActivity.this, sleepDurationMs);
                    timerRemainingView.setText("");
                    int position = indexOfDuration(sleepDurationMs);
                    RadioButton child = (RadioButton) durationGroup.getChildAt(position);
                    durationGroup.check(child.getId());
                    Toast.makeText(SleepTimerActivity.this, getString(R.string.sleep_timer_stop_message),
                            Toast.LENGTH_SHORT).show();
                    // The service kept from the last connection is stopped even after the activity
                    // unbound in onStop; a service that never connected has nothing to stop.
                    if (radioService != null) {
                        radioService.stop();
                    }
                }
            }.start();
        }
        // The choice is saved whether or not a timer started, and then the screen is left.
        Preferences.setSleepAlarmDuration(this, sleepDurationMs);
        onBackPressed();
    }

    private static void onDurationChecked(RadioGroup radioGroup, int checkedId) {
        // Uses the static group rather than the radioGroup argument to map the checked id to a
        // child index.
        RadioButton radioButton = (RadioButton) durationGroup.findViewById(checkedId);
        int position = durationGroup.indexOfChild(radioButton);
        sleepDurationMs = DURATIONS_MS[position];
    }

    private void onCancelClicked(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        // Discards an unsaved choice by reloading the stored one, so the onPause toast reports
        // what is saved.
        sleepDurationMs = Preferences.getSleepAlarmDuration(this);
        onBackPressed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sleep_timer;
    }

    @Override
    protected int getTitleResId() {
        return R.string.app_menu_sleep_timer_title;
    }

    private int indexOfDuration(int durationMs) {
        // Returns the first index whose value equals durationMs, or -1 if none does.
        int position = -1;
        for (int i = 0; i < DURATIONS_MS.length && position == -1; i++) {
            if (DURATIONS_MS[i] == durationMs) {
                position = i;
            }
        }
        return position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("--- SleepTimerActivity", toString());
        super.onCreate(savedInstanceState);

        // Loaded before the listener is set; the check below then fires the listener, which
        // derives the same value from the button index.
        sleepDurationMs = Preferences.getSleepAlarmDuration(this);

        timerRemainingView = (TextView) findViewById(R.id.timerRemaining);

        durationGroup = (RadioGroup) findViewById(R.id.timerDurations);
        durationGroup.setOnCheckedChangeListener((g, id) -> onDurationChecked(g, id));
        int index = indexOfDuration(sleepDurationMs);
        RadioButton child = (RadioButton) durationGroup.getChildAt(index);
        durationGroup.check(child.getId());

        cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(v -> onCancelClicked(v));

        saveButton = (Button) findViewById(R.id.save);
        saveButton.setOnClickListener(v -> onSaveClicked(v));

        // The connection is only created here; binding happens in onStart.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                radioService = ((RadioService.LocalBinder) service).getService();
                serviceBound = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                serviceBound = false;
            }
        };
    }

    @Override
    protected void onPause() {
        // Reports the duration in whole minutes, e.g. 90 * 60000 / 60000 = 90; the toast shows on
        // every pause, including after save or cancel.
        Toast.makeText(this, (sleepDurationMs == DURATIONS_MS[0]) ? getString(R.string.sleep_timer_disabled_message)
                : MessageFormat.format(getString(R.string.sleep_timer_enabled_message), (sleepDurationMs / 60000)),
                Toast.LENGTH_SHORT).show();
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent bindIntent = new Intent(this, RadioService.class);
        // Bound while the screen is visible and released in onStop; serviceBound takes
        // bindService's result.
        serviceBound = bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbinds only when the bind was accepted.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }
}
