// Stand-in for androidx.loader.content.Loader: a thin class over android.content.Loader.
package androidx.loader.content;

import android.content.Context;

public class Loader<D> extends android.content.Loader<D> {

    public Loader(Context context) {
        super(context);
    }
}
