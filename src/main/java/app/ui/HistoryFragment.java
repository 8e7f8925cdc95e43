/*
 * Shows the parking history as a day-grouped list beside a map. A loader with id 123 runs
 * HistoryLoader, and its ParkingDatabase cursor is swapped into HistoryAdapter, which hands row
 * typing, inflation and binding to an inner CursorAdapter that shares that one cursor. Taps and
 * long-press menus on rows reach this fragment through PositionListener to move the camera, delete
 * a row and reload, share coordinates or open ManualAddActivity. onMarkerClick scrolls the list to
 * the matching row, and the MapView receives the fragment's lifecycle calls. Adapter methods move
 * the shared cursor, so each one that reads rows positions it first.
 */
package app.ui;

import activities.ManualAddActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ShareCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fillobotto.parkback.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

import helpers.ParkingDatabase;
import objects.AbstractCursorLoader;
import objects.ParkingUtils;
import objects.PositionListener;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class HistoryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, PositionListener, GoogleMap.OnMarkerClickListener {

    private RecyclerView recyclerView;
    private HistoryAdapter adapter;
    /**
     * Stays null until a map is delivered. onLocation and onDestroyView check it for null, and
     * LoadMarkersTask adds its markers to it.
     */
    GoogleMap map;
    private MapView mapView;

    /**
     * The value is the row's _id column. The row is deleted before the loader manager call with id
     * 123, so that call runs against the updated table.
     */
    @Override
    public void onDelete(long parkingId) {
        ParkingDatabase.getInstance(getActivity()).deleteParking(parkingId);
        getLoaderManager().restartLoader(123, null, this);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // Ignores id and args, so every loader id handled here gets a HistoryLoader built on the
        // current context.
        return new HistoryLoader(getContext());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_history, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.historyList);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        // The fragment is passed as the PositionListener, so row taps and context menu choices end
        // up in onLocation, onDelete, onShare and onAddPlace here.
        adapter = new HistoryAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);
        // Casts the host to AppCompatActivity to set the action bar title, so a host of any other
        // type throws ClassCastException here.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setTitle(R.string.menu_item_drawer_history);
        // Loader id 123 must stay the same as the id used in onDelete.
        getLoaderManager().initLoader(123, null, this);
        mapView = rootView.findViewById(R.id.map_view);
        // MapView needs its own onCreate with the saved state before getMapAsync, and the map is
        // then delivered later to a HistoryMapCallback.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new HistoryMapCallback(this));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (map != null) {
            // Removes markers and other overlays from the map before the MapView is torn down.
            map.clear();
        }
        if (mapView != null) {
            // A NullPointerException from onDestroy is swallowed so that the adapter detach and
            // super.onDestroyView below still run.
            try {
                mapView.onDestroy();
            } catch (NullPointerException e) {
                // ignored
            }
        }
        if (recyclerView != null) {
            // Detaching the adapter lets go of the RecyclerView's holders, each of which keeps a
            // reference back to the adapter.
            recyclerView.setAdapter(null);
        }
        recyclerView = null;
        super.onDestroyView();
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Until onCreateView has assigned mapView, lifecycle calls are not forwarded; the same
        // guard appears in onPause and onResume.
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }
    @Override
    public void onShare(double[] coordinates) {
        // Shares a directions link as plain text. coordinates must hold at least two entries,
        // latitude first; for {45.1, 9.2} the text is the maps URL with daddr=45.1,9.2 and an
        // empty ll parameter.
        ShareCompat.IntentBuilder.from(getActivity())
                .setType("text/plain")
                .setChooserTitle(R.string.action_share_title)
                .setText("http://maps.google.com/?daddr=" + coordinates[0] + "," + coordinates[1] + "&ll=")
                .startChooser();
        // An analytics event named share, with an empty parameter bundle, is logged once the
        // chooser has been started, whether or not the user goes on to share.
        Bundle params = new Bundle();
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        firebaseAnalytics.logEvent("share", params);
    }
    @Override
    public void onLocation(double latitude, double longitude) {
        if (map != null) {
            // Jumps without animation to zoom level 17 centred on the row's coordinates, and does
            // nothing until the map exists.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 17f));
        }
    }
    @Override
    public void onAddPlace(double[] coordinates) {
        Intent addIntent = new Intent(getContext(), ManualAddActivity.class);
        addIntent.setAction("add_place");
        // The coordinates travel as one string, latitude then longitude joined by a comma (for
        // example 45.1,9.2), under the action add_place.
        addIntent.putExtra("location_coords", coordinates[0] + "," + coordinates[1]);
        startActivity(addIntent);
    }
    @Override
    public boolean onMarkerClick(Marker marker) {
        // findPositionByLocation falls back to row 0 when no row matches, so an unmatched marker
        // scrolls the list to the top. Returning false keeps the map's default marker handling,
        // such as showing its info window.
        recyclerView.scrollToPosition(adapter.findPositionByLocation(marker.getPosition()));
        return false;
    }
    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // The adapter swaps in the new cursor and closes the one it replaces.
        adapter.updateCursor(data);
    }
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Passing null closes the current cursor and empties the list.
        adapter.updateCursor(null);
    }
    /**
     * Adapts a cursor of parking rows to RecyclerView by handing row type, view creation and
     * binding to HistoryCursorAdapter, whose cursor is the only source of row data.
     */
    public static class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * These four values are the only types HistoryCursorAdapter reports, matching its
         * getViewTypeCount of 4. HEADER opens a day, ITEM continues it, and the two TAIL variants
         * close it.
         */
        private final static int VIEW_TYPE_HEADER = 0;
        private final static int VIEW_TYPE_ITEM = 1;
        private final static int VIEW_TYPE_ITEM_TAIL = 2;
        private final static int VIEW_TYPE_HEADER_TAIL = 3;
        Context context;
        PositionListener listener;
        /**
         * Starts with no cursor, so rows appear only after updateCursor receives one from the
         * loader.
         */
        HistoryCursorAdapter cursorAdapter;
        HistoryAdapter(Context context, PositionListener viewer) {
            super();
            this.context = context;
            listener = viewer;
            cursorAdapter = new HistoryCursorAdapter(context, null, 0);
        }
        /**
         * Reads the _id of a row, then returns the shared cursor to where it was so that a bind in
         * progress is not disturbed. position must be a valid row; the menu listeners pass the
         * holder's adapter position.
         */
        final long getEntryId(int position) {
            int originalPosition = cursorAdapter.getCursor().getPosition();
            Cursor cur = cursorAdapter.getCursor();
            cur.moveToPosition(position);
            long id = cur.getLong(cur.getColumnIndex("_id"));
            cur.moveToPosition(originalPosition);
            return id;
        }
        /**
         * Returns {latitude, longitude} parsed from the text columns and restores the cursor
         * position afterwards. A non-numeric value makes Double.parseDouble throw
         * NumberFormatException, and a null value throws NullPointerException.
         */
        final double[] getCoordinates(int position) {
            int originalPosition = cursorAdapter.getCursor().getPosition();
            Cursor cur = cursorAdapter.getCursor();
            cur.moveToPosition(position);
            double[] coordinates = new double[]{
                    Double.parseDouble(cur.getString(cur.getColumnIndex("latitude"))),
                    Double.parseDouble(cur.getString(cur.getColumnIndex("longitude")))
            };
            cur.moveToPosition(originalPosition);
            return coordinates;
        }
        @Override
        public void setHasStableIds(boolean hasStableIds) {
            // Whatever argument is given, stable ids stay off.
            super.setHasStableIds(false);
        }
        @Override
        public int getItemViewType(int position) {
            // Delegates to the day-grouping logic in HistoryCursorAdapter, which leaves the shared
            // cursor on position.
            return cursorAdapter.getItemViewType(position);
        }
        @Override
        public int getItemCount() {
            // cursorAdapter is set in the constructor, so the count comes from the CursorAdapter,
            // which reports zero rows while no cursor is set.
            if (cursorAdapter == null) {
                return 0;
            } else {
                return cursorAdapter.getCount();
            }
        }
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cursor is positioned first because bindView reads whatever row the cursor is on.
            // The getItemViewType call inside bindView moves it to the neighbouring rows and back
            // to this same row.
            cursorAdapter.getCursor().moveToPosition(position);
            cursorAdapter.bindView(holder.itemView, context, cursorAdapter.getCursor());
        }
        /**
         * Scans from the first row for one whose latitude and longitude text equals String.valueOf
         * of the marker's coordinates; for example, 45.5 matches only the stored text "45.5".
         * Returns the position of the first match, or 0 when the scan runs off the end, and
         * restores the cursor's original position.
         */
        int findPositionByLocation(LatLng coords) {
            int originalPosition = cursorAdapter.getCursor().getPosition();
            cursorAdapter.getCursor().moveToFirst();
            int itemPosition;
            do {
                if (cursorAdapter.getCursor().getString(cursorAdapter.getCursor().getColumnIndex("latitude")).equals(String.valueOf(coords.latitude))
                    && cursorAdapter.getCursor().getString(cursorAdapter.getCursor().getColumnIndex("longitude")).equals(String.valueOf(coords.longitude))) {
                    itemPosition = cursorAdapter.getCursor().getPosition();
                    break;
                }
                // moveToNext returning false means the last row was checked without a match.
                if (!cursorAdapter.getCursor().moveToNext()) {
                    itemPosition = 0;
                    break;
                }
            } while (true);
            cursorAdapter.getCursor().moveToPosition(originalPosition);
            return itemPosition;
        }
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // newView picks the layout from the row the cursor is on and tags the view with its
            // own holder; bindView fills that tagged holder, and the click listeners read it. The
            // holder created below is the one RecyclerView tracks. Its constructor runs after
            // newView's, so its context menu listener replaces the tagged holder's, and menu
            // actions use this holder's adapter position.
            View v = cursorAdapter.newView(context, cursorAdapter.getCursor(), parent);
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case VIEW_TYPE_HEADER:
                case VIEW_TYPE_HEADER_TAIL:
                    holder = new HeaderViewHolder(v);
                    v.setOnClickListener(new HeaderClickListener(this));
                    break;
                case VIEW_TYPE_ITEM:
                case VIEW_TYPE_ITEM_TAIL:
                    holder = new ItemViewHolder(v);
                    v.setOnClickListener(new ItemClickListener(this));
                    break;
                // The four known types cover every value getItemViewType returns, so this falls
                // back to an item holder without a click listener.
                default:
                    holder = new ItemViewHolder(v);
                    break;
            }
            return holder;
        }
        void updateCursor(Cursor data) {
            // swapCursor hands back the previous cursor, which is closed here;
            // notifyDataSetChanged then rebinds every row.
            Cursor oldCursor = cursorAdapter.swapCursor(data);
            if (oldCursor != null) {
                oldCursor.close();
            }
            notifyDataSetChanged();
        }
        private class HistoryCursorAdapter extends CursorAdapter {
            @Override
            public int getViewTypeCount() {
                return 4;
            }
            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                // Reads from the row the cursor is on. getItemViewType moves the cursor to
                // neighbouring rows and returns it to this position before the column reads below.
                int viewType = getItemViewType(cursor.getPosition());
                String placeLabel = cursor.getString(cursor.getColumnIndex("place_label"));
                switch (viewType) {
                    case VIEW_TYPE_HEADER:
                    case VIEW_TYPE_HEADER_TAIL:
                        HeaderViewHolder header = (HeaderViewHolder) view.getTag();
                        // A non-null place_label takes precedence; otherwise
                        // ParkingUtils.formatStreetLine builds the text from the address columns
                        // and the coordinates.
                        header.addressView.setText(placeLabel == null ? ParkingUtils.formatStreetLine(
                                cursor.getString(cursor.getColumnIndex("address_street")),
                                cursor.getString(cursor.getColumnIndex("address_co")),
                                cursor.getString(cursor.getColumnIndex("address_city")),
                                cursor.getString(cursor.getColumnIndex("latitude")),
                                cursor.getString(cursor.getColumnIndex("longitude"))
                        ) : placeLabel);
                        // parked_at is passed to Date as milliseconds and shown as 24-hour HH:mm
                        // in the default locale and time zone.
                        header.timeView.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(
                                cursor.getLong(cursor.getColumnIndex("parked_at")))));
                        // Only header rows show the date, for example 5 Mar, using the standalone
                        // month abbreviation of the default locale.
                        header.dateView.setText(new SimpleDateFormat("d LLL", Locale.getDefault()).format(new Date(
                                cursor.getLong(cursor.getColumnIndex("parked_at")))));
                        // The coordinates are kept on the tagged holder so HeaderClickListener can
                        // move the map without touching the cursor.
                        header.latitude = Double.parseDouble(cursor.getString(cursor.getColumnIndex("latitude")));
                        header.longitude = Double.parseDouble(cursor.getString(cursor.getColumnIndex("longitude")));
                        break;
                    case VIEW_TYPE_ITEM:
                    case VIEW_TYPE_ITEM_TAIL:
                        ItemViewHolder item = (ItemViewHolder) view.getTag();
                        item.addressView.setText(placeLabel == null ? ParkingUtils.formatStreetLine(
                                cursor.getString(cursor.getColumnIndex("address_street")),
                                cursor.getString(cursor.getColumnIndex("address_co")),
                                cursor.getString(cursor.getColumnIndex("address_city")),
                                cursor.getString(cursor.getColumnIndex("latitude")),
                                cursor.getString(cursor.getColumnIndex("longitude"))
                        ) : placeLabel);
                        item.timeView.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(
                                cursor.getLong(cursor.getColumnIndex("parked_at")))));
                        // As with headers, ItemClickListener reads these values back from the tag.
                        item.latitude = Double.parseDouble(cursor.getString(cursor.getColumnIndex("latitude")));
                        item.longitude = Double.parseDouble(cursor.getString(cursor.getColumnIndex("longitude")));
                        break;
                }
            }
            // Rows are grouped by day: a header starts a day, a tail ends it
            @Override
            public int getItemViewType(int position) {
                // Example with three rows dated A, A, B in cursor order: row 0 has a successor on
                // the same day, so it stays HEADER. Row 1 matches its predecessor and its
                // successor is on a new day, so it is ITEM_TAIL. Row 2 differs from its
                // predecessor and is last, so it is HEADER_TAIL. A lone row is HEADER_TAIL. The
                // cursor is left on position, not where it started.
                int rowType = VIEW_TYPE_HEADER;
                boolean isNewDate = false;
                boolean isEndDate = false;
                Cursor cursor = cursorAdapter.getCursor();
                // Position -1, which a cursor reports before its first row, yields HEADER without
                // touching the cursor.
                if (position != -1) {
                    if (position != 0) {
                        cursor.moveToPosition(position);
                        Date date = new Date(cursor.getLong(cursor.getColumnIndex("parked_at")));
                        cursor.moveToPosition(position - 1);
                        Date prev = new Date(cursor.getLong(cursor.getColumnIndex("parked_at")));
                        // Days are compared as ddMMyyyy strings in the default time zone, so two
                        // timestamps on the same calendar day give equal keys.
                        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH);
                        // Without a following row there is no day change ahead, and the last-row
                        // check below marks the tail instead.
                        if (!(cursor.getCount() > position + 1)) {
                            isNewDate = false;
                        } else {
                            cursor.moveToPosition(position + 1);
                            Date next = new Date(cursor.getLong(cursor.getColumnIndex("parked_at")));
                            isNewDate = !sdf.format(date).equals(sdf.format(next));
                        }
                        cursor.moveToPosition(position);
                        // A row on the same day as the previous one continues that day. Otherwise
                        // the row starts a day and stays HEADER unless it also ends one.
                        if (sdf.format(date).equals(sdf.format(prev))) {
                            if (isNewDate || position == cursor.getCount() - 1) {
                                rowType = VIEW_TYPE_ITEM_TAIL;
                            } else {
                                rowType = VIEW_TYPE_ITEM;
                            }
                        } else if (isNewDate || position == cursor.getCount() - 1) {
                            rowType = VIEW_TYPE_HEADER_TAIL;
                        }
                    } else {
                        cursor.moveToPosition(position);
                        Date date = new Date(cursor.getLong(cursor.getColumnIndex("parked_at")));
                        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH);
                        if (!(cursor.getCount() > position + 1)) {
                            isEndDate = false;
                        } else {
                            cursor.moveToPosition(position + 1);
                            Date next = new Date(cursor.getLong(cursor.getColumnIndex("parked_at")));
                            isEndDate = !sdf.format(date).equals(sdf.format(next));
                        }
                        cursor.moveToPosition(position);
                        // The first row always starts a day. It is also a tail when the next row
                        // falls on another day or there is no next row.
                        if (isEndDate || position == cursor.getCount() - 1) {
                            rowType = VIEW_TYPE_HEADER_TAIL;
                        }
                    }
                }
                return rowType;
            }
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                // Uses the type of the row the cursor is on, and each of the four types inflates
                // its own layout.
                int viewType = getItemViewType(cursor.getPosition());
                View view = null;
                RecyclerView.ViewHolder holder = null;
                switch (viewType) {
                    case VIEW_TYPE_HEADER:
                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_item_header, parent, false);
                        holder = new HeaderViewHolder(view);
                        break;
                    case VIEW_TYPE_ITEM:
                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_item, parent, false);
                        holder = new ItemViewHolder(view);
                        break;
                    case VIEW_TYPE_ITEM_TAIL:
                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_item_tail, parent, false);
                        holder = new ItemViewHolder(view);
                        break;
                    case VIEW_TYPE_HEADER_TAIL:
                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_item_header_tail, parent, false);
                        holder = new HeaderViewHolder(view);
                        break;
                }
                // bindView and the click listeners rely on this tag to find the text views and
                // coordinates.
                view.setTag(holder);
                return view;
            }
            HistoryCursorAdapter(Context context, Cursor c, int flags) {
                super(context, c, flags);
            }
        }
        public class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
            // Owning adapter, used by the context menu listener
            public final HistoryAdapter adapter = HistoryAdapter.this;
            /**
             * Written by bindView from the row's coordinates and read by HeaderClickListener.
             */
            public double latitude;
            public double longitude;
            public TextView addressView;
            public TextView timeView;
            public TextView dateView;
            /**
             * Each holder gets its own listener, built with this holder so that menu actions find
             * the row through its adapter position.
             */
            private MenuItem.OnMenuItemClickListener menuListener = new HeaderMenuListener(this);
            HeaderViewHolder(View view) {
                super(view);
                this.addressView = (TextView) view.findViewById(R.id.item_parking_address);
                this.timeView = (TextView) view.findViewById(R.id.item_parking_time);
                this.dateView = (TextView) view.findViewById(R.id.item_parking_date);
                // Registering here makes a long press open the menu built in onCreateContextMenu.
                view.setOnCreateContextMenuListener(this);
            }
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menu.setHeaderTitle(R.string.menu_history_options_header);
                // Item ids 1, 2 and 3 are the cases HeaderMenuListener switches on, so changing
                // one side means changing both.
                menu.add(Menu.NONE, 1, 1, R.string.menu_history_delete).setOnMenuItemClickListener(menuListener);
                menu.add(Menu.NONE, 2, 1, R.string.menu_history_share).setOnMenuItemClickListener(menuListener);
                menu.add(Menu.NONE, 3, 1, R.string.menu_history_add).setOnMenuItemClickListener(menuListener);
            }
        }
        public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
            // Owning adapter, used by the context menu listener
            public final HistoryAdapter adapter = HistoryAdapter.this;
            /**
             * Written by bindView and read by ItemClickListener.
             */
            public double latitude;
            public double longitude;
            public TextView addressView;
            public TextView timeView;
            private MenuItem.OnMenuItemClickListener menuListener = new ItemMenuListener(this);
            ItemViewHolder(View view) {
                super(view);
                this.addressView = (TextView) view.findViewById(R.id.item_parking_address);
                this.timeView = (TextView) view.findViewById(R.id.item_parking_time);
                view.setOnCreateContextMenuListener(this);
            }
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menu.setHeaderTitle(R.string.menu_history_options_header);
                // Ids 1, 2 and 3 must match the cases in ItemMenuListener.
                menu.add(Menu.NONE, 1, 1, R.string.menu_history_delete).setOnMenuItemClickListener(menuListener);
                menu.add(Menu.NONE, 2, 1, R.string.menu_history_share).setOnMenuItemClickListener(menuListener);
                menu.add(Menu.NONE, 3, 1, R.string.menu_history_add).setOnMenuItemClickListener(menuListener);
            }
        }
    }
    public static final class HistoryLoader extends AbstractCursorLoader {
        /**
         * Held weakly so that a pending load does not by itself keep the context reachable.
         */
        private WeakReference<Context> contextRef;
        HistoryLoader(Context context) {
            super(context);
            contextRef = new WeakReference<>(context);
        }
        @Override
        public Cursor loadInBackground() {
            ParkingDatabase db = ParkingDatabase.getInstance(contextRef.get());
            // The returned cursor goes to onLoadFinished, where the adapter takes it over.
            return db.getParkingHistory();
        }
    }
    /**
     * Reads every history row on a background thread into marker options and their bounding box,
     * then adds the markers and animates the camera on the main thread, using this fragment's
     * resources and map field.
     */
    public class LoadMarkersTask extends AsyncTask<Void, Void, LatLngBounds> {
        /**
         * Filled in doInBackground and read in onPostExecute.
         */
        private ArrayList<MarkerOptions> markers;
        private WeakReference<Activity> activityRef;
        LoadMarkersTask(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
        @Override
        protected LatLngBounds doInBackground(Void... params) {
            ParkingDatabase db = ParkingDatabase.getInstance(activityRef.get());
            Cursor cursor = db.getParkingHistory();
            LatLngBounds.Builder bounds = new LatLngBounds.Builder();
            markers = new ArrayList<>();
            // One bitmap icon is built once and shared by all markers.
            BitmapDescriptor drawable = this.createMarkerIcon(getResources().getDrawable(R.drawable.sized_dot));
            while (cursor.moveToNext()) {
                markers.add(new MarkerOptions().icon(drawable).position(new LatLng(
                        Double.parseDouble(cursor.getString(cursor.getColumnIndex("latitude"))),
                        Double.parseDouble(cursor.getString(cursor.getColumnIndex("longitude")))
                )));
                // Each marker position widens the bounds, so the final box contains every row's
                // location.
                bounds.include(markers.get(markers.size() - 1).getPosition());
            }
            // The cursor is closed here because nothing else receives it.
            cursor.close();
            // LatLngBounds.Builder.build throws IllegalStateException when no point was included,
            // so an empty history returns null instead and onPostExecute adds nothing.
            if (markers.size() == 0) {
                return null;
            }
            return bounds.build();
        }
        private BitmapDescriptor createMarkerIcon(Drawable drawable) {
            Canvas canvas = new Canvas();
            // Draws the drawable at its intrinsic size into an ARGB_8888 bitmap, because
            // BitmapDescriptorFactory takes a bitmap. A drawable with no intrinsic size reports
            // -1, which createBitmap rejects.
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            canvas.setBitmap(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            return BitmapDescriptorFactory.fromBitmap(bitmap);
        }
        @Override
        protected void onPostExecute(LatLngBounds bounds) {
            if (bounds != null) {
                for (MarkerOptions m : markers) {
                    map.addMarker(m);
                }
                // A padding of 40 dp, converted to pixels, keeps the outermost markers away from
                // the edge of the view.
                CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, (int) ParkingUtils.dpToPixels(40, activityRef.get()));
                map.animateCamera(update);
            }
            // The activity reference is released once the result has been applied.
            activityRef.clear();
            activityRef = null;
        }
    }
}
