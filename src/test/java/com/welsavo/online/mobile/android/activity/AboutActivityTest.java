/*
 * Drives AboutActivity's contact and rating views and its toolbar share provider, and checks the
 * intent each one starts. One share target for plain text is registered before the activity is
 * built. The test then fills a submenu from the provider and invokes its first entry.
 */
package com.welsavo.online.mobile.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.SubMenu;

import com.welsavo.online.R;
import com.welsavo.online.mobile.android.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutActivityTest extends AppTestCase {

    @Test
    public void contactRateAndShareStartTheirIntents() {
        ResolveInfo messenger = new ResolveInfo();
        messenger.activityInfo = new ActivityInfo();
        messenger.activityInfo.packageName = "org.example.messenger";
        messenger.activityInfo.name = "org.example.messenger.Share";
        // ShareActionProvider lists the targets resolved for ACTION_SEND with text/plain, so item
        // 0 below is this registered target.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), messenger);
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
        String page = "https://market.android.com/details?id=com.welsavo.online";

        activity.findViewById(R.id.appContact).performClick();
        // getNextStartedActivity removes what it returns, so each check sees only the intent
        // started by the click just before it.
        Intent contact = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, contact.getAction());
        assertEquals("mailto:feedback@mail.example", contact.getDataString());

        activity.findViewById(R.id.appRating).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(page, rate.getDataString());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The provider fills a freshly built submenu instead of a shown popup; invoking its first
        // item starts the share intent aimed at the registered target.
        SubMenu targets = new MenuBuilder(activity).addSubMenu("share");
        ((ShareActionProvider) MenuItemCompat.getActionProvider(toolbar.getMenu().findItem(R.id.action_share)))
                .onPrepareSubMenu(targets);
        ((MenuItemImpl) targets.getItem(0)).invoke();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("org.example.messenger.Share", share.getComponent().getClassName());
        // The shared text is the listening message formatted with the app name and the same store
        // page the rating intent opens.
        assertEquals(app.getString(R.string.app_sharing_listening_message, app.getString(R.string.app_name), page),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
