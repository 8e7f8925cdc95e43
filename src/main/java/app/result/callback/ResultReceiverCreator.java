package app.result.callback;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a ResultReceiver from a Parcel as a copy that forwards results through the binder.
 */
class ResultReceiverCreator implements Parcelable.Creator<ResultReceiver> {
    @Override
    public ResultReceiver createFromParcel(Parcel parcel) {
        return new ResultReceiver(parcel);
    }

    @Override
    public ResultReceiver[] newArray(int size) {
        return new ResultReceiver[size];
    }
}
