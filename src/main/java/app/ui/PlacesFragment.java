/*
 * Lists saved places in a RecyclerView from a database cursor and reloads them on every resume.
 * Tapping a row opens PlaceInfoActivity, and the add menu item opens ManualAddActivity. A loader
 * runs ParkingDatabase.getPlaces and hands the cursor to PlacesAdapter, which wraps an Android
 * CursorAdapter whose newView and bindView build and fill the rows. Each row carries a
 * PlaceViewHolder as its view tag; binding and clicks use that tag, not the holder RecyclerView
 * keeps. An empty result shows the noPlacePanel.
 */
package app.ui;

import activities.ManualAddActivity;
import activities.PlaceInfoActivity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fillobotto.parkback.R;

import helpers.ParkingDatabase;
import java.lang.ref.WeakReference;
import objects.AbstractCursorLoader;
import objects.DurationListener;

public class PlacesFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, DurationListener {

    private PlacesAdapter adapter;
    private RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the add-place item never appears.
        this.setHasOptionsMenu(true);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // Builds the loader for id 123, the only id this fragment uses.
        return new PlacesCursorLoader(getContext());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.places_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_places, container, false);

        this.recyclerView = (RecyclerView) v.findViewById(R.id.placesList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        this.recyclerView.setLayoutManager(layoutManager);

        this.adapter = new PlacesAdapter(this.getActivity(), this);

        this.recyclerView.setAdapter(this.adapter);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.menu_item_drawer_places);

        // onResume restarts the same id 123, so even the first showing ends with the query run
        // again.
        getLoaderManager().initLoader(123, null, this);

        return v;
    }

    @Override
    public void onDestroyView() {
        if (this.recyclerView != null) {
            this.recyclerView.setAdapter(null);
        }
        this.recyclerView = null;
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.place_add:
                Intent intent = new Intent(this.getContext(), ManualAddActivity.class);
                intent.setAction("add_place");
                this.startActivity(intent);
                break;
        }

        return false;
    }

    @Override
    public void onResume() {
        // Re-queries on every resume so places changed while another activity was on top appear on
        // return.
        getLoaderManager().restartLoader(123, null, this);
        super.onResume();
    }

    @Override
    public void onPlaceSelected(long placeId) {

        Intent intent = new Intent(this.getActivity(), PlaceInfoActivity.class);

        // PlaceInfoActivity receives the row's _id as the long extra "place_id".
        intent.putExtra("place_id", placeId);

        this.startActivity(intent);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {

        // The panel is looked up in the activity, not in this fragment's view; a count of 0 shows
        // it, any other count hides it.
        this.getActivity().findViewById(R.id.noPlacePanel).setVisibility(data.getCount() == 0 ? View.VISIBLE : View.GONE);

        this.adapter.replaceCursor(data);


    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

        // With a null cursor CursorAdapter reports a count of 0, so the list empties.
        this.adapter.replaceCursor(null);

    }

    /**
     * RecyclerView asks this adapter for counts and holders, while the inner CursorAdapter creates
     * and fills the row views from its current cursor.
     */
    public static class PlacesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Starts with no cursor; replaceCursor supplies one.
         */
        PlaceCursorAdapter cursorAdapter;
        Context context;
        /**
         * Receives onPlaceSelected through PlaceClickListener; PlacesFragment passes itself here.
         */
        DurationListener listener;

        PlacesAdapter(Context context, DurationListener listener) {
            this.context = context;
            this.listener = listener;
            this.cursorAdapter = new PlaceCursorAdapter(this.context, null, 0);
        }

        class PlaceCursorAdapter extends CursorAdapter {

            PlaceCursorAdapter(Context context, Cursor c, int flags) {
                super(context, c, flags);
            }

            /**
             * Lets PlaceClickListener reach this outer adapter and its listener.
             */
            PlacesAdapter getOwner() {
                return PlacesAdapter.this;
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {

                // This is the tag holder set in newView; its placeId is what a later click
                // reports.
                PlacesFragment.PlacesAdapter.PlaceViewHolder holder = (PlaceViewHolder) view.getTag();

                // Columns are looked up by name on every bind; getColumnIndex returns -1 for a
                // missing column.
                holder.placeId = cursor.getLong(cursor.getColumnIndex("_id"));
                holder.icon.setImageResource(iconForType(cursor.getInt(cursor.getColumnIndex("icon"))));
                holder.name.setText(cursor.getString(cursor.getColumnIndex("place_name")));
                // 0 and 1 have their own strings; any other count, e.g. 3, is passed as the format
                // argument of place_park_num_plus.
                int parkingTimes = cursor.getInt(cursor.getColumnIndex("parking_num"));
                String parkingTimesText;
                switch (parkingTimes) {
                    case 0:
                        parkingTimesText = context.getString(R.string.place_park_num_0);
                        break;
                    case 1:
                        parkingTimesText = context.getString(R.string.place_park_num_1);
                        break;
                    default:
                        parkingTimesText = context.getString(R.string.place_park_num_plus, parkingTimes);
                        break;

                }
                holder.times.setText(parkingTimesText);
            }

            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {

                // Inflated with attachToRoot false, since RecyclerView adds the view itself.
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());

                View v = inflater.inflate(R.layout.places_item, parent, false);

                PlacesFragment.PlacesAdapter.PlaceViewHolder holder = new PlacesFragment.PlacesAdapter.PlaceViewHolder(v);

                v.setOnClickListener(new PlaceClickListener(this));

                v.setTag(holder);

                return v;
            }

            /**
             * Every type maps to the same place icon; the argument is not read.
             */
            private int iconForType(int type) {
                return R.drawable.ic_place_white_24dp;
            }

            @Override
            public int getViewTypeCount() {
                // One row type, matching getItemViewType, which falls back to BaseAdapter's single
                // type 0.
                return 1;
            }

        }

        @Override
        public void setHasStableIds(boolean hasStableIds) {
            // The argument is ignored; stable ids stay off whatever a caller passes.
            super.setHasStableIds(false);
        }

        @Override
        public int getItemViewType(int position) {
            return this.cursorAdapter.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            if (this.cursorAdapter == null) {
                return 0;
            }
            return this.cursorAdapter.getCount();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Positions the shared cursor on the row before bindView reads it; bindView fills the
            // tag holder on itemView, not the RecyclerView holder.
            this.cursorAdapter.getCursor().moveToPosition(position);
            this.cursorAdapter.bindView(holder.itemView, this.context, this.cursorAdapter.getCursor());
        }

        void replaceCursor(Cursor newCursor) {
            // swapCursor, unlike changeCursor, does not close the old cursor, so it is closed
            // here; notifyDataSetChanged then rebinds every row.
            Cursor oldCursor = this.cursorAdapter.swapCursor(newCursor);
            if (oldCursor != null)
                oldCursor.close();
            this.notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // newView also attaches the tag holder and click listener; the holder returned here
            // wraps the same view but serves only RecyclerView.
            View v = this.cursorAdapter.newView(this.context, this.cursorAdapter.getCursor(), parent);

            return new PlaceViewHolder(v);
        }

        public class PlaceViewHolder extends RecyclerView.ViewHolder {

            public long placeId;
            public ImageView icon;
            public TextView name;
            public TextView times;

            PlaceViewHolder(View itemView) {
                super(itemView);
                this.icon = (ImageView) itemView.findViewById(R.id.place_item_icon);
                this.name = (TextView) itemView.findViewById(R.id.place_item_name);
                this.times = (TextView) itemView.findViewById(R.id.place_item_times);
            }
        }

    }

    public static final class PlacesCursorLoader extends AbstractCursorLoader {

        /**
         * Held weakly so the loader does not keep the context alive.
         */
        private WeakReference<Context> contextRef;

        PlacesCursorLoader(Context context) {
            super(context);
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public Cursor loadInBackground() {
            // The resulting cursor reaches onLoadFinished through LoaderManager.
            return ParkingDatabase.getInstance(this.contextRef.get()).getPlaces();
        }
    }

}
