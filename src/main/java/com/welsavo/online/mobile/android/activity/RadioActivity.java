/*
 * Runs the main radio screen: it lists stations, drives playback through a bound RadioService, and
 * records the playing station through a second, bound RecordService. Stations are read from
 * RadioDao into the application object on create and refreshed by RadioListTask, which calls back
 * into onLoadStarted and onRadiosLoaded. Each way of picking a station goes through playRadio,
 * which may show an interstitial ad first and then plays via playCurrentRadio once the ad closes.
 * The services report back through PlaybackListener and RecordingListener callbacks, which update
 * the buttons, the state texts and the list selection. Station order is written back to the
 * database whenever the activity stops.
 */
package com.welsavo.online.mobile.android.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.NinePatchDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import com.google.android.gms.ads.AdListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Filter;
import android.widget.TextView;
import android.widget.Toast;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.android.exoplayer2.Player;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.welsavo.online.R;
import com.welsavo.online.mobile.android.MainApplication;
import com.welsavo.online.mobile.android.adapter.RadioRecyclerAdapter;
import com.welsavo.online.mobile.android.database.Preferences;
import com.welsavo.online.mobile.android.database.RadioDao;
import com.welsavo.online.mobile.android.decoration.ListDividerDecoration;
import com.welsavo.online.mobile.android.model.Programme;
import com.welsavo.online.mobile.android.model.Station;
import com.welsavo.online.mobile.android.receiver.AudioNoisyReceiver;
import com.welsavo.online.mobile.android.scroll.PauseOnScrollListener;
import com.welsavo.online.mobile.android.service.RadioService;
import com.welsavo.online.mobile.android.service.RecordService;
import com.welsavo.online.mobile.android.task.RadioListTask;
import com.welsavo.online.mobile.android.util.MediaUtils;
import com.welsavo.online.mobile.android.util.Navigator;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own listener for swipe refresh, row clicks, station loading, playback state and
 * recording events, so every callback below reads and writes the same fields.
 */
