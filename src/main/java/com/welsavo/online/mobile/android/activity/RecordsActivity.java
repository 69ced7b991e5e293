/*
 * Lists saved recordings and plays a chosen one through a local MediaPlayer, with play/pause,
 * stop, a seek bar and a long-press action mode that plays or deletes an item. All handlers share
 * selectedRecord, the playing flag and the single player. loadSelectedRecord resets the player and
 * sets the record's file, preparePlayer then prepares it, and onPrepared starts playback. While
 * playing, a handler-posted task refreshes the times and progress every 500 ms. The activity also
 * binds RadioService, so starting a record stops live radio once that connection exists.
 */
package com.welsavo.online.mobile.android.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welsavo.online.R;
import com.welsavo.online.mobile.android.adapter.ProgramAdapter;
import com.welsavo.online.mobile.android.database.RecordDao;
import com.welsavo.online.mobile.android.model.Programme;
import com.welsavo.online.mobile.android.service.RadioService;
import com.welsavo.online.mobile.android.util.BitmapLoader;
import com.welsavo.online.mobile.android.util.DateFormats;
import com.welsavo.online.mobile.android.util.MediaUtils;

import java.util.List;

public class RecordsActivity extends DrawerActivity {

    // UI Objects
    private TextView messageView;
    private TextView recordNameView;
    private TextView recordStartTimeView;
    private ImageView recordLogoView;
    private ImageButton playButton;
    private ImageButton stopButton;
    private SeekBar progressBar;
    private TextView currentDurationView;
    private TextView totalDurationView;
    private ListView listView;

    // Variables
    private Handler handler = new Handler();
    private MediaPlayer player;
    private ProgramAdapter adapter;
    private List<Programme> records;
    /**
     * Set true from the start of prepare, or on resume, until pause, stop, completion or error;
     * onPlayClicked reads it to choose between pause and resume or prepare.
     */
    private boolean playing;
    /**
     * Index of the long-pressed item while the action mode is open, or -1 when none is open.
     */
    public int selectedPosition = -1;
    private ActionMode actionMode;
    private Programme selectedRecord;

    private ServiceConnection serviceConnection;
    private RadioService radioService;
    private boolean serviceBound;

    /**
     * Completion reloads the same record, which leaves the player idle with its file set, so the
     * next play click prepares it again and plays from the beginning.
     */
    private void onPlaybackCompleted(MediaPlayer mp) {
        loadSelectedRecord();
    }

    private void onStopClicked(View v) {
        // Stop works by reloading the record rather than calling MediaPlayer.stop, which resets
        // the UI and rewinds; with no record chosen it does nothing.
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        if (selectedRecord != null) {
            loadSelectedRecord();
        }
    }

    private void confirmDelete(Programme record, DialogInterface d, int which) {
        d.dismiss();
        deleteRecord(record);
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not also call the completion
     * listener; the record is reloaded so play can try again.
     */
    private boolean onPlaybackError(MediaPlayer mp, int what, int extra) {
        Log.e("ERROR", "What: " + what + " Extra: " + extra);
        loadSelectedRecord();
        return true;
    }

    private boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Only one action mode can be open at a time; returning false leaves this long press
        // unconsumed.
        if (actionMode != null) {
            return false;
        }
        selectedPosition = position;
        // The action mode is started through startSupportActionMode with the callback defined below; its destroy hook
        // clears actionMode and selectedPosition.
        actionMode = startSupportActionMode(actionModeCallback);
        // Highlights the pressed row while the action mode is open.
        view.setSelected(true);
        return true;
    }

    private void onPrepared(MediaPlayer mp) {
        player.start();
        startPlayback();
    }

    private void onPlayClicked(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        // The play button does nothing until a record has been chosen.
        if (selectedRecord != null) {
            // A position of zero means nothing has played since the last reset, so the player
            // needs prepare; any other value means paused mid-track, so it just resumes.
            if (playing) {
                pausePlayback();
            } else {
                if (player.getCurrentPosition() != 0) {
                    resumePlayback();
                } else {
                    preparePlayer();
                }
            }
        }
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        // A tap selects a record and plays it at once; load must come before prepare, because
        // prepare needs the data source.
        selectedRecord = records.get(position);
        loadSelectedRecord();
        preparePlayer();
    }

