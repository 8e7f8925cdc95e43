// Stand-in for androidx.recyclerview.widget.LinearLayoutManager. The orientation is not kept:
// the RecyclerView stand-in is a ListView, so only vertical lists are drawn.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int VERTICAL = 1;

    public LinearLayoutManager(Context context) {
    }

    public void setOrientation(int orientation) {
    }
}
