/*
 * Handles the item row's context menu. Ids 1, 2 and 3 become the delete, share and add-place
 * callbacks on the adapter's PositionListener, each resolving its row from the holder's adapter
 * position.
 */
package app.ui;

import android.view.MenuItem;

class ItemMenuListener implements MenuItem.OnMenuItemClickListener {
    final HistoryFragment.HistoryAdapter.ItemViewHolder itemHolder;
    ItemMenuListener(HistoryFragment.HistoryAdapter.ItemViewHolder itemHolder) {
        this.itemHolder = itemHolder;
    }
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                itemHolder.adapter.listener.onDelete(itemHolder.adapter.getEntryId(itemHolder.getAdapterPosition()));
                return true;
            case 2:
                itemHolder.adapter.listener.onShare(itemHolder.adapter.getCoordinates(itemHolder.getAdapterPosition()));
                return true;
            case 3:
                itemHolder.adapter.listener.onAddPlace(itemHolder.adapter.getCoordinates(itemHolder.getAdapterPosition()));
                return true;
        }
        // Any id other than 1 to 3 returns false and leaves the click unhandled.
        return false;
    }
}
