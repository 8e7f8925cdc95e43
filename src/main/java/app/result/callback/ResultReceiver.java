/*
 * Delivers a result code and a Bundle to a receiver that may live in another process. A receiver
 * built with the public constructor handles send itself, posting to its Handler when one exists.
 * Writing it to a Parcel exposes a LocalCallback binder. The copy read from that Parcel forwards
 * send through the binder to the original object's onReceiveResult.
 */
package app.result.callback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import androidx.annotation.RestrictTo;

@RestrictTo({RestrictTo.Scope.LIBRARY_GROUP})
public class ResultReceiver implements Parcelable
{
    public static final Creator<ResultReceiver> CREATOR = new ResultReceiverCreator();
    final Handler handler; //handler
    final boolean local;  //本地创建时为true，从Parcel创建时为false
    ResultCallback callback; //跨进程回调，从Parcel创建或写入Parcel时赋值
    /**
     * Create a new ResultReceive to receive results.  Your
     * {@link #onReceiveResult} method will be called from the thread running
     * <var>handler</var> if given, or from an arbitrary thread if null.
     */
    public ResultReceiver(Handler handler)
    {
        local = true;
        this.handler = handler;
    }

    /**
     * Deliver a result to this receiver.  Will call onReceiveResult()
     * on the target thread if specified.
     */
    public void send(int resultCode, Bundle resultData)
    {
        if (local)
        {
            if (handler != null)
            {
                handler.post(new DeliverResultRunnable(resultCode, resultData));
            }else
            {
                onReceiveResult(resultCode, resultData);
            }
            return;
        }
        // 在其它进程实例化的ResultReceive都走的这条路；
        if (callback != null)
        {
            try
            {
                // A RemoteException, for example after the receiving process dies, is swallowed,
                // so the result is dropped without notice.
                callback.onReceiveResult(resultCode, resultData);
            } catch (RemoteException e)
            {
            }
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flagValue)
    {
        synchronized (this)
        {
            // Created only once, under the lock, so every parceling of this receiver hands out the
            // same binder.
            if (callback == null)
            {
                callback = new LocalCallback();
            }
            parcel.writeStrongBinder(callback.asBinder());
        }
    }

    ResultReceiver(Parcel parcel)
    {
        local = false;
        handler = null;
        // asInterface returns the stub itself when the binder is in this process, and a proxy
        // otherwise.
        callback = ResultCallback.ResultCallbackStub.asInterface(parcel.readStrongBinder());
    }

    // Does nothing by default; subclasses override it to handle results.
    protected void onReceiveResult(int resultCode, Bundle resultData)
    {
    }

    /**
     * 本地Binder回调，把收到的结果转交给onReceiveResult
     */
    class LocalCallback extends ResultCallback.ResultCallbackStub
    {
        LocalCallback()
        {
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData)
        {
            if (handler != null)
            {
                // Uses the outer receiver's Handler, so remote results reach the same thread as
                // local sends.
                handler.post(new DeliverResultRunnable(resultCode, resultData));
            } else
            {
                ResultReceiver.this.onReceiveResult(resultCode, resultData);
            }
        }
    }

    class DeliverResultRunnable implements Runnable
    {
        final int resultCode;
        final Bundle resultData;

        DeliverResultRunnable(int resultCode, Bundle resultData)
        {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void run()
        {
            // Runs the outer ResultReceiver's onReceiveResult on the Handler's thread.
            onReceiveResult(resultCode, resultData);
        }
    }
}
