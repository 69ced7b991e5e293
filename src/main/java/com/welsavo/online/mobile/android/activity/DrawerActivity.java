package com.welsavo.online.mobile.android.activity;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.b_2;
import android.support.v7.app.e;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.c_2;
import com.welsavo.online.R;
import com.welsavo.online.mobile.android.util.AdLoadListener;
import com.welsavo.online.mobile.android.util.MediaUtils;
import com.welsavo.online.mobile.android.util.Navigator;

/**
 * Base activity that sets up the toolbar, the navigation drawer and the banner ad, and inflates
 * the subclass layout into content_frame.
 */
public abstract class DrawerActivity extends e implements NavigationView.a_2 {

    protected AdView adView;

    private FrameLayout contentFrame;
    private DrawerLayout drawerLayout;

    protected abstract int getLayoutId();

    protected abstract int getTitleResId();

    /**
     * Navigation item handler. Each entry opens its activity with clear-top, and the drawer is
     * always closed. Unknown ids only close the drawer.
     */
    @Override
    public boolean a(MenuItem menuItem) {
        Log.i("== AbstractActivity ->", "=== onNavigationItemSelected() => " + toString());
        Class<?> activityClass = null;
        int menuId = menuItem.getItemId();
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
            drawerLayout.f(Gravity.START);
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("== AbstractActivity ->", "=== onCreate() => " + toString());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity);
        // getLayoutId and getTitleResId are called during super.onCreate, so subclasses must not
        // rely on their own fields there.
        setTitle(getTitleResId());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        a(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        b_2 toggle = new b_2(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        if (drawerLayout != null) {
            drawerLayout.setDrawerListener(toggle);
        }
        toggle.a();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this);
        }

        contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        // The subclass layout is inflated here, so subclasses may call findViewById only after
        // super.onCreate returns.
        getLayoutInflater().inflate(getLayoutId(), contentFrame);

        adView = (AdView) findViewById(R.id.adView);
        adView.setAdListener(new AdLoadListener());
        c_2 adRequest = MediaUtils.createAdRequest();
        adView.a(adRequest);
    }

    @Override
    public void onDestroy() {
        Log.i("== AbstractActivity ->", "=== onDestroy() => " + toString());
        adView.c();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.i("== AbstractActivity ->", "=== onPause() => " + toString());
        // The ad view is paused before super.onPause and resumed after super.onResume, following
        // the activity lifecycle.
        adView.b();
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.i("== AbstractActivity ->", "=== onResume() => " + toString());
        super.onResume();
        adView.a();
    }
}
