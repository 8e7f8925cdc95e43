// Stand-in for androidx.recyclerview.widget.RecyclerView: a frame holding one ListView that shows a
// RecyclerView.Adapter through a BaseAdapter bridge (vertical lists only).
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the adapter in a ListView; every row draw calls onCreateViewHolder and onBindViewHolder
 * afresh, so, unlike the library, holders are never recycled.
 */
public class RecyclerView extends FrameLayout {

    private final ListView list;

    private Adapter<?> adapter;
    private Bridge<?> bridge;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new ListView(context);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The layout manager is ignored here; the library needs one to lay out any child.
     */
    public void setLayoutManager(LayoutManager layout) {
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        // Nothing to do for a ListView.
    }

    public void scrollToPosition(int position) {
        list.setSelection(position);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null && bridge != null) {
            this.adapter.observers.remove(bridge);
        }
        this.adapter = adapter;
        if (adapter == null) {
            bridge = null;
            list.setAdapter(null);
            return;
        }
        bridge = newBridge(adapter);
        adapter.observers.add(bridge);
        list.setAdapter(bridge);
    }

    private <VH extends ViewHolder> Bridge<VH> newBridge(Adapter<VH> adapter) {
        return new Bridge<>(adapter);
    }

    private class Bridge<VH extends ViewHolder> extends BaseAdapter {

        private final Adapter<VH> adapter;

        Bridge(Adapter<VH> adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getItemCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = adapter.getItemViewType(position);
            VH h = adapter.onCreateViewHolder(list, type);
            h.position = position;
            adapter.onBindViewHolder(h, position);
            return h.itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        private final List<BaseAdapter> observers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * Ignored in this stub; row ids are always the position.
         */
        public void setHasStableIds(boolean hasStableIds) {
        }

        public final void notifyDataSetChanged() {
            for (BaseAdapter observer : new ArrayList<>(observers)) {
                observer.notifyDataSetChanged();
            }
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class LayoutManager {
    }
}