    private void showDeleteDialog(Programme record) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.record_delete_confirmation_message));
        // The lambda captures the record because the action mode finishes right after the dialog
        // is shown, and its destroy hook resets selectedPosition to -1 before the user answers.
        builder.setPositiveButton(getString(R.string.action_delete_label), (d, w) -> confirmDelete(record, d, w));
        builder.setNegativeButton(getString(R.string.action_cancel_label), (d, w) -> dismissDialog(d, w));
        builder.create().show();
    }

    private void setupPlayer() {
        try {
            player = new MediaPlayer();
            // With looping off, playback reaches completion, which rewinds through
            // onPlaybackCompleted.
            player.setLooping(false);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // A partial wake lock keeps the CPU running during playback while the screen is off.
            player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

            // The listeners call back into this activity; onPrepared is the step that actually
            // starts the player.
            player.setOnPreparedListener(mp -> RecordsActivity.this.onPrepared(mp));
            player.setOnErrorListener((mp, what, extra) -> RecordsActivity.this.onPlaybackError(mp, what, extra));
            player.setOnCompletionListener(mp -> RecordsActivity.this.onPlaybackCompleted(mp));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindRadioService() {
        // radioService stays null until the connection arrives, so a record started before then
        // does not stop the radio.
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
        Intent bindIntent = new Intent(this, RadioService.class);
        // serviceBound takes bindService's result, so onDestroy unbinds whenever the bind was
        // accepted, even if onServiceConnected never ran.
        serviceBound = bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Returns the player to the idle state and loads the selected record's file as its data
     * source. It must run before preparePlayer, because prepare only works after a data source is
     * set. playing is cleared so the play button will prepare or resume rather than pause.
     */
    private void loadSelectedRecord() {
        playing = false;

        try {
            player.reset();
            // If setDataSource throws, the player stays idle; a later prepare then throws, and
            // preparePlayer clears playing again.
            player.setDataSource(selectedRecord.getFilePath());
        } catch (Exception e) {
            e.printStackTrace();
        }

        resetPlayerUi();
    }

    private void resetPlayerUi() {
        stopProgressUpdates();
        playButton.setImageResource(R.drawable.btn_play);
        // Progress and both time labels go back to their start strings until the next update tick.
        progressBar.setProgress(0);
        currentDurationView.setText(getString(R.string.media_player_start_time));
        totalDurationView.setText(getString(R.string.media_player_infinite_time));
    }

    /**
     * playing is set before prepare and cleared if prepare fails. prepare is synchronous, so
     * onPrepared, which starts playback, is expected to follow through the listener.
     */
    private void preparePlayer() {
        playing = true;
        try {
            player.prepare();
        } catch (Exception e) {
            playing = false;
            e.printStackTrace();
        }
    }

    /**
     * Live radio is stopped so that two streams never play at once, once the service has
     * connected.
     */
    private void startPlayback() {
        showPlayingUi();
        recordNameView.setText(selectedRecord.getTitle());
        // The start time is formatted with the shared DateFormats.displayFormat, and the logo is
        // loaded from the station's URL into the image view.
        recordStartTimeView.setText(DateFormats.displayFormat.format(selectedRecord.getStartTime()));
        BitmapLoader.display(selectedRecord.getStation().getLogoUrl(), recordLogoView);
    }

    private void pausePlayback() {
        try {
            player.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // playing is cleared even if pause threw, so the next play click sees a non-zero position
        // and resumes instead of preparing.
        playing = false;
        showPausedUi();
    }

    private void showPausedUi() {
        stopProgressUpdates();
        playButton.setImageResource(R.drawable.btn_play);
    }

    private void resumePlayback() {
        try {
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After this, the next play click pauses, because onPlayClicked checks playing first.
        playing = true;
        showPlayingUi();
    }

    private void showPlayingUi() {
        // Shared by startPlayback, so the radio is stopped on every start and resume.
        if (radioService != null) {
            radioService.stop();
        }
        startProgressUpdates();
        playButton.setImageResource(R.drawable.btn_pause);
    }

    private static void dismissDialog(DialogInterface d, int w) {
        // Cancel only closes the dialog and leaves the record in place.
        d.dismiss();
    }

    // Delete a record from DB and update list
    // Show some Toasts about the result for User
    private void deleteRecord(Programme record) {
        // The list is reloaded only when the DAO reports that the delete succeeded.
        if (RecordDao.instance.deleteRecord(this, record)) {
            Toast.makeText(getApplicationContext(), getString(R.string.record_delete_done_message),
                    Toast.LENGTH_LONG).show();
            // The list is cleared and refilled rather than reassigned, which keeps the same object
            // that was passed to the adapter in onCreate; the adapter is then told to redraw.
            records.clear();
            records.addAll(RecordDao.instance.getAllRecords(this));
            adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.record_delete_error_message),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_records;
    }

    @Override
    protected int getTitleResId() {
        return R.string.app_menu_my_records_title;
    }

    // Update the progress bar according to the media player duration and current position
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            long current = player.getCurrentPosition();
            String currentText = MediaUtils.formatDuration(current);
            currentDurationView.setText(currentText);
            long total = player.getDuration();
            String totalText = MediaUtils.formatDuration(total);
            totalDurationView.setText(totalText);
            int percentage = MediaUtils.percentPlayed(current, total);
            progressBar.setProgress(percentage);
            // Reposting itself keeps a 500 ms loop running until stopProgressUpdates removes the
            // pending post. The duration is read on every tick and replaces the text set by
            // resetPlayerUi.
            handler.postDelayed(this, 500);
        }
    };

    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.records, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.action_record_play) {
                // selectedPosition was set by the long press that opened this mode; the same
                // load-then-prepare order as a tap is used.
                selectedRecord = records.get(selectedPosition);
                loadSelectedRecord();
                preparePlayer();
            } else if (item.getItemId() == R.id.action_record_delete) {
                final Programme record = records.get(selectedPosition);
                showDeleteDialog(record);
            } else {
                // Unknown items are left unhandled and do not end the mode.
                return false;
            }
            // Finishing the mode runs onDestroyActionMode, which resets actionMode and
            // selectedPosition.
            mode.finish();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            selectedPosition = -1;
        }
    };

    public void startProgressUpdates() {
        // The first update comes 500 ms after start, and progressUpdater then keeps rescheduling
        // itself.
        handler.postDelayed(progressUpdater, 500);
    }

    public void stopProgressUpdates() {
        // Removes any queued update, and does nothing when none is queued.
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("== RecordsActivity - ", "=== onCreate() => " + toString());

        // super.onCreate builds the shell and inflates activity_records, so every lookup below
        // depends on it running first.
        super.onCreate(savedInstanceState);

        RecordDao.instance.clearRecords(this);
        records = RecordDao.instance.getAllRecords(this);

        messageView = (TextView) findViewById(R.id.message);
        recordNameView = (TextView) findViewById(R.id.recordName);
        recordStartTimeView = (TextView) findViewById(R.id.recordStartTime);
        recordLogoView = (ImageView) findViewById(R.id.recordLogo);
        currentDurationView = (TextView) findViewById(R.id.currentDuration);
        totalDurationView = (TextView) findViewById(R.id.totalDuration);

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(
                (parent, view, position, id) -> onItemClick(parent, view, position, id));
        listView.setOnItemLongClickListener(
                (parent, view, position, id) -> onItemLongClick(parent, view, position, id));
        adapter = new ProgramAdapter(this, R.id.listView, R.layout.a_record_list_item, records);
        listView.setAdapter(adapter);
        // When the list has no items, messageView is shown in its place.
        listView.setEmptyView(messageView);

        playButton = (ImageButton) findViewById(R.id.recordPlay);
        playButton.setOnClickListener(v -> onPlayClicked(v));

        stopButton = (ImageButton) findViewById(R.id.recordStop);
        stopButton.setOnClickListener(v -> onStopClicked(v));

        progressBar = (SeekBar) findViewById(R.id.progressSeekBar);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Updates pause while the thumb is dragged, so a tick cannot move it back.
                stopProgressUpdates();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Player duration is in milliseconds
                int duration = player.getDuration();

                // SeekBar selected position must be converted from percentage
                int selection = seekBar.getProgress();
                // Progress is a percentage, so positionFromPercent turns it into milliseconds of
                // the track before seeking.
                int millis = MediaUtils.positionFromPercent(selection, duration);
                player.seekTo(millis);

                // Updates restart only while playing; when paused, the thumb stays where it was
                // dropped.
                if (playing) {
                    startProgressUpdates();
                }
            }
        });

        // The player is created after all views are found, because its listeners update them.
        setupPlayer();

        // Binding starts last, so radioService may still be null while early playback runs.
        bindRadioService();
    }

    @Override
    public void onDestroy() {
        Log.i("== RecordsActivity - ", "=== onDestroy() => " + toString());

        // Updates stop before release, so a queued tick cannot query a released player.
        stopProgressUpdates();
        player.release();
        player = null;

        // Unbinds only if the bind was accepted, then clears the flag.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        // super.onDestroy runs last and destroys the ad view.
        super.onDestroy();
    }
}
