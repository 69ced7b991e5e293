// Stand-in for the gms Tasks library's Task: only the two members the app calls. The one kind of
// task handed out here (by the stand-in FirebaseRemoteConfig.fetch) is already complete.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    public Task() {
    }

    /** Adds a listener called when the task completes (at once if it already has). */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    public abstract boolean isSuccessful();
}
