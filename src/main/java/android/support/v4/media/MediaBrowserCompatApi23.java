/*
 * Connects the framework MediaBrowser item lookup, available from API 23, to a compat callback.
 * Browser and callbacks are passed as plain Object, so callers never refer to the API 23 types.
 * createItemCallback wraps the compat callback in a proxy, and getItem must receive that proxy
 * because it casts its argument to MediaBrowser.ItemCallback.
 */
package android.support.v4.media;

import android.media.browse.MediaBrowser;
import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

@RequiresApi(23)
class MediaBrowserCompatApi23 {
    private MediaBrowserCompatApi23() {
    }

    public static Object createItemCallback(ItemCallback callback) {
        return new ItemCallbackProxy<>(callback);
    }

    public static void getItem(Object mediaBrowser, String mediaId, Object itemCallback) {
        ((MediaBrowser) mediaBrowser).getItem(mediaId, (MediaBrowser.ItemCallback) itemCallback);
    }

    static class ItemCallbackProxy<T extends ItemCallback> extends MediaBrowser.ItemCallback {
        protected final T itemCallback;

        public ItemCallbackProxy(T callback) {
            this.itemCallback = callback;
        }

        @Override
        public void onError(@NonNull String itemId) {
            this.itemCallback.onError(itemId);
        }

        @Override
        public void onItemLoaded(MediaBrowser.MediaItem item) {
            // A missing item is passed on as a null parcel instead of being written.
            if (item == null) {
                this.itemCallback.onItemLoaded(null);
                return;
            }
            Parcel parcel = Parcel.obtain();
            // The item is written into a newly obtained Parcel that goes to the callback; nothing
            // here recycles that parcel.
            item.writeToParcel(parcel, 0);
            this.itemCallback.onItemLoaded(parcel);
        }
    }

    interface ItemCallback {
        void onItemLoaded(Parcel parcel);

        void onError(@NonNull String itemId);
    }
}
