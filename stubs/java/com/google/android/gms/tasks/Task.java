// Stand-in for Google Play services' Task: the result of an asynchronous call. The stand-in
// calls finish at once, so a Task is made complete. The app attaches no listeners to it.
package com.google.android.gms.tasks;

public final class Task<TResult> {

    private final TResult result;

    private Task(TResult result) {
        this.result = result;
    }

    /** Stand-in only: a task that has succeeded with this result. */
    public static <T> Task<T> forResult(T result) {
        return new Task<>(result);
    }

    public boolean isSuccessful() {
        return true;
    }

    public TResult getResult() {
        return result;
    }
}
