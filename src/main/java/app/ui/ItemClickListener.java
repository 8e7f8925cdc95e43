/*
 * Forwards a tap on an item row to the adapter's PositionListener as onLocation, using the
 * coordinates stored on the view's tagged ItemViewHolder.
 */
package app.ui;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
    final HistoryFragment.HistoryAdapter adapter;
    ItemClickListener(HistoryFragment.HistoryAdapter adapter) {
        this.adapter = adapter;
    }
    @Override
    public void onClick(View v) {
        adapter.listener.onLocation(((HistoryFragment.HistoryAdapter.ItemViewHolder) v.getTag()).latitude,
                ((HistoryFragment.HistoryAdapter.ItemViewHolder) v.getTag()).longitude);
    }
}
