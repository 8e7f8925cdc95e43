/*
 * Handles the header row's context menu. Item ids 1, 2 and 3 become the delete, share and
 * add-place callbacks on the adapter's PositionListener, and each one finds its row from the
 * holder's adapter position.
 */
package app.ui;

import android.view.MenuItem;

class HeaderMenuListener implements MenuItem.OnMenuItemClickListener {
    final HistoryFragment.HistoryAdapter.HeaderViewHolder headerHolder;
    HeaderMenuListener(HistoryFragment.HistoryAdapter.HeaderViewHolder headerHolder) {
        this.headerHolder = headerHolder;
    }
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                headerHolder.adapter.listener.onDelete(headerHolder.adapter.getEntryId(headerHolder.getAdapterPosition()));
                return true;
            case 2:
                headerHolder.adapter.listener.onShare(headerHolder.adapter.getCoordinates(headerHolder.getAdapterPosition()));
                return true;
            case 3:
                headerHolder.adapter.listener.onAddPlace(headerHolder.adapter.getCoordinates(headerHolder.getAdapterPosition()));
                return true;
        }
        // Any id other than 1 to 3 returns false, so the click is left unhandled.
        return false;
    }
}
