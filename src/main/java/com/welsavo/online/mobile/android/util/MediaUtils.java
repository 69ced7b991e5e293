/*
 * Static helpers for playback and app actions: converting between millisecond positions and
 * percentages, formatting durations, reading a media URI's length, labelling player states,
 * building share, feedback and store intents, checking connectivity, and building recording paths
 * on external storage. The share helpers all lead to createShareIntent, where a null station
 * selects the generic app message. buildRecordingPath depends on getRecordingDirectory, which
 * creates the folder and throws IOException if storage is not mounted.
 */
package com.welsavo.online.mobile.android.util;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.google.android.exoplayer2.Player;
import com.google.android.gms.ads.AdRequest;
import com.welsavo.online.R;
import com.welsavo.online.mobile.android.model.Station;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class MediaUtils {

    /**
     * Truncates the duration to whole seconds before scaling, so the result is always a multiple
     * of 1000 ms; for example, 50% of 125500 ms gives 125 s, then 62.5, then 62, then 62000.
     */
    public static int positionFromPercent(int percent, int duration) {
        int seconds = duration / 1000;
        int position = (int) ((double) percent / 100 * (double) seconds);
        return position * 1000;
    }

    /**
     * Both values are cut to whole seconds first; for example, 61900 of 180000 ms gives 61/180 =
     * 0.339, which becomes 33.
     */
    public static int percentPlayed(long timePlayed, long duration) {
        double played = (int) (timePlayed / 1000);
        double durationSeconds = (int) (duration / 1000);

        // A duration under 1000 ms makes the divisor 0, which yields NaN (0 after intValue) or
        // Infinity (Integer.MAX_VALUE after intValue).
        return Double.valueOf((played / durationSeconds) * 100).intValue();
    }

    /**
     * Returns 0 if MediaPlayer.create fails and returns null, or if any step throws, because both
     * cases end in the catch block.
     */
    public static long getMediaDuration(Context context, String uri) {
        long duration = 0;
        MediaPlayer instance = null;
        try {
            instance = MediaPlayer.create(context, Uri.parse(uri));
            duration = instance.getDuration();
            instance.release();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (instance != null) {
                try {
                    instance.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return duration;
    }

    public static Intent createShareIntent(Context context, Station station) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        String shareBody;
        // With a station, the message names it together with the app name and store link; with
        // null, the generic message takes only the app name and link.
        if (station != null) {
            String appName = context.getString(R.string.app_name);

            // The store link puts the package name into the market details URL, built the same way
            // in openAppPage.
            String url = String.format("https://market.android.com/details?id=%s",
                    context.getPackageName());
            shareBody = context.getString(R.string.app_sharing_listening_radio_message,
                    station.getName(), appName, url);
        } else {
            shareBody = context.getString(R.string.app_sharing_listening_message,
                    context.getString(R.string.app_name),
                    String.format("https://market.android.com/details?id=%s", context.getPackageName()));
        }
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

        return sharingIntent;
    }

    public static AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    public static String formatDuration(long duration) {
        StringBuilder builder = new StringBuilder();

        //Split milliseconds into hours, minutes and seconds
        int hrs = (int) (duration / (1000 * 60 * 60));
        int min = (int) (duration % (1000 * 60 * 60) / (1000 * 60));
        int sec = (int) (duration % (1000 * 60 * 60) % (1000 * 60) / 1000);

        // Hours are shown only from one whole hour up: 3725000 ms gives 01:02:05 and 125000 ms
        // gives 02:05.
        if (hrs > 0) {
            builder.append(hrs < 10 ? "0" : "").append(hrs).append(":");
        }
        builder.append(min < 10 ? "0" : "").append(min).append(":").append(sec < 10 ? "0" : "")
                .append(sec);
        return builder.toString();
    }

    /**
     * Produces a path like <dir>/<name>-yyyyMMdd_HHmmss.mp3 from the station name and
     * selectedDate; any IOException from getRecordingDirectory is thrown before the name is built.
     */
    public static String buildRecordingPath(Context context, Station station, Date selectedDate) throws IOException {
        StringBuilder recordingPathBuilder = new StringBuilder();
        String recordingPath = getRecordingDirectory(context);
        // Spaces and path separators are replaced, so other characters in the name go into the
        // file name unchanged.
        String programName = station.getName().replaceAll("[ /]", "_");
        String programDate = DateFormats.fileTimestampFormat.format(selectedDate);

        recordingPathBuilder.append(recordingPath).append("/")
                .append(programName).append("-")
                .append(programDate)
                .append(".mp3");

        return recordingPathBuilder.toString();
    }

    /**
     * Returns an empty string for a null context or an unknown state; READY is split on
     * playWhenReady into separate play and pause labels.
     */
    public static String getPlayerStateText(Context context, boolean playWhenReady, int playbackState) {
        if (context != null) {
            int stringRes = 0;
            switch (playbackState) {
                case Player.STATE_IDLE:
                    stringRes = R.string.media_player_state_idle;
                    break;
                case Player.STATE_BUFFERING:
                    stringRes = R.string.media_player_state_buffering;
                    break;
                case Player.STATE_READY:
                    if (playWhenReady) {
                        stringRes = R.string.media_player_state_ready_play;
                    } else {
                        stringRes = R.string.media_player_state_ready_pause;
                    }
                    break;
                case Player.STATE_ENDED:
                    stringRes = R.string.media_player_state_ended;
                    break;
                // Unlisted states return here, so getString is never called with the 0
                // placeholder.
                default:
                    return "";
            }

            return context.getString(stringRes);
        }

        return "";
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as available; no active network means offline.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public static void showConnectionError(Context context) {
        Toast.makeText(context, context.getString(R.string.app_connection_error),
                Toast.LENGTH_LONG).show();
    }

    public static void shareProgram(Context context, Station station) {
        context.startActivity(Intent.createChooser(createShareIntent(context, station),
                context.getString(R.string.action_share_label)));
    }

    /**
     * Same as createShareIntent with a null station, which gives the generic app message.
     */
    public static Intent createDefaultShareIntent(Context context) {
        return createShareIntent(context, null);
    }

    /**
     * Opens a chooser showing the generic app message.
     */
    public static void shareApp(Context context) {
        shareProgram(context, null);
    }

    public static void sendFeedbackEmail(Context context) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + "feedback@mail.example"));
        // The subject is formatted from the app name and version strings, and the body is left
        // empty.
        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                context.getString(R.string.app_feedback_message_subject,
                        context.getString(R.string.app_name),
                        context.getString(R.string.app_version)));
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        context.startActivity(emailIntent);
    }

    public static void openAppPage(Context context) {
        Intent rateAppIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(String.format("https://market.android.com/details?id=%s",
                        context.getPackageName())));
        context.startActivity(rateAppIntent);
    }

    public static String getRecordingDirectory(Context context) throws IOException {
        // Checks the mount state first, so no path is built on storage that cannot be reached.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            throw new IOException("Unable to access device SDCard.");
        }

        File recordingDirectory = new File(Environment.getExternalStorageDirectory(),
                context.getPackageName());
        // The exists check comes first because mkdirs returns false for a folder that already
        // exists, and skipping it would treat an existing folder as a failure.
        if (!recordingDirectory.exists() && !recordingDirectory.mkdirs()) {
            throw new IOException("Failed to create directory.");
        }
        return recordingDirectory.getPath();
    }
}
