/*
 * Drives the radio and records screens under Robolectric to check stream recording and the
 * playback of saved records. Recording tests start a station through radioPlaying or play, press
 * the record button, and wait on the record_state text and on the recording thread. They then read
 * back what RecordDao stored. Records tests plant an audio file and its row through savedRecord,
 * give ShadowMediaPlayer a 90-second duration for it, and step the main looper by fixed amounts to
 * check the shown position. Most recording tests grant WRITE_EXTERNAL_STORAGE first, because the
 * record button asks for it when it is missing.
 */
package com.welsavo.online.mobile.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welsavo.online.R;
import com.welsavo.online.mobile.android.AppTestCase;
import com.welsavo.online.mobile.android.database.RadioDao;
import com.welsavo.online.mobile.android.database.RecordDao;
import com.welsavo.online.mobile.android.model.Programme;
import com.welsavo.online.mobile.android.model.Station;
import com.welsavo.online.mobile.android.service.RadioService;
import com.welsavo.online.mobile.android.util.DateFormats;
import com.welsavo.online.mobile.android.util.MediaUtils;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class RecordingTest extends AppTestCase {

    /**
     * The stream path ends like the stub file stubs/server/streams/harbor-fm.mp3, which the first
     * test compares byte for byte with the saved recording. The fifth argument is the station
     * state, and 1 keeps the station in RadioDao's stored list.
     */
    private final Station harbor = new Station(1, "Harbor FM", "logo", "http://127.0.0.1:8765/streams/harbor-fm.mp3", 1, 0);

    /**
     * Stores the single station first so the radio list has a row to click, then starts the
     * activity and plays that row.
     */
    private RadioActivity radioPlaying(Station station) throws Exception {
        RadioDao.instance.saveRadios(app, Arrays.asList(station));
        return play(Robolectric.setupActivity(RadioActivity.class), station);
    }

    /**
     * Waits until the list has child views, since clicking earlier would find no row. After
     * clicking the first row it returns only once the state line reads the station name, two
     * spaces and "[Playing]", so callers can record right away.
     */
    private RadioActivity play(RadioActivity activity, Station station) throws Exception {
        RecyclerView list = activity.findViewById(R.id.radiosList);
        await(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        TextView state = activity.findViewById(R.id.radio_state);
        await(() -> state.getText().toString().equals(station.getName() + "  [Playing]"));
        return activity;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Matches on the thread class name alone, so any live thread whose class name ends in
     * StreamRecordingThread counts.
     */
    private static boolean recordingThreadAlive() {
        return Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getClass().getName().endsWith("StreamRecordingThread"));
    }

    @Test
    public void recordCopiesThePlayingStreamAndSecondPressSavesIt() throws Exception {
        // Granting up front sends the record press straight to recording instead of the permission
        // request that the fourth test checks.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RadioActivity activity = radioPlaying(harbor);
        View root = activity.getWindow().getDecorView();
        activity.findViewById(R.id.recordBtn).performClick();
        // The pattern accepts only 00:00 to 00:09, so the text must appear within the first ten
        // seconds of recording.
        await(() -> text(root, R.id.record_state).matches("Recording: 00:0\\d"));
        // Waiting until no recording thread is alive lets the whole stub stream be copied before
        // the second press, which the byte comparison below relies on.
        await(() -> !recordingThreadAlive());

        // A second press on the same button ends the recording and saves it.
        activity.findViewById(R.id.recordBtn).performClick();
        await(() -> text(root, R.id.record_state).equals(app.getString(R.string.media_player_state_record_finished)));
        List<Programme> records = RecordDao.instance.getAllRecords(app);
        assertEquals(1, records.size());
        File file = new File(records.get(0).getFilePath());
        // The name is the station name with its space turned into an underscore, then a dash, an
        // eight-digit date and a six-digit time, as in Harbor_FM-20240102_030405.mp3.
        assertTrue(file.getName().matches("Harbor_FM-\\d{8}_\\d{6}\\.mp3"));
        assertArrayEquals(FileUtils.readFileToByteArray(new File("stubs/server/streams/harbor-fm.mp3")),
                FileUtils.readFileToByteArray(file));
    }

    @Test
    public void unmountedStorageOrFailingStreamReportsAbortedAndSavesNothing() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Same id and name as harbor, but with a stream path the test expects to fail, so no
        // recording started here can be saved.
        RadioActivity activity = radioPlaying(new Station(1, "Harbor FM", "logo", "http://127.0.0.1:8765/none.mp3", 1, 0));
        View root = activity.getWindow().getDecorView();
        String aborted = app.getString(R.string.media_player_state_record_error);
        // With storage unmounted, the first press must report the error text and leave
        // record_state visible.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        activity.findViewById(R.id.recordBtn).performClick();
        await(() -> text(root, R.id.record_state).equals(aborted));
        assertEquals(View.VISIBLE, root.findViewById(R.id.record_state).getVisibility());

        // Remounting lets the recording start, so the second abort below comes from the failing
        // stream rather than from storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.findViewById(R.id.recordBtn).performClick();
        await(() -> text(root, R.id.record_state).startsWith("Recording: "));
        // The thread ends on the failed stream before the stop press, which then reports the same
        // error text instead of saving.
        await(() -> !recordingThreadAlive());
        activity.findViewById(R.id.recordBtn).performClick();
        await(() -> text(root, R.id.record_state).equals(aborted));
        // Neither abort leaves a record behind.
        assertTrue(RecordDao.instance.getAllRecords(app).isEmpty());
    }

    @Test
    public void secondPressBeforeTheBindRecordsNothingAndClosingTheScreenSavesTheRecording() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RadioDao.instance.saveRadios(app, Arrays.asList(harbor));
        // buildActivity with setup keeps the controller, so the test can pause, stop and destroy
        // the screen itself later.
        ActivityController<RadioActivity> controller = Robolectric.buildActivity(RadioActivity.class).setup();
        RadioActivity activity = play(controller.get(), harbor);
        View root = activity.getWindow().getDecorView();
        // Both presses come before the main looper runs. The empty record_state after idling shows
        // that the second press left no recording started.
        activity.findViewById(R.id.recordBtn).performClick();
        activity.findViewById(R.id.recordBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(root, R.id.record_state));

        // A third press, made after idling, starts a real recording.
        activity.findViewById(R.id.recordBtn).performClick();
        await(() -> text(root, R.id.record_state).startsWith("Recording: "));
        // Destroying the screen mid-recording must still save the recording, so the test waits for
        // exactly one stored record without pressing record again.
        controller.pause().stop().destroy();
        await(() -> RecordDao.instance.getAllRecords(app).size() == 1);
    }

    @Test
    public void recordAsksForThePermissionAndIsRefusedWhenNothingPlays() throws Exception {
        // No permission is granted here, so the first press must request WRITE_EXTERNAL_STORAGE
        // and nothing else.
        RadioDao.instance.saveRadios(app, Arrays.asList(harbor));
        RadioActivity activity = Robolectric.setupActivity(RadioActivity.class);
        activity.findViewById(R.id.recordBtn).performClick();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is delivered by calling onRequestPermissionsResult directly, with the
        // request's own code and permissions.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Playing and then stopping leaves nothing playing, so the next record press must refuse
        // with a toast instead of recording.
        play(activity, harbor).findViewById(R.id.stopBtn).performClick();
        activity.findViewById(R.id.recordBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.media_player_state_record_no_radio_playing), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Plants a 5-byte file under a name in the recording format and saves its record. The station
     * is stored first so the record is listed. Registering MediaInfo of 90000 ms makes a
     * MediaPlayer on that path report 90 seconds, shown as 01:30.
     */
    private Programme savedRecord() throws Exception {
        RadioDao.instance.saveRadios(app, Arrays.asList(harbor));
        File file = new File(MediaUtils.getRecordingDirectory(app), "Harbor_FM-20240102_030405.mp3");
        FileUtils.writeStringToFile(file, "audio", "UTF-8");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(90000, 0));
        Programme record = new Programme();
        record.setStation(harbor);
        record.setTitle("Harbor FM");
        record.setStartTime(new Date(1700000000000L));
        record.setFilePath(file.getPath());
        RecordDao.instance.saveRecord(app, record);
        return record;
    }

    @Test
    public void recordPlaysBeforeTheRadioServiceConnectsAndResumesAfterAnEarlyPause() throws Exception {
        savedRecord();
        // Makes every player created after this emulate a device's reaction to calls made in a
        // wrong state, rather than use the shadow's default behaviour.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
        // Binding to RadioService now fails, so the record must play without the radio service
        // ever connecting.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, RadioService.class));
        RecordsActivity activity = Robolectric.setupActivity(RecordsActivity.class);
        View root = activity.getWindow().getDecorView();
        shadowOf((ListView) activity.findViewById(R.id.listView)).performItemClick(0);
        // 200 ms of looper time lets the selection fill in the record name.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("Harbor FM", text(root, R.id.recordName));

        // Two quick presses pause and then resume. The 2100 ms that follow must advance playback
        // to 00:02, which shows the resume was not lost.
        activity.findViewById(R.id.recordPlay).performClick();
        activity.findViewById(R.id.recordPlay).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("00:02", text(root, R.id.currentDuration));
    }

    @Test
    public void recordsScreenDropsOrphansPlaysWithControlsAndDeletesAfterConfirmation() throws Exception {
        Programme record = savedRecord();
        File file = new File(record.getFilePath());
        // A file in the recording directory with no saved record; opening the screen is expected
        // to delete it.
        File orphan = new File(file.getParent(), "orphan.mp3");
        FileUtils.writeStringToFile(orphan, "audio", "UTF-8");

        RecordsActivity activity = Robolectric.setupActivity(RecordsActivity.class);
        View root = activity.getWindow().getDecorView();
        assertFalse(orphan.exists());
        ListView list = activity.findViewById(R.id.listView);
        View row = list.getChildAt(0);
        assertEquals(1, list.getCount());
        assertEquals("Harbor FM", text(row, R.id.name));
        assertEquals(DateFormats.displayFormat.format(record.getStartTime()), text(row, R.id.start_time));
        // 01:30 is the 90000 ms given to ShadowMediaPlayer in savedRecord.
        assertEquals("01:30", text(row, R.id.duration));

        // Clicking the row starts playback. 2100 ms later the position reads 00:02 against a total
        // of 01:30.
        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Harbor FM", text(root, R.id.recordName));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("00:02", text(root, R.id.currentDuration));
        assertEquals("01:30", text(root, R.id.totalDuration));
        // This press pauses, so three more seconds leave the position at 00:02; the next press
        // resumes playback.
        activity.findViewById(R.id.recordPlay).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("00:02", text(root, R.id.currentDuration));
        activity.findViewById(R.id.recordPlay).performClick();
        SeekBar seekBar = activity.findViewById(R.id.progressSeekBar);
        // The seek goes through the listener's start and stop tracking calls around setProgress,
        // as a drag would. Progress 50 lands at 00:45, half of the 90 seconds.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
        seekBar.setProgress(50);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        // 600 ms is under a second, so the display still reads 00:45 after the seek.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("00:45", text(root, R.id.currentDuration));
        // Stop resets both the seek bar and the position text to zero.
        activity.findViewById(R.id.recordStop).performClick();
        assertEquals(0, seekBar.getProgress());
        assertEquals("00:00", text(root, R.id.currentDuration));

        // The long click opens the action holding the delete item. The record goes only after the
        // dialog's positive button, and its file is removed with it.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.action_record_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getCount());
        assertFalse(file.exists());
    }
}
