package com.welsavo.online.mobile.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.welsavo.online.mobile.android.database.RecordDao;
import com.welsavo.online.mobile.android.model.Programme;
import com.welsavo.online.mobile.android.model.Station;
import com.welsavo.online.mobile.android.util.MediaUtils;
import org.apache.commons.io.IOUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

/**
 * Service recording a radio stream into a file.
 */
public class RecordService extends Service {

	public class LocalBinder extends Binder {

		public RecordService getService() {
			return RecordService.this;
		}

	}

	/**
	 * Callback-Interface to inform clients how recording process advances.
	 */
	public interface RecordingListener {
		/**
		 * Invoked right before the recording thread is started.
		 *
		 * @param record The recording record.
		 */
		void onRecordingCreated(Programme record);

		/**
		 * Invoked when the service is destroyed, before waiting for the recording thread to finish.
		 *
		 * @param record The recording record.
		 */
		void onRecordingStopping(Programme record);

		/**
		 * Invoked after the recording thread finished and the record has been saved.
		 *
		 * @param record The recording record.
		 */
		void onRecordingFinished(Programme record);

		/**
		 * Invoked when recording has been stopped because of an error.
		 *
		 * @param record The recording record.
		 */
		void onRecordingAborted(Programme record);
	}


	/**
	 * The thread responsible for reading the stream data and write it to disk.
	 */
	private class StreamRecordingThread extends Thread {

		@Override
		public void run() {
			InputStream is = null;
			OutputStream os = null;

			try {
				// The stream is read from getStreamUrl and written to the recording's file path.
				final URLConnection con = new URL(station.getStreamUrl()).openConnection();

				is = con.getInputStream();
				os = new FileOutputStream(recording.getFilePath());

				final byte[] buffer = new byte[4 * 1024];
				int byteCount = 0;

				// Stops on request, on failure, or at end of stream, where read returns -1.
				while (!stopRequested && !failed && -1 < (byteCount = is.read(buffer))) {
					os.write(buffer, 0, byteCount);
				}

			} catch (final IOException e) {
				failed = true;
				// A read or write error ends the service; onDestroy then sees the failure flag and
				// reports an abort.
				stopSelf();

				e.printStackTrace();

			} finally {
				IOUtils.closeQuietly(os);
				IOUtils.closeQuietly(is);
			}
		}

	}




	private Station station;

	private Programme recording;

	private StreamRecordingThread recordingThread;

	/**
	 * Set from onDestroy on the main thread and polled by the recording thread.
	 */
	private volatile boolean stopRequested;
	private volatile boolean failed;

	private final IBinder binder = new LocalBinder();
	private RecordingListener listener;



	public final void startRecording() {
		// The listener must be set before starting, or this call throws.
		// A path that could not be built in onBind ends here as an aborted recording.
		if (failed) {
			listener.onRecordingAborted(recording);
			return;
		}
		listener.onRecordingCreated(recording);

		recordingThread = new StreamRecordingThread();
		recordingThread.start();
	}


	public final void setListener(final RecordingListener listener) {
		this.listener = listener;
	}


	//region service lifecycle methods

	@Override
	public IBinder onBind(final Intent intent) {
		Log.i("== RecordService - ", "=== onBind() => " + toString());


		// Binding requires the "radio" extra; the file path and record are built as soon as a
		// client binds.
		station = (Station) intent.getExtras().getSerializable("radio");

		try {
			final Date startTime = new Date();

			final String fileName = MediaUtils.buildRecordingPath(this, station, startTime);

			recording = new Programme();
			recording.setStation(station);
			recording.setTitle(station.getName());
			recording.setStartTime(startTime);
			recording.setFilePath(fileName);

		} catch (final IOException e) {
			e.printStackTrace();

			// If the path cannot be built, the service stops and no recording is set.
			failed = true;
			stopSelf();
		}

		return binder;
	}


	@Override
	public void onCreate() {
		Log.i("== RecordService - ", "=== onCreate() => " + toString());

		super.onCreate();
	}


	@Override
	public void onDestroy() {
		Log.i("== RecordService - ", "=== onDestroy() => " + toString());

		super.onDestroy();

		// Set before joining so the loop exits and the join returns.
		stopRequested = true;

		// A failed recording is never saved; the thread is interrupted and clients are told it was
		// aborted.
		if (failed) {
			if (recordingThread != null) {
				recordingThread.interrupt();
			}
			listener.onRecordingAborted(recording);

		} else if (recordingThread != null) {
			listener.onRecordingStopping(recording);

            try {
                // Waiting for the thread makes sure the file is fully written and closed before
                // the record is saved.
                recordingThread.join();
            } catch (final InterruptedException e) {
                e.printStackTrace();
            }
            RecordDao.instance.saveRecord(this, recording);
			listener.onRecordingFinished(recording);
        }
    }


	@Override
	public void onRebind(final Intent intent) {
		Log.i("== RecordService - ", "=== onRebind() => " + toString());

		super.onRebind(intent);
	}


	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		Log.i("== RecordService - ", "=== onStartCommand() => " + toString());

		// Sticky, so the system tries to restart the service if it is killed.
		return START_STICKY;
	}


	@Override
	public boolean onUnbind(final Intent intent) {
		Log.i("== RecordService - ", "=== onUnbind() => " + toString());

		return super.onUnbind(intent);
	}

	//endregion

}
