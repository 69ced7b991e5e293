/*
 * Starts the app's launcher activity inside Robolectric and prints the visible text of each screen
 * it reaches. main runs the single test through JUnit and turns its result into the exit status.
 * start prepares the environment and builds MainActivity from a launcher intent. It then polls the
 * main looper until MainActivity starts another activity or the rounds run out, prints
 * MainActivity, and if an intent was started, builds RadioActivity from it and prints that too.
 * The two print overloads walk the view tree depth first.
 */
package com.welsavo.online.mobile.android;

import static org.apache.commons.io.IOUtils.toByteArray;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welsavo.online.mobile.android.activity.MainActivity;
import com.welsavo.online.mobile.android.activity.RadioActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start command's host: runs the app under Robolectric as Android's launcher would, and prints
 * what the screen shows. Real services are bound through -Drobolectric.bindRealServices=true.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) {
        // Exit status is 0 only when start passes; any exception thrown inside start fails the run
        // and gives 1.
        System.exit(new JUnitCore().run(Launcher.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Storage is marked mounted before the activity is built, so anything checked during setup
        // already sees it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // An installed app has its signing certificate in its package info; Robolectric gives none.
        Application app = RuntimeEnvironment.getApplication();
        // The certificate comes from a classpath resource; if the resource is missing the stream
        // is null and the run fails here.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(toByteArray(Launcher.class.getResourceAsStream("/signing-cert.der")))};
        // The intent a launcher sends: main action, launcher category and an explicit component.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.welsavo.online", MainActivity.class.getName());
        // setup() drives create, start, post-create, resume and visible, so the first screen is
        // laid out before polling begins.
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Intent next = null;
        // At most 200 rounds, 50 ms apart, so at least 10 s of sleeping; the loop stops as soon as
        // MainActivity has started another activity, and getNextStartedActivity consumes that
        // intent.
        for (int i = 0; i < 200 && next == null; i++) {
            // The station list loads on an AsyncTask thread; its result is posted to the main looper.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        print(activity);
        // If nothing was started in time, only the first screen is printed and the run still
        // passes.
        if (next != null) {
            Activity radio = Robolectric.buildActivity(RadioActivity.class, next).setup().get();
            // A fixed 500 ms gives work started by RadioActivity time to post its results before
            // the looper is drained once.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            print(radio);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "  ");
    }

    /**
     * An invisible or gone view hides its whole subtree, because the method returns before
     * visiting children.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // True for a row view of a RecyclerView, so that row's children and everything below
            // them get an extra "| " of indent, which sets each list row apart in the output.
            boolean row = group.getParent() instanceof android.support.v7.widget.RecyclerView;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), row ? indent + "| " : indent);
            }
        }
    }
}
