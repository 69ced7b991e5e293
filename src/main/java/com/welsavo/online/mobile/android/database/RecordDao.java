/*
 * Keeps recording metadata in the record table of the station database and manages the matching
 * recording files on disk. saveRecord derives the end time from the file's media duration and
 * inserts a row, and getAllRecords joins each row to its station by number. deleteRecord removes a
 * row and then its file, while clearRecords compares the stored paths with the .mp3 files in the
 * recording directory and deletes any file that has no row. Times are stored as text in
 * DateFormats.fileTimestampFormat and parsed back with the same format.
 */
package com.welsavo.online.mobile.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsavo.online.mobile.android.db.RadioDatabaseHelper;
import com.welsavo.online.mobile.android.model.Programme;
import com.welsavo.online.mobile.android.model.Station;
import com.welsavo.online.mobile.android.util.DateFormats;
import com.welsavo.online.mobile.android.util.MediaUtils;
import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class RecordDao implements RecordStore {

    /**
     * The shared instance; because the constructor is private, this field is the only way to reach
     * the class.
     */
    public static final RecordStore instance = new RecordDao();

    private RecordDao() {
    }

    private List<String> listRecordingPaths(Context context) {

        List<String> result = Collections.emptyList();

        try {

            // Only .mp3 files directly inside this directory are listed, as absolute paths;
            // subfolders are not searched.
            String recordingDirectory = MediaUtils.getRecordingDirectory(context);

            File recordingFolder = new File(recordingDirectory);
            // listFiles returns null when the folder is missing or unreadable; the resulting
            // NullPointerException is caught and an immutable empty list is returned.
            File[] allRecordingFiles = recordingFolder.listFiles();
            result = new ArrayList<>(allRecordingFiles.length);

            for (File f : allRecordingFiles) {
                if (f.isFile() && f.getName().endsWith(".mp3")) {
                    String recordingPath = f.getAbsolutePath();
                    result.add(recordingPath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    @Override
    public List<Programme> getAllRecords(Context context) {
        List<Programme> result = Collections.emptyList();
        RadioDatabaseHelper helper = new RadioDatabaseHelper(context);

        SQLiteDatabase db = helper.getReadableDatabase();

        // The inner join on radio.number leaves out records whose station row no longer exists.
        String sql = "SELECT record._id, record.name, record.startTime, record.endTime, record.filePath, "
                + "radio._id, radio.number, radio.name, radio.logo, record.radio_id "
                + "FROM record , radio WHERE record.radio_id=radio.number";

        Cursor c = db.rawQuery(sql, new String[]{});

        if (c.moveToFirst()) {
            result = new ArrayList<>();
            try {
                while (!c.isAfterLast()) {
                    Programme record = new Programme();
                    record.setProgramId(c.getInt(0));
                    record.setTitle(c.getString(1));

                    // A parse failure jumps to the catch below and ends the loop, returning the
                    // records read so far.
                    Date startTime = DateFormats.fileTimestampFormat.parse(c.getString(2));
                    record.setStartTime(startTime);

                    Date endTime = DateFormats.fileTimestampFormat.parse(c.getString(3));
                    record.setEndTime(endTime);
                    record.setFilePath(c.getString(4));


                    // Only the row id, number, name and logo of the station are filled; its stream
                    // url, state, favorite and position are not set.
                    Station station = new Station();
                    station.setRowId(c.getInt(5));
                    station.setStationId(c.getInt(6));
                    station.setName(c.getString(7));
                    station.setLogoUrl(c.getString(8));
                    record.setStation(station);

                    result.add(record);
                    c.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        c.close();
        helper.close();

        return result;
    }


    @Override
    public void saveRecord(Context context, Programme programme) {

        // The end time is the start plus the file's length: a start of 10:00:00 and 1,800,000 ms
        // give 10:30:00. Any end time already on the programme is replaced.
        long durationMillis = MediaUtils.getMediaDuration(context, programme.getFilePath());
        Date endDate = new Date(programme.getStartTime().getTime() + durationMillis);
        programme.setEndTime(endDate);

        RadioDatabaseHelper helper = new RadioDatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("name", programme.getTitle());
        values.put("startTime", DateFormats.fileTimestampFormat.format(programme.getStartTime()));
        values.put("endTime", DateFormats.fileTimestampFormat.format(programme.getEndTime()));
        values.put("filePath", programme.getFilePath());
        // radio_id holds the station number, the column getAllRecords joins on.
        values.put("radio_id", programme.getStation().getStationId());
        db.insert("record", null, values);

        helper.close();
    }


    // deletes recording files that have no matching record in the database
    @Override
    public void clearRecords(Context context) {

        // The paths come from the joined query, so a recording whose station row was deleted
        // counts as absent and its file is removed.
        List<Programme> records = getAllRecords(context);
        List<String> pathsInDatabase = new ArrayList<>(records.size());

        for (Programme record : records) {
            pathsInDatabase.add(record.getFilePath());
        }

        List<String> pathsInFileSystem = listRecordingPaths(context);

        for (String path : pathsInFileSystem) {
            if (!pathsInDatabase.contains(path)) {
                // deleteQuietly swallows failures and ignores files that are already gone.
                FileUtils.deleteQuietly(new File(path));
            }
        }

    }


    @Override
    public boolean deleteRecord(Context context, Programme programme) {

        RadioDatabaseHelper helper = new RadioDatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();

        // Rows are matched by file path, so every row sharing that path is removed.
        int rows = db.delete("record", "filePath=?", new String[]{programme.getFilePath()});
        helper.close();

        // The file is touched only when a row was removed; the result then reports whether
        // File.delete succeeded, so true means both the row and the file are gone.
        if (rows > 0) {
            File recordingToDelete = new File(programme.getFilePath());
            return recordingToDelete.delete();
        } else {
            return false;
        }
    }

}
