/*
 * Base for background tasks. Subclasses implement run, which doInBackground calls inside a catch:
 * any exception is printed and gives a null result. onPreExecute checks the network first. If it
 * is down, it shows a connection error, cancels the task and calls onPostExecute(null) itself, so
 * subclasses still get their completion hook, with no data.
 */
package com.welsavo.online.mobile.android.task;

import android.content.Context;
import android.os.AsyncTask;

import com.welsavo.online.mobile.android.util.MediaUtils;

public abstract class BaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    protected final Context appContext;
    protected String title;
    protected String subtitle;

    protected BaseTask(Context appContext, String title, String subtitle) {
        this.appContext = appContext;
        this.title = title;
        this.subtitle = subtitle;
    }

    protected abstract Result run(Params... args);

    @Override
    protected Result doInBackground(Params... args) {
        try {
            return this.run(args);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Result result) {
    }

    @Override
    protected void onPreExecute() {
        if (!MediaUtils.isNetworkAvailable(appContext)) {
            MediaUtils.showConnectionError(appContext);
            super.cancel(false);
            onPostExecute(null);
        }
    }
}
