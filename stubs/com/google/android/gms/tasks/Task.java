// Stand-in for com.google.android.gms.tasks.Task: the result of an asynchronous operation.
package com.google.android.gms.tasks;

/**
 * This Task lacks isSuccessful, isComplete and continueWith, which the real Task has.
 */
public abstract class Task<TResult> {

    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    public abstract TResult getResult();

    public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X;
}
