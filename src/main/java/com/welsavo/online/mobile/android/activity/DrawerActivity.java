/*
 * Provides the shared frame for the app's screens: a toolbar, a navigation drawer, a content area
 * and a banner ad. Each subclass supplies a layout id and a title id. onCreate builds the common
 * shell first and then inflates the subclass layout into the content frame, so subclasses can look
 * up their own views right after calling super.onCreate. Drawer item taps start the matching
 * screen, and the ad view follows the activity's pause, resume and destroy calls.
 */
package com.welsavo.online.mobile.android.activity;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.welsavo.online.R;
import com.welsavo.online.mobile.android.util.AdLoadListener;
import com.welsavo.online.mobile.android.util.MediaUtils;
import com.welsavo.online.mobile.android.util.Navigator;

public abstract class DrawerActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Protected so subclasses can reach it; it is assigned in onCreate and then used by onPause,
     * onResume and onDestroy.
     */
    protected AdView adView;

    private FrameLayout contentFrame;
    private DrawerLayout drawerLayout;

    /**
     * Layout inflated into the content frame, under the shared toolbar and drawer.
     */
    protected abstract int getLayoutId();

    /**
     * String resource used as the screen title.
     */
    protected abstract int getTitleResId();

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        Log.i("== AbstractActivity ->", "=== onNavigationItemSelected() => " + toString());
        Class<?> activityClass = null;
        int menuId = menuItem.getItemId();
        // Four drawer ids map to screens; any other id leaves activityClass null, so no screen
        // starts but the drawer still closes.
        if (menuId == R.id.drawerRadio) {
            activityClass = RadioActivity.class;
        } else if (menuId == R.id.drawerRecords) {
            activityClass = RecordsActivity.class;
        } else if (menuId == R.id.drawerAlarm) {
            activityClass = AlarmActivity.class;
        } else if (menuId == R.id.drawerTimer) {
            activityClass = SleepTimerActivity.class;
        }
        if (activityClass != null) {
            Navigator.startActivityClearTop(this, activityClass);
        }
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        // Returning true tells the NavigationView to show the tapped item as selected.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("== AbstractActivity ->", "=== onCreate() => " + toString());
        super.onCreate(savedInstanceState);

        // The shared layout with toolbar, drawer and content frame must be set before any of the
        // lookups below.
        setContentView(R.layout.activity);
        setTitle(getTitleResId());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's navigation button with the drawer; syncState draws the
        // icon for the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        if (drawerLayout != null) {
            drawerLayout.setDrawerListener(toggle);
        }
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this);
        }

        contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        // The subclass layout is added as a child of content_frame, so its views become findable
        // through this activity.
        getLayoutInflater().inflate(getLayoutId(), contentFrame);

        adView = (AdView) findViewById(R.id.adView);
        // A new ad is requested each time the screen is created.
        adView.setAdListener(new AdLoadListener());
        AdRequest adRequest = MediaUtils.createAdRequest();
        adView.loadAd(adRequest);
    }

    @Override
    public void onDestroy() {
        Log.i("== AbstractActivity ->", "=== onDestroy() => " + toString());
        adView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.i("== AbstractActivity ->", "=== onPause() => " + toString());
        // The ad pauses before the activity's own pause and, in onResume, resumes only after
        // super.onResume, so ad work runs only while the activity is in the foreground.
        adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.i("== AbstractActivity ->", "=== onResume() => " + toString());
        super.onResume();
        adView.resume();
    }
}
