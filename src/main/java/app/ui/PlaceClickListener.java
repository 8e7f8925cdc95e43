/*
 * Turns a tap on a place row into onPlaceSelected on the PlacesAdapter's listener. It passes the
 * place id stored in the row's tag holder at its last bind.
 */
package app.ui;

import android.view.View;

class PlaceClickListener implements View.OnClickListener {

    final PlacesFragment.PlacesAdapter.PlaceCursorAdapter adapter;

    PlaceClickListener(PlacesFragment.PlacesAdapter.PlaceCursorAdapter a) {
        this.adapter = a;
    }

    @Override
    public void onClick(View view) {
        PlacesFragment.PlacesAdapter.PlaceViewHolder holder = (PlacesFragment.PlacesAdapter.PlaceViewHolder) view.getTag();
        this.adapter.getOwner().listener.onPlaceSelected(holder.placeId);
    }

}
