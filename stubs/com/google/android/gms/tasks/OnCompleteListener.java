// Stand-in for com.google.android.gms.tasks.OnCompleteListener: called when a task finishes either way.
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public interface OnCompleteListener<TResult> {
    void onComplete(@NonNull Task<TResult> task);
}
