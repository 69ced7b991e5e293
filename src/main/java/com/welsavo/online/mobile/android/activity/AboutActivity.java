/*
 * Shows the about screen inside the drawer layout that DrawerActivity builds from getLayoutId and
 * getTitleResId. Tapping the contact text sends a feedback email, tapping the rating text opens
 * the app page, and the share action in the menu gets a default share intent.
 */
package com.welsavo.online.mobile.android.activity;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.welsavo.online.R;
import com.welsavo.online.mobile.android.util.MediaUtils;

public class AboutActivity extends DrawerActivity {

    private void rateApp(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        MediaUtils.openAppPage(this);
    }

    private void contactUs(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        MediaUtils.sendFeedbackEmail(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected int getTitleResId() {
        return R.string.app_menu_about_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each view is looked up with a null check, so a layout without the contact or rating text
        // still opens, just without that click action.
        TextView contactView = (TextView) findViewById(R.id.appContact);
        if (contactView != null) {
            contactView.setOnClickListener(this::contactUs);
        }

        TextView ratingView = (TextView) findViewById(R.id.appRating);
        if (ratingView != null) {
            ratingView.setOnClickListener(this::rateApp);
        }
    }

    /**
     * Returning true shows the inflated menu; the share item's action provider gets its intent
     * each time the menu is created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.about, menu);

        ((ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.action_share)))
                .setShareIntent(MediaUtils.createDefaultShareIntent(this));

        return true;
    }
}
