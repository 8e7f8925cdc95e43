/*
 * Defines a one-method Binder interface, laid out by hand as AIDL would, that carries a result
 * code and an optional Bundle between processes. In ResultCallbackStub, asInterface returns the
 * local object when the binder is in the same process and wraps it in ResultCallbackProxy
 * otherwise. The proxy writes the descriptor, code and bundle into a Parcel. The stub's onTransact
 * reads them back in the same order and calls onReceiveResult.
 */
package app.result.callback;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ResultCallback extends IInterface
{
    abstract void onReceiveResult(int resultCode, Bundle resultData) throws RemoteException;

    abstract class ResultCallbackStub extends Binder implements ResultCallback
    {
        private static final String DESCRIPTOR = "android.support.v4.os.IResultReceiver";
        static final int TRANSACTION_onReceiveResult = 1;

        private static class ResultCallbackProxy implements ResultCallback
        {
            private IBinder remote;

            ResultCallbackProxy(IBinder binder)
            {
                remote = binder;
            }

            @Override
            public IBinder asBinder()
            {
                return remote;
            }

            @Override
            public void onReceiveResult(int code, Bundle bundleIn) throws RemoteException
            {
                final Parcel data = Parcel.obtain();
                try
                {
                    // onTransact checks this token with enforceInterface, so both sides must use
                    // the same descriptor string.
                    data.writeInterfaceToken("android.support.v4.os.IResultReceiver");
                    data.writeInt(code);
                    if (bundleIn != null)
                    {
                        // A 1 or 0 flag comes before the bundle so the reader knows whether one
                        // follows. onTransact treats any non-zero flag as present.
                        data.writeInt(1);
                        bundleIn.writeToParcel(data, 0);
                    } else
                    {
                        data.writeInt(0);
                    }
                    // The call is one-way and no reply parcel is passed, so
                    // nothing comes back to the caller.
                    remote.transact(TRANSACTION_onReceiveResult, data, null, IBinder.FLAG_ONEWAY);
                } finally
                {
                    // Recycled in finally so the pooled Parcel is returned even when transact
                    // throws.
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor()
            {
                return "android.support.v4.os.IResultReceiver";
            }
        }

        public ResultCallbackStub()
        {
            // Registers this object under the descriptor so queryLocalInterface in asInterface
            // finds it within the same process.
            attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        public static ResultCallback asInterface(IBinder binder)
        {
            if (binder == null)
            {
                return null;
            }
            IInterface iin = binder.queryLocalInterface("android.support.v4.os.IResultReceiver");
            if (iin != null && iin instanceof ResultCallback)
            {
                return (ResultCallback) iin;
            }
            // A binder from another process has no local interface, so calls go through the proxy
            // and are parceled.
            return new ResultCallbackProxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            Bundle bundle = null;
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                    reply.writeString("android.support.v4.os.IResultReceiver");
                    return true;
                case TRANSACTION_onReceiveResult /* 1 */:
                    data.enforceInterface("android.support.v4.os.IResultReceiver");
                    int resultCode = data.readInt();
                    if (data.readInt() != 0)
                    {
                        // Reads in the proxy's write order: token, result code, presence flag,
                        // then the bundle.
                        bundle = (Bundle) Bundle.CREATOR.createFromParcel(data);
                    }
                    onReceiveResult(resultCode, bundle);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }
    }
}
