package android.support.v4.media;

import android.media.browse.MediaBrowser;
import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

@RequiresApi(23)
class r {
    private r() {
    }

    public static Object a(a_2 callback) {
        return new b_2<>(callback);
    }

    public static void a(Object mediaBrowser, String mediaId, Object itemCallback) {
        ((MediaBrowser) mediaBrowser).getItem(mediaId, (MediaBrowser.ItemCallback) itemCallback);
    }

    static class b_2<T extends a_2> extends MediaBrowser.ItemCallback {
        protected final T a;

        public b_2(T callback) {
            this.a = callback;
        }

        @Override
        public void onError(@NonNull String itemId) {
            this.a.c(itemId);
        }

        @Override
        public void onItemLoaded(MediaBrowser.MediaItem item) {
            if (item == null) {
                this.a.a(null);
                return;
            }
            Parcel parcel = Parcel.obtain();
            item.writeToParcel(parcel, 0);
            this.a.a(parcel);
        }
    }

    interface a_2 {
        void a(Parcel parcel);

        void c(@NonNull String str);
    }
}
