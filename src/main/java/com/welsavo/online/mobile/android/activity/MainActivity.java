/*
 * Acts as a startup screen that loads the station list with a RadioListTask as soon as it is
 * created and follows its progress through the task's callbacks. onLoadStarted shows the progress
 * bar and a loading message. onRadiosLoaded moves on to RadioActivity when at least one station
 * came back; otherwise it shows a failure message and a retry button that starts a new task.
 */
package com.welsavo.online.mobile.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welsavo.online.R;
import com.welsavo.online.mobile.android.model.Station;
import com.welsavo.online.mobile.android.task.RadioListTask;

import java.util.List;

public class MainActivity extends Activity implements RadioListTask.Callback<List<Station>> {

    private ProgressBar progressBar;
    private TextView messageView;
    private Button updateButton;

    private void onUpdateClick(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        // The button is hidden until the load fails again, so taps cannot run loads in parallel.
        updateButton.setVisibility(View.GONE);
        new RadioListTask(this, this).execute();
    }

    /**
     * finish removes this screen, so going back from RadioActivity does not return to the loader.
     */
    private void openRadioActivity() {
        Intent radioActivityIntent = new Intent(this, RadioActivity.class);
        startActivity(radioActivityIntent);
        finish();
    }

    @Override
    public void onRadiosLoaded(List<Station> radios) {
        // A null list and an empty list both count as a failed load; on success the message shows
        // how many stations were loaded.
        if (radios != null && !radios.isEmpty()) {
            updateButton.setVisibility(View.GONE);
            messageView.setText(getString(R.string.app_radios_update_done_ok, radios.size()));
            openRadioActivity();
        } else {
            updateButton.setVisibility(View.VISIBLE);
            messageView.setText(getString(R.string.app_radios_update_done_ko));
        }

        // The progress bar is hidden in both outcomes.
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoadStarted() {
        progressBar.setVisibility(View.VISIBLE);
        messageView.setText(getString(R.string.app_radios_update_title));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("== MainActivity - ", "=== onCreate() => " + this.toString());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        progressBar = (ProgressBar) findViewById(R.id.progress);
        messageView = (TextView) findViewById(R.id.message);

        updateButton = (Button) findViewById(R.id.updateButton);
        updateButton.setOnClickListener(this::onUpdateClick);

        new RadioListTask(this, this).execute();
    }
}
