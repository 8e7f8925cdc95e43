// Stand-in for com.google.android.gms.tasks.OnSuccessListener: called when a task succeeds.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
