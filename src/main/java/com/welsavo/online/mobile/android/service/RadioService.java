/*
 * Plays one internet radio station at a time through ExoPlayer, with a foreground notification and
 * a media session. Clients bind through LocalBinder, call setListener, then setStation and play,
 * pause or stop. Those calls and the audio focus callbacks go through preparePlayer, which creates
 * the player lazily and rebuilds the media source whenever needsPrepare is set. Player events are
 * forwarded to the listener and refresh the notification. Binding takes a Wi-Fi lock and enters
 * the foreground, unbinding releases the lock, and onDestroy frees the player, the focus, the
 * notification and the session.
 */
package com.welsavo.online.mobile.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ext.rtmp.RtmpDataSourceFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.util.Util;
import com.welsavo.online.R;
import com.welsavo.online.mobile.android.MainApplication;
import com.welsavo.online.mobile.android.activity.RadioActivity;
import com.welsavo.online.mobile.android.model.Station;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.List;

/**
 * Radio playback service.
 */
public class RadioService extends MediaBrowserServiceCompat
		implements AudioManager.OnAudioFocusChangeListener, Player.EventListener {

    /**
	 * Implementation of {@link Binder} to be called within {@link android.app.Activity Activities}.
	 */
	public class LocalBinder extends Binder {

		public RadioService getService() {
			return RadioService.this;
		}

	}

	/**
	 * The service calls these methods without a null check, so a listener must be set before
	 * setStation or any player event.
	 */
	public interface PlaybackListener {
		void onStationChanged(Station station);
		void onPlaybackStateChanged(Station station, boolean playing, int playbackState);
		void onPlaybackError(Exception e);
	}

	private Station currentStation;
	
	/**
	 * Static, so it is shared by every instance: play sets it, pause, stop and releasePlayer clear
	 * it, and focus loss reads it to decide whether to resume.
	 */
	private static boolean playing;

	/**
	 * Set only when focus is lost, and consumed on the next focus gain.
	 */
	private static boolean resumeAfterFocusLoss;


	// shared instances (Singleton)
	private static final CookieManager cookieManager;


	private MainApplication app;

    private MappingTrackSelector trackSelector;
    private SimpleExoPlayer player;

	private AudioManager audioManager;

    private MediaSessionCompat mediaSession;


	private PendingIntent contentIntent;

	/**
	 * Passed to the notification builder as the channel id; on Android O and later onCreate
	 * replaces both names before any notification is built.
	 */
	private String channelId = "NotificationChannel-";
	private String channelName = "Notifications My Radio Android";

	private MediaSessionCompat.Token sessionToken;
	private WifiManager wifiManager;
	private WifiManager.WifiLock wifiLock;
    private String userAgent;
    private NotificationManager notificationManager;
	/**
	 * startForeground, notify and cancel all use this one id, so each update replaces the same
	 * notification.
	 */
	private int notificationId = 23061983;
    /**
     * True when the player holds no prepared source for the current station, which is the case
     * after a new player is created, after an error and after stop.
     */
    private boolean needsPrepare;

	private final IBinder binder = new LocalBinder();
	private PlaybackListener listener;


	static {
		// onCreate installs this as the process-wide CookieHandler, so HTTP stream requests keep
		// and send cookies; ACCEPT_ALL stores cookies from any host.
		cookieManager = new CookieManager();
		cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
	}


	//region MediaBrowserServiceCompat implementation

	@Override
	public MediaBrowserServiceCompat.BrowserRoot onGetRoot(final String clientPackageName, final int clientUid, final Bundle rootHints) {
		Log.d("== RadioService ->", "onGetRoot: clientPackageName=" + clientPackageName);

		// Returning null refuses media browser clients; playback is driven through the LocalBinder
		// returned by onBind.
		return null;
	}


	@Override
	public void onLoadChildren(final String parentId,
			final MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
		Log.d("== RadioService ->", "OnLoadChildren: parentMediaId=" + parentId);

	}


	@Override
	public void onPlayerStateChanged(final boolean playWhenReady, final int playbackState) {
		// ExoPlayer also reports buffering and ended states here, and the notification is rebuilt
		// on every change.
		listener.onPlaybackStateChanged(currentStation, playWhenReady, playbackState);

		updateNotification();
	}


	@Override
	public void onPlayerError(final ExoPlaybackException error) {
		// Marks the source for rebuilding, so the next play or pause prepares it again.
		needsPrepare = true;
		listener.onPlaybackError(error);
	}

	//endregion


	//region player controller

	private void preparePlayer(boolean playWhenReady) {
		MediaSource mediaSource;

		// A brand-new player, including one made after releasePlayer, always needs a source.
		if (player == null) {
            player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
            player.addListener(this);
			needsPrepare = true;
        }

        // For example, after stop() sets needsPrepare, play() keeps the same player but builds and
        // prepares a fresh source before starting.
        if (needsPrepare) {
            mediaSource = buildMediaSource();

            player.prepare(mediaSource);
            needsPrepare = false;
        }

        // Applied on every call, so pause() on an already prepared player only clears this flag
        // and does not re-prepare.
        player.setPlayWhenReady(playWhenReady);
	}

	private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }

        playing = false;
	}

    private MediaSource buildMediaSource() {
        // The playback address is read from getStreamUrl; the type of source built depends on how
        // that string starts or ends.
        final String url = currentStation.getStreamUrl();

        final Uri uri = Uri.parse(url);

        if (url.startsWith("rtmp")) {
            final RtmpDataSourceFactory dataSourceFactory = new RtmpDataSourceFactory();
            return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);

        } else if (url.contains(".m3u") || url.contains(".m3u8")) {
            final DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(app, userAgent);
            return new HlsMediaSource.Factory(dataSourceFactory).setAllowChunklessPreparation(true).createMediaSource(uri);

        } else if (url.endsWith("ism") || url.endsWith("isml")) {
            final DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(app, userAgent);
            return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);

        } else if (url.endsWith(".mpd")) {
			final DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(app, userAgent);
			return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri);

		} else {
            final DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(app, userAgent);
            return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        }
    }

    //endregion


    //region notifications

	private Notification buildNotification() {
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
		final Bitmap largeIcon;

		builder.setShowWhen(false);
		builder.setOngoing(true);
		builder.setContentIntent(contentIntent);
		builder.setSmallIcon(R.drawable.img_radio_w);

		// The large icon comes from getLogoUrl through ImageLoader; without a station the launcher icon
		// is scaled to the notification size.
		if (currentStation != null && currentStation.getLogoUrl() != null) {
			// loadImageSync blocks the calling thread until the logo has been fetched and decoded.
			largeIcon = ImageLoader.getInstance().loadImageSync(currentStation.getLogoUrl());
		} else {
			final Bitmap launcherIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
			largeIcon = Bitmap.createScaledBitmap(launcherIcon,
					getResources().getDimensionPixelSize(R.dimen.notification_large_icon_width),
					getResources().getDimensionPixelSize(R.dimen.notification_large_icon_height),
					false
			);

			// The unscaled icon is no longer needed once the scaled copy is made; at the same size
			// the copy is the icon itself.
			if (largeIcon != launcherIcon) {
				launcherIcon.recycle();
			}
		}

		builder.setLargeIcon(largeIcon);

		builder.setContentTitle(getString(R.string.app_name));
		builder.setContentText(currentStation != null ? currentStation.getName() : "");

		builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

		return builder.build();
	}

    private void updateNotification() {
        notificationManager.notify(notificationId, buildNotification());
    }

	private void updateMediaSessionToken() throws RemoteException {
		final MediaSessionCompat.Token freshToken = getSessionToken();

		// Replaces the cached token only when it has changed, including the first change away from
		// null.
		if (sessionToken == null && freshToken != null ||
				sessionToken != null && !sessionToken.equals(freshToken)) {
			sessionToken = freshToken;
		}
	}

	//endregion


	/**
	 * Switch to a new station. If the new station differs from the current one,
	 * the old player is released and a new one is prepared without starting playback.
	 * If new and old station are identical nothing happens.
	 *
	 * @param station The new station to play.
     */
	public void setStation(final Station station) {
		// currentStation starts as null, so the first call always switches; the argument itself
		// must not be null. The field is assigned before preparePlayer because buildMediaSource
		// reads it.
		if (!station.equals(currentStation)) {
			currentStation = station;

			releasePlayer();
			// Prepares the new stream paused, so a later play() only has to set playWhenReady.
			preparePlayer(false);

			app.logRadioSelected(station);

			listener.onStationChanged(currentStation);

            updateNotification();
		}
	}


	public final void setListener(final PlaybackListener listener) {
		this.listener = listener;
	}


    //region player operations

	public void play() {
		// Requesting focus registers this service for focus changes before playback starts; the
		// grant result is not used.
		requestAudioFocus();

		preparePlayer(true);

		playing = true;
	}


	public void pause() {
		// Goes through preparePlayer, so pausing before any play still creates the player and
		// prepares the source.
		preparePlayer(false);

		playing = false;
    }


    public void stop() {
		abandonAudioFocus();

        if (player != null) {
            player.setPlayWhenReady(false);
            player.stop();
            // stop() drops the loaded source, so rewinding and setting needsPrepare make the next
            // play or pause prepare the stream again from the start.
            player.seekTo(0L);

            needsPrepare = true;
        }

        playing = false;
	}


	public boolean isPlaying() {
        // Reads the player directly, so setStation or play must have created it first. Buffering
        // counts as not playing, because only STATE_READY together with playWhenReady returns
        // true.
        final int state = player.getPlaybackState();

        //noinspection RedundantIfStatement
        if (state == Player.STATE_READY && player.getPlayWhenReady()) {
            return true;

        } else {
            return false;
        }
	}

	//endregion


	//region audioFocus related

	private int savedVolume = 0;

	public boolean requestAudioFocus() {
		final int res = audioManager.requestAudioFocus(this,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

		return (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == res);
	}


	public boolean abandonAudioFocus() {
		final int res = audioManager.abandonAudioFocus(this);

		return (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == res);
	}


	@Override
	public void onAudioFocusChange(final int focusChange) {
		// Focus changes are ignored until a station has been set.
		if (currentStation != null) {
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				Log.i("== RadioService ->", "=== onAudioFocusChange() => AUDIOFOCUS_GAIN");
				// Restores the volume saved at the last loss or duck; for example, ducking saved 7
				// and lowered the volume to 1, so regaining focus sets it back to 7.
				audioManager.setStreamVolume(
						AudioManager.STREAM_MUSIC, savedVolume, 0
				);
				// Resumes only if playback was running when focus was lost; the flag is cleared
				// first so a second gain does not restart playback.
				if (resumeAfterFocusLoss) {
					resumeAfterFocusLoss = false;
					play();
				}
				break;

			case AudioManager.AUDIOFOCUS_LOSS:
				Log.i("== RadioService ->", "=== onAudioFocusChange() => AUDIOFOCUS_LOSS");
				savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				resumeAfterFocusLoss = playing;
				// A permanent loss stops playback and abandons focus, and the stream has to be
				// prepared again before it can play.
				stop();
				break;

			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				Log.i("== RadioService ->", "=== onAudioFocusChange() => AUDIOFOCUS_LOSS_TRANSIENT");
				savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				resumeAfterFocusLoss = playing;
				// A transient loss only pauses, keeping the prepared source for a quick resume.
				pause();
				break;

			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				Log.i("== RadioService ->", "=== onAudioFocusChange() => AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
				savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				// Ducking lowers the music stream to volume 1 instead of pausing, so playback
				// continues.
				audioManager.setStreamVolume(
						AudioManager.STREAM_MUSIC, 1, 0
				);
				break;
			}
		}
	}

	//endregion


	//region (un)bind service

	@Override
	public IBinder onBind(final Intent intent) {
		Log.i("== RadioService ->", "=== onBind() => " + toString());

        // A WifiLock is reference counted by default, so the isHeld check stops repeated binds
        // from stacking acquisitions that the single release in onUnbind would not undo.
        if (!wifiLock.isHeld()) {
            wifiLock.acquire();
        }

		// Running in the foreground with the playback notification keeps the service alive while
		// the app is in the background.
		startForeground(notificationId, buildNotification());

		return binder;
    }


	@Override
	public boolean onUnbind(final Intent intent) {
		Log.i("== RadioService ->", "=== onUnbind() => " + toString());

		if (wifiLock.isHeld()) {
			wifiLock.release();
		}

		return super.onUnbind(intent);
    }

	//endregion


	//region service lifecycle events

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		Log.i("== RadioService ->", "=== onStartCommand() => " + toString());

		if (intent != null) {
            // action_stop halts playback but keeps the service; action_close asks the service to
            // stop itself.
            if ("action_stop".equals(intent.getAction())) {
				stop();

            } else if ("action_close".equals(intent.getAction())) {
                stopSelf();
            }
		}

		return super.onStartCommand(intent, flags, startId);
	}


	@Override
    public void onCreate() {
		Log.i("== RadioService ->", "=== onCreate() => " + toString());

	    super.onCreate();

		app = (MainApplication) getApplication();

        // The user agent sent by the HTTP data sources that buildMediaSource creates.
        userAgent = Util.getUserAgent(app, getPackageName());

		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Keeps Wi-Fi awake while streaming; the lock is acquired in onBind and released in
		// onUnbind.
		wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "RadioServicelock");

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


		// On Android O and later a notification needs an existing channel, so the channel is
		// created here, before onBind first builds a notification with channelId.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			channelId = "NotificationChannel-" + getApplicationContext().getPackageName();
			channelName = "Notifications " + getString(R.string.app_name);

			final NotificationChannel chan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
			chan.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			notificationManager.createNotificationChannel(chan);
		}


		//region player setup

		// install the shared cookie manager as default handler
		if (CookieHandler.getDefault() != cookieManager) {
			CookieHandler.setDefault(cookieManager);
        }

		final AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
				new AdaptiveTrackSelection.Factory();
		// preparePlayer passes this selector to every new player, so it must exist before the
		// first play or setStation.
		trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

		//endregion


		mediaSession = new MediaSessionCompat(this, "RadioService");
		// publish the session token
		setSessionToken(mediaSession.getSessionToken());

		// handles media buttons and transport controls
		mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

		final Context context = getApplicationContext();
		final Intent intent = new Intent(context, RadioActivity.class);
		// With a fixed request code and FLAG_UPDATE_CURRENT, creating the service again reuses and
		// refreshes the same pending intent.
		final PendingIntent pi = PendingIntent.getActivity(context, 99 , intent, PendingIntent.FLAG_UPDATE_CURRENT);

		mediaSession.setSessionActivity(pi);


		try {
			// Runs after setSessionToken, so the token just published is the one cached in
			// sessionToken.
			updateMediaSessionToken();
		} catch (final RemoteException e) {
			throw new IllegalStateException("Could not create a MediaNotificationManager", e);
		}


		final Intent openUi = new Intent(this, RadioActivity.class);
		// CLEAR_TOP with SINGLE_TOP brings an existing RadioActivity to the front instead of
		// stacking a new one.
		openUi.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		contentIntent = PendingIntent.getActivity(this, 0, openUi, 0);
	}

	
	@Override
	public void onDestroy() {
		Log.i("== RadioService ->", "=== onDestroy() => " + toString());
		
		// Releasing the player first silences playback before focus is given back and the session
		// is released.
		releasePlayer();
		
		abandonAudioFocus();

        notificationManager.cancel(notificationId);
        mediaSession.release();

        super.onDestroy();
	}

	//endregion

}
