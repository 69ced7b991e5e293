/*
 * Checks how RecordDao lists records, cleans the recording directory and deletes single records.
 * The record helper writes a small file into the recording directory and builds an unsaved
 * Programme for a given station id. The test then saves some of these, leaves others without a
 * row, and checks which files each call keeps.
 */
package com.welsavo.online.mobile.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welsavo.online.mobile.android.AppTestCase;
import com.welsavo.online.mobile.android.model.Programme;
import com.welsavo.online.mobile.android.model.Station;
import com.welsavo.online.mobile.android.util.MediaUtils;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class RecordDaoTest extends AppTestCase {

    /**
     * Only the station id and file name vary. The record is not saved here, so callers decide
     * whether it gets a row.
     */
    private Programme record(int stationId, String fileName) throws Exception {
        File file = new File(MediaUtils.getRecordingDirectory(app), fileName);
        FileUtils.writeStringToFile(file, "audio", "UTF-8");
        Programme record = new Programme();
        record.setStation(new Station(stationId, "Harbor FM", "logo", "stream", 1, 0));
        record.setTitle("Morning");
        record.setStartTime(new Date(1700000000000L));
        record.setFilePath(file.getPath());
        return record;
    }

    @Test
    public void recordsListWithTheirStationAndClearAndDeleteRemoveTheRightFiles() throws Exception {
        RadioDao.instance.saveRadios(app, Arrays.asList(new Station(1, "Harbor FM", "logo", "stream", 1, 0)));
        Programme kept = record(1, "kept.mp3");
        // A 90000 ms duration for the kept file gives an end time of 1700000000000 + 90000 =
        // 1700000090000.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(kept.getFilePath()), new ShadowMediaPlayer.MediaInfo(90000, 0));
        RecordDao.instance.saveRecord(app, kept);
        // Station 9 is not stored: its record is not listed and clearing removes its file.
        Programme stationless = record(9, "gone.mp3");
        RecordDao.instance.saveRecord(app, stationless);
        // orphan.mp3 and notes.txt exist on disk with no saved record.
        File orphan = new File(record(1, "orphan.mp3").getFilePath());
        File other = new File(record(1, "notes.txt").getFilePath());

        List<Programme> records = RecordDao.instance.getAllRecords(app);
        assertEquals(1, records.size());
        Programme read = records.get(0);
        assertEquals("Morning", read.getTitle());
        assertEquals(kept.getFilePath(), read.getFilePath());
        assertEquals(1700000090000L, read.getEndTime().getTime());
        // The listed record carries the stored station's name and logo.
        assertEquals("Harbor FM", read.getStation().getName());
        assertEquals("logo", read.getStation().getLogoUrl());

        // clearRecords keeps the file of the listed record and the .txt file. It deletes the file
        // of the stationless record and the unsaved orphan.mp3.
        RecordDao.instance.clearRecords(app);
        assertTrue(new File(kept.getFilePath()).exists());
        assertFalse(new File(stationless.getFilePath()).exists());
        assertFalse(orphan.exists());
        assertTrue(other.exists());

        // deleteRecord returns true when it removes the record and its file, and false on a second
        // call for the same record.
        assertTrue(RecordDao.instance.deleteRecord(app, kept));
        assertFalse(new File(kept.getFilePath()).exists());
        assertTrue(RecordDao.instance.getAllRecords(app).isEmpty());
        assertFalse(RecordDao.instance.deleteRecord(app, kept));
    }
}