public class RadioActivity extends DrawerActivity
        implements SwipeRefreshLayout.OnRefreshListener, RadioRecyclerAdapter.OnItemClickListener, RadioListTask.Callback<List<Station>>, RadioService.PlaybackListener, RecordService.RecordingListener {

    private MainApplication app;

    /**
     * Created in bindRadioService and unbound in onDestroy only while radioBound is true, so
     * unbinding happens at most once.
     */
    private ServiceConnection radioServiceConnection;
    /**
     * Null until onServiceConnected runs, so the button handlers and playCurrentRadio rely on the
     * bind having completed before they are used.
     */
    private RadioService radioService;
    private boolean radioBound;
    private SwipeRefreshLayout swipeRefresh;
    private Handler handler = new Handler();
    private AudioNoisyReceiver noisyReceiver;

    private InterstitialAd interstitialAd;

    private FirebaseRemoteConfig remoteConfig;
    /**
     * Counts calls to playRadio and is compared with the remote interstitial interval to decide
     * when an ad is shown.
     */
    private int playCount;

    /**
     * Epoch milliseconds at which the current recording began, taken from the Programme in
     * onRecordingCreated and read by recordTimerTask each second.
     */
    private long recordStartTime;

    private TextView radioStateText;
    private TextView recordStateText;

    private Button playButton;
    private Button stopButton;
    private Button nextButton;
    private Button previousButton;
    private Button recordButton;

    private MenuItem searchMenuItem;
    private SearchView searchView;

    private RecyclerView radiosList;
    private RecyclerViewDragDropManager dragDropManager;
    private RadioRecyclerAdapter radiosAdapter;

    /**
     * The station last chosen here or reported by the service; it is reselected whenever the list
     * is rebuilt, and the transport buttons do nothing while it is null.
     */
    private Station currentRadio;

    /**
     * While true, a row click neither stops a recording nor starts playback.
     */
    private boolean suppressAutoPlay;

    private ServiceConnection recordServiceConnection;
    private RecordService recordService;
    /**
     * Set before the RecordService bind is requested and cleared by stopRecording, so it can be
     * false while the bind is still in flight.
     */
    private boolean recording;
    /**
     * True only between onServiceConnected and the unbind in stopRecording, so unbindService is
     * never called twice for one bind.
     */
    private boolean recordBound;

    @Override
    public void onRefresh() {
        // Reloads starting from the stations the application already holds; the task reports back
        // through onLoadStarted and onRadiosLoaded.
        new RadioListTask(this, this).execute(app.getRadios());
    }

    @Override
    public void onLoadStarted() {
        swipeRefresh.setRefreshing(true);
        Toast.makeText(this, getString(R.string.app_radios_update_title), Toast.LENGTH_SHORT).show();
        // Moves the stored last update time back by 60 * 60 * 1000 = 3,600,000 ms, one hour,
        // before the load continues.
        Preferences.setLastUpdateDate(this, Preferences.getLastUpdateDate(this) - 60 * 60 * 1000L);
    }

    /**
     * Replaces the app-wide list with every loaded station, but the adapter shows only favourites
     * when that filter is on, and reselects the playing station. An empty result clears the list.
     * A null result (no network) keeps the list and only stops the spinner.
     */
    @Override
    public void onRadiosLoaded(List<Station> loadedRadios) {
        if (loadedRadios == null) {
            swipeRefresh.setRefreshing(false);
            return;
        }
        Toast.makeText(this, getString(R.string.app_radios_update_done_ok, loadedRadios.size()), Toast.LENGTH_SHORT).show();
        app.setRadios(loadedRadios);
        boolean onlyFavorite = Preferences.getDisplayOnlyFavorite(this);
        List<Station> radios = onlyFavorite ? app.getFavoriteRadios() : loadedRadios;
        // The adapter is emptied and refilled rather than replaced, so the wrapped drag-and-drop
        // adapter set on the list stays attached.
        radiosAdapter.clear();
        for (Station radio : radios) {
            radiosAdapter.addItem(radio);
        }
        radiosAdapter.notifyDataSetChanged();
        if (currentRadio != null) {
            radiosAdapter.selectItem(currentRadio);
        }
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onItemClick(final Station radio) {
        // A click during a recording ends that recording first, because a new station replaces
        // what is being recorded.
        if (!suppressAutoPlay) {
            if (recording) {
                stopRecording();
            }
            playRadio(radio);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_radio;
    }

    @Override
    protected int getTitleResId() {
        return R.string.app_name;
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be read before initViews, which stores the database stations on this application
        // object.
        app = (MainApplication) getApplication();

        // Remote config and the interstitial are set up before any station can be played, because
        // playRadio reads both.
        initRemoteConfig();
        initInterstitialAd();

        initViews();
        // Binding is asynchronous; radioService stays null until the connection callback runs.
        bindRadioService();

        // Only the connection object is built here; RecordService is bound later, by
        // startRecording.
        initRecordServiceConnection();

        noisyReceiver = new AudioNoisyReceiver();
        IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // Registered once per create and unregistered in onDestroy, so the two calls stay paired.
        registerReceiver(noisyReceiver, noisyFilter);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);

        final boolean onlyFavorite = Preferences.getDisplayOnlyFavorite(this);
        final MenuItem favoriteMenuItem = menu.findItem(R.id.favorite);
        // The checkbox is restored from the saved preference, so it matches the list that
        // initViews already built.
        favoriteMenuItem.setChecked(onlyFavorite);

        searchMenuItem = menu.findItem(R.id.action_search);
        MenuItemCompat
                .setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem menuItem) {
                        // Disable ad
                        adView.setVisibility(View.GONE);
                        // Long-press dragging is turned off while the search field is open and
                        // turned back on when it closes, so a long press on a filtered row starts
                        // no drag.
                        dragDropManager.setInitiateOnLongPress(false);
                        // Return true to expand action view.
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                        // Enable ad
                        adView.setVisibility(View.VISIBLE);
                        dragDropManager.setInitiateOnLongPress(true);
                        // Return true to collapse action view.
                        return true;
                    }

                });

        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String query) {
                Filter filter = radiosAdapter.getFilter();
                // Android filtering runs asynchronously, so the list updates after this returns;
                // returning false leaves the SearchView's default handling in place.
                filter.filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

        return true;
    }

    @Override
    public void onDestroy() {
        // A recording still running is stopped, so its record is saved and its service unbound.
        stopRecording();
        // Only a completed bind is released; if the bind never connected, radioBound is still
        // false and no unbind happens.
        if (radioBound) {
            unbindService(radioServiceConnection);
            radioBound = false;
        }
        unregisterReceiver(noisyReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int viewId = item.getItemId();

        // isChecked still holds the old state here, so each tap flips it: checked becomes all
        // stations, unchecked becomes favourites only, and the choice is saved before the adapter
        // is refilled.
        if (viewId == R.id.favorite) {
            boolean onlyFavorite;
            List<Station> radios;
            if (item.isChecked()) {
                onlyFavorite = false;
                item.setChecked(false);
                radios = app.getRadios();
            } else {
                onlyFavorite = true;
                item.setChecked(true);
                radios = app.getFavoriteRadios();
            }
            Preferences.setDisplayOnlyFavorite(this, onlyFavorite);
            radiosAdapter.clear();
            for (Station radio : radios) {
                radiosAdapter.addItem(radio);
            }
            radiosAdapter.notifyDataSetChanged();
            if (currentRadio != null) {
                radiosAdapter.selectItem(currentRadio);
            }
            return true;
        }

        if (viewId == R.id.refresh) {
            onRefresh();
            return true;
        }

        if (viewId == R.id.about) {
            Navigator.startActivityClearTop(this, AboutActivity.class);
            return true;
        }

        if (viewId == R.id.share) {
            MediaUtils.shareApp(this);
            return true;
        }

        if (viewId == R.id.exit) {
            showExitDialog();
            return false;
        }

        // Ids not handled here, such as the drawer toggle, go to DrawerActivity.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Persists on every stop, so reordering done by drag and drop survives the process being
        // killed.
        syncRadiosInBackground();
    }

    private void syncRadiosInBackground() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Runs on an AsyncTask worker thread, keeping database writes off the main thread;
                // it saves the whole app-wide list, favourites included.
                RadioDao.instance.upsertRadios(RadioActivity.this, app.getRadios());
                return null;
            }
        }.execute();
    }

    private void initRemoteConfig() {
        // Until a fetch is activated, getLong returns the values from the XML defaults, so
        // playRadio always has an interval to read.
        remoteConfig = FirebaseRemoteConfig.getInstance();

        // set config defaults from res/xml
        remoteConfig.setDefaults(R.xml.remote_config_defaults);

        // fetch the configuration with a cache expiration of 12 hours
        remoteConfig
                .fetch(TimeUnit.HOURS.toSeconds(12))
                .addOnCompleteListener(result -> {
                    if (result.isSuccessful()) {
                        Log.d("== RadioActivity ->", "Remote Config Fetch Succeeded");
                        // Fetched values take effect only after activation, so a failed fetch
                        // keeps whatever was active before.
                        remoteConfig.activateFetched();
                    } else {
                        Log.d("== RadioActivity ->", "Remote Config Fetch failed");
                    }
                });
    }

    private void initInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.app_ad_unit_id_interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i("== RadioActivity ->", "=== onAdLoaded()");
            }

            @Override
            public void onAdClosed() {
                Log.i("== RadioActivity ->", "=== onAdClosed()");
                // Load the next interstitial.
                loadInterstitialAd();
                // playRadio skips playback when it shows an ad, so the chosen station starts here
                // once the user dismisses it.
                playCurrentRadio();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("== RadioActivity ->", "=== onAdFailedToLoad()");
                // Load the next interstitial.
                loadInterstitialAd();
            }
        });
        // The first ad is requested at startup, so one may be loaded by the time playRadio checks
        // isLoaded.
        loadInterstitialAd();
    }

    private void loadInterstitialAd() {
        AdRequest adRequest = MediaUtils.createAdRequest();
        interstitialAd.loadAd(adRequest);
    }

    private void initViews() {
        radioStateText = (TextView) findViewById(R.id.radio_state);
        recordStateText = (TextView) findViewById(R.id.record_state);

        playButton = (Button) findViewById(R.id.playBtn);
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Every transport button gives haptic feedback before checking whether a station
                // is selected.
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                if (currentRadio != null) {
                    if (recording) {
                        stopRecording();
                    }
                    // The play button toggles: it pauses when playing and resumes otherwise, on
                    // the station already set in the service.
                    if (radioService.isPlaying()) {
                        radioService.pause();
                    } else {
                        radioService.play();
                    }
                }
            }
        });

        stopButton = (Button) findViewById(R.id.stopBtn);
        stopButton.setOnClickListener(view -> onStopClick(view));

        nextButton = (Button) findViewById(R.id.nextBtn);
        nextButton.setOnClickListener(view -> onNextClick(view));

        previousButton = (Button) findViewById(R.id.previousBtn);
        previousButton.setOnClickListener(view -> onPreviousClick(view));

        recordButton = (Button) findViewById(R.id.recordBtn);
        recordButton.setOnClickListener(view -> onRecordClick(view));

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.radiosListWrapper);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeColors(R.color.colorPrimaryDark, R.color.dark_gray);
        // The second call sets the spinner colours from resources and replaces whatever the first
        // call set.
        swipeRefresh.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.dark_gray);

        radiosList = (RecyclerView) findViewById(R.id.radiosList);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        radiosList.setLayoutManager(layoutManager);

        dragDropManager = new RecyclerViewDragDropManager();
        // Dragging starts only on a long press, never on a plain move, so ordinary scrolling and
        // taps keep working.
        dragDropManager.setInitiateOnMove(false);
        dragDropManager.setInitiateOnLongPress(true);
        final NinePatchDrawable drawable = (NinePatchDrawable) ContextCompat.getDrawable(this,
                R.drawable.material_shadow_z3);
        dragDropManager.setDraggingItemShadowDrawable(drawable);
        dragDropManager.setOnItemDragEventListener(new RecyclerViewDragDropManager.OnItemDragEventListener() {

            @Override
            public void onItemDragStarted(int position) {
                // Vibrate the list when dragging starts
                radiosList.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                // Disable the swipeRefresh layout while dragging
                swipeRefresh.setEnabled(false);
            }

            @Override
            public void onItemDragPositionChanged(int fromPosition, int toPosition) {
            }

            @Override
            public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
                // Vibrate the list when dragging is finished
                radiosList.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                // Enable SwipeRefreshLayout
                int topRowVerticalPosition = layoutManager.findFirstCompletelyVisibleItemPosition();

                // Refresh is re-enabled only when the top row is fully visible or no row is,
                // meaning index 0 or -1, no drag is running and the search field is hidden.
                boolean enable = topRowVerticalPosition <= 0 &&
                        !dragDropManager.isDragging() &&
                        (searchView == null || !searchView.isShown());
                swipeRefresh.setEnabled(enable);
                // Refresh updated radios ordering
                List<Station> stations = radiosAdapter.getItems();
                // Each station's position becomes its index in the adapter's current list, so
                // after dragging row 3 to row 0 the four rows get 0, 1, 2 and 3 in their new
                // order; onStop then saves the app-wide list.
                for (int i = 0, size = stations.size(); i < size; i++) {
                    stations.get(i).setPosition(i);
                }
            }

            @Override
            public void onItemDragMoveDistanceUpdated(int fromPosition, int toPosition) {
            }
        });

        // Runs on the main thread during onCreate, so the database read happens before the first
        // frame is drawn.
        List<Station> loadedRadios = RadioDao.instance.getAllRadios(this);
        app.setRadios(loadedRadios);
        boolean onlyFavorite = Preferences.getDisplayOnlyFavorite(this);
        // The adapter starts with favourites alone when the saved filter is on, matching the menu
        // checkbox restored later.
        List<Station> radios = onlyFavorite ? app.getFavoriteRadios() : loadedRadios;
        radiosAdapter = new RadioRecyclerAdapter(this,
                radios, this);

        // The adapter must be wrapped by the drag manager before being set, and the manager
        // attached to the list afterwards, for dragging to work.
        RecyclerView.Adapter wrappedAdapter = dragDropManager
                .createWrappedAdapter(radiosAdapter);
        radiosList.setAdapter(wrappedAdapter);

        dragDropManager.attachRecyclerView(radiosList);

        RecyclerView.OnScrollListener parentScrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int topRowVerticalPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                // The same rule as at the end of a drag, applied on every scroll so refresh is
                // only offered at the top of the list.
                boolean enable = topRowVerticalPosition <= 0 &&
                        !dragDropManager.isDragging() &&
                        (searchView == null || !searchView.isShown());
                swipeRefresh.setEnabled(enable);
                super.onScrolled(recyclerView, dx, dy);
            }
        };

        // Image loading pauses while the list is flung but not during touch scrolling, and every
        // scroll event is passed on to the listener above.
        radiosList.addOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false, parentScrollListener));
        radiosList.addItemDecoration(new ListDividerDecoration(this, LinearLayoutManager.VERTICAL));
    }

    private void onRecordClick(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        // All of the permission and toggle logic is in checkPermissionAndRecord, so a grant can
        // re-run the same path.
        checkPermissionAndRecord();
    }

    private void onPreviousClick(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        if (currentRadio != null) {
            if (recording) {
                stopRecording();
            }
            boolean onlyFavorite = Preferences.getDisplayOnlyFavorite(this);
            // The application picks the neighbour of the current station within either the full or
            // the favourite list; on null, playback stays as it is.
            Station radio = app.previousRadio(currentRadio, onlyFavorite);
            if (radio != null) {
                playRadio(radio);
            }
        }
    }

    private void onNextClick(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        if (currentRadio != null) {
            if (recording) {
                stopRecording();
            }
            boolean onlyFavorite = Preferences.getDisplayOnlyFavorite(this);
            Station radio = app.nextRadio(currentRadio, onlyFavorite);
            if (radio != null) {
                playRadio(radio);
            }
        }
    }

    private void onStopClick(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        if (currentRadio != null) {
            if (recording) {
                stopRecording();
            }
            // Stop keeps currentRadio, so play can start the same station again.
            radioService.stop();
        }
    }

    private void playRadio(Station radio) {
        // currentRadio is updated even when an ad is shown first, so onAdClosed plays the chosen
        // station.
        currentRadio = radio;
        long interstitialInterval = remoteConfig.getLong("nbr_played_radios_interstitial");
        // playCount is read before it is incremented. With an interval of 3, the second play sees
        // 1 % 3 == 1 and shows a loaded ad, as do the fifth and eighth; the first sees 0 and plays
        // at once. An ad that is not loaded yet never blocks playback.
        if ((playCount++) % interstitialInterval == 1 && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            playCurrentRadio();
        }
    }

    private void bindRadioService() {
        radioServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                radioService = ((RadioService.LocalBinder) service).getService();
                radioBound = true;

                // The listener is set as soon as the service connects, so state changes reach this
                // activity from then on.
                radioService.setListener(RadioActivity.this);

                // A launch intent with start set plays a station by number straight away,
                // bypassing playRadio and its ad counter.
                Boolean start = getIntent().getExtras() != null
                        && getIntent().getExtras().getBoolean("start");
                if (start) {
                    Serializable ser = getIntent().getExtras().getSerializable("radioNumber");
                    if (ser != null) {
                        int radioNumber = (Integer) ser;
                        // The alarm's volume is a percentage of the music stream's maximum.
                        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        // Integer arithmetic: a volume of 50 with a maximum of 15 gives 50 * 15 /
                        // 100 = 7; a missing extra defaults to 100, the full maximum.
                        audio.setStreamVolume(AudioManager.STREAM_MUSIC, getIntent().getIntExtra("volume", 100)
                                * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100, 0);
                        currentRadio = app.getRadio(radioNumber);
                        playCurrentRadio();
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                radioBound = false;
            }
        };

        Intent intent = new Intent(RadioActivity.this, RadioService.class);
        bindService(intent, radioServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void initRecordServiceConnection() {
        recordServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                recordService = ((RecordService.LocalBinder) service).getService();
                recordBound = true;
                recordService.setListener(RadioActivity.this);
                // Recording starts as soon as the bind completes. startRecording sets the
                // recording flag before the bind, so stopRecording can clear it while the bind is
                // still pending, and the binding is then released here.
                if (recording) {
                    recordService.startRecording();
                } else {
                    // If the flag was cleared during the bind, this unbinds at once and nothing is
                    // recorded.
                    stopRecording();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                recordBound = false;
            }
        };
    }

    private void playCurrentRadio() {
        // Requires radioService to be bound and currentRadio set; callers reach here only after
        // the bind or after a user choice.
        radioService.setStation(currentRadio);
        radioService.play();
    }

    private void startRecording() {
        // Recording is allowed only while the radio plays; otherwise a toast explains why nothing
        // happened.
        if (radioService.isPlaying()) {
            recording = true;
            Intent intent = new Intent(this, RecordService.class);
            // The service receives the station through the bind intent, so it records the station
            // playing right now.
            intent.putExtra("radio", currentRadio);
            bindService(intent, recordServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            Toast.makeText(
                    RadioActivity.this,
                    getString(R.string.media_player_state_record_no_radio_playing),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void stopRecording() {
        // Clearing the flag first also cancels a bind that is still pending, as handled in
        // onServiceConnected; with nothing bound, only the flag changes.
        recording = false;
        if (recordBound) {
            unbindService(recordServiceConnection);
            recordBound = false;
        }
    }

    private void showExitDialog() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this);
        alertDialogBuilder.setTitle(getString(R.string.app_name));
        alertDialogBuilder
                .setMessage(getString(R.string.app_exit_confirmation_message))
                .setNegativeButton(getString(R.string.action_cancel_label), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Just close the dialog
                        dialog.dismiss();
                    }
                })
                .setNeutralButton(getString(R.string.action_minimize_label),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Toast.makeText(RadioActivity.this,
                                        getString(R.string.app_minimize_message), Toast.LENGTH_SHORT)
                                        .show();
                                dialog.dismiss();
                                // Minimise sends the whole task to the background without
                                // finishing, so playback in the service can continue.
                                moveTaskToBack(false);
                            }
                        }).setPositiveButton(getString(R.string.action_exit_label),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Stop the service and close the app
                                dialog.dismiss();
                                Toast.makeText(getApplicationContext(),
                                        getString(R.string.app_exit_done_message),
                                        Toast.LENGTH_SHORT).show();

                                Intent intent = new Intent(RadioActivity.this, RadioService.class);
                                intent.setAction("action_close");
                                // The close action is delivered to the service as a start command
                                // before this activity finishes, then the home screen is shown.
                                startService(intent);
                                finish();
                                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                                homeIntent.addCategory(Intent.CATEGORY_HOME);
                                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(homeIntent);
                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Request code shared by both permission requests and checked in onRequestPermissionsResult to
     * pick out their result.
     */
    private static final int REQUEST_WRITE_STORAGE = 123;

    private void checkPermissionAndRecord() {
        // Check if the WRITE_EXTERNAL_STORAGE permission has been granted
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {

            Log.e("== RadioActivity ->", "WRITE_EXTERNAL_STORAGE permission is available. Starting recording.");

            // Once permission is held, the record button toggles: it stops a running recording or
            // starts one, and does nothing when no station is selected.
            if (currentRadio != null) {
                if (recording) {
                    stopRecording();
                } else {
                    startRecording();
                }
            }
        } else {
            // Permission is missing and must be requested.
            requestStoragePermission();
        }
    }

    /**
     * Show a snackbar asking the user to grant the WRITE_EXTERNAL_STORAGE permission,
     * or request the permission directly, depending on whether a rationale should be
     * shown.
     */
    private void requestStoragePermission() {
        // The system reports true when the user has denied the permission before without blocking
        // further prompts, so the explanation is shown first.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            Snackbar.make(swipeRefresh, "WRITE_EXTERNAL_STORAGE access is required to start recording.",
                    Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(RadioActivity.this, new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    REQUEST_WRITE_STORAGE);
                        }
                    }).show();
        } else {
            Log.e("== RadioActivity ->", "Permission is not available. Requesting WRITE_EXTERNAL_STORAGE permission.");
            // Request the permission. The result will be received in onRequestPermissionsResult().
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_STORAGE);
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Results for other request codes are left alone.
        if (requestCode != REQUEST_WRITE_STORAGE) {
            return;
        }
        // An empty result array means the request was cancelled and is treated as a denial. A
        // grant goes the same way as a press with the permission already held.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission has been granted, start recording
            Log.e("== RadioActivity ->", "WRITE_EXTERNAL_STORAGE permission request was granted.");
            // Going back through the check re-reads the permission and then toggles recording, as
            // a normal button press would.
            checkPermissionAndRecord();
        } else {
            // Permission request was denied.
            Log.e("== RadioActivity ->", "WRITE_EXTERNAL_STORAGE permission request was denied.");
        }
    }

    private final Runnable recordTimerTask = new Runnable() {

        @Override
        public void run() {
            // With a start time 65,000 ms earlier, formatDuration receives 65,000; the task posts
            // itself again every second until onRecordingStopping or onRecordingAborted removes
            // it.
            long elapsed = System.currentTimeMillis() - recordStartTime;
            recordStateText.setText(getString(R.string.media_player_state_record_starting)
                    + MediaUtils.formatDuration(elapsed));
            handler.postDelayed(this, 1000);
        }
    };

    private final Runnable hideRecordStateTask = new Runnable() {

        @Override
        public void run() {
            // Clears and hides the record label; posted two seconds after a recording finishes or
            // is aborted.
            recordStateText.setText("");
            recordStateText.setVisibility(View.GONE);
        }
    };

    @Override
    public void onStationChanged(Station radio) {
        this.currentRadio = radio;
        // Changes made inside the service, such as next or previous from a notification, are
        // reflected by selecting and scrolling to that row.
        radiosAdapter.selectItem(currentRadio);
        int scrollPosition = radiosAdapter.getSelectedPosition();
        radiosList.scrollToPosition(scrollPosition);
    }

    @Override
    public void onPlaybackStateChanged(final Station radio, boolean isPlaying, int playbackState) {
        updatePlayState(radio, isPlaying, playbackState);
    }

    private void updatePlayState(Station radio, boolean isPlaying, int playbackState) {
        // Idle, buffering and ended set a fixed icon. For ready the icon follows isPlaying. Any other
        // code leaves the icon unchanged, but the text is still updated.
        switch (playbackState) {
            case Player.STATE_IDLE:
                playButton.setBackgroundResource(R.drawable.btn_play);
                break;
            case Player.STATE_BUFFERING:
                playButton.setBackgroundResource(R.drawable.btn_pause);
                break;
            case Player.STATE_READY:
                if (!isPlaying) {
                    playButton.setBackgroundResource(R.drawable.btn_play);
                } else {
                    playButton.setBackgroundResource(R.drawable.btn_pause);
                }
                break;
            case Player.STATE_ENDED:
                playButton.setBackgroundResource(R.drawable.btn_play);
                break;
        }
        String stateString = MediaUtils.getPlayerStateText(RadioActivity.this, isPlaying,
                playbackState);
        // The label is the station name, two spaces, then the state text in square brackets.
        radioStateText.setText(radio.getName() + "  [" + stateString + "]");
    }

    @Override
    public void onPlaybackError(Exception e) {
        final String errorString = e.getLocalizedMessage();
        // Errors are only logged, and only when they carry a message; the buttons and labels are
        // left for the state callbacks to update.
        if (errorString != null) {
            Log.e("== RadioActivity ->", "=== onError: " + errorString);
        }
    }

    @Override
    public void onRecordingCreated(Programme programme) {
        recordStateText.setVisibility(View.VISIBLE);
        recordButton.setPressed(true);
        // The timer uses the start time from the service's Programme, not the moment this callback
        // arrived, and is posted at once so the first tick shows the elapsed time right away.
        recordStartTime = programme.getStartTime().getTime();
        handler.post(recordTimerTask);
    }

    @Override
    public void onRecordingStopping(Programme programme) {
        recordStateText.setText(getString(R.string.media_player_state_record_saving));
        // Stopping the timer keeps the saving message from being overwritten by the next tick.
        handler.removeCallbacks(recordTimerTask);
    }

    @Override
    public void onRecordingFinished(Programme programme) {
        recordButton.setPressed(false);
        recordStateText.setText(getString(R.string.media_player_state_record_finished));
        // The finished message stays for 2,000 ms before hideRecordStateTask clears it.
        handler.postDelayed(hideRecordStateTask, 2000);
    }

    @Override
    public void onRecordingAborted(Programme programme) {
        // An abort clears the recording flag and releases the RecordService binding, so the next
        // press starts a fresh recording.
        stopRecording();
        recordStateText.setVisibility(View.VISIBLE);
        recordButton.setPressed(false);
        recordStateText.setText(getString(R.string.media_player_state_record_error));
        handler.removeCallbacks(recordTimerTask);
        handler.postDelayed(hideRecordStateTask, 2000);
    }

}
