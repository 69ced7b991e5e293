// Stand-in for the gms Tasks library's OnCompleteListener: called with the completed task.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
