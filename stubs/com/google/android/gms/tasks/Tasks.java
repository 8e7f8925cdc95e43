// Stand-in for com.google.android.gms.tasks.Tasks: factory for already finished tasks.
package com.google.android.gms.tasks;

public final class Tasks {

    private Tasks() {
    }

    public static <T> Task<T> forResult(T result) {
        return new CompletedTask<T>(result, null);
    }

    public static <T> Task<T> forException(Exception e) {
        return new CompletedTask<T>(null, e);
    }
}
