/*
 * Tests the parking history screen and its adapter. Rows are inserted straight into the parking
 * table; MainActivity is opened, the history menu item is clicked, and the test waits until both
 * the map markers and the list show the expected count. The decor view is then laid out at a fixed
 * 480x800 so list children exist. Rows come newest first and are grouped by calendar day, each
 * group's first row carrying a date header. The adapter is also tested on its own against a cursor
 * from getParkingHistory.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.fillobotto.parkback.R;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.GregorianCalendar;

import activities.MainActivity;
import app.ui.HistoryFragment.HistoryAdapter;
import helpers.ParkingDatabase;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {
    private ParkingDatabase db;
    private MainActivity activity;
    private HistoryFragment fragment;
    private Cursor cursor;

    @Before
    public void setUp() {
        TestSupport.resetDatabase();
        db = ParkingDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Longitude is always '7.6' and address_co '1', and the street is "Via " + lat. parked_at is
     * built on the local calendar with month index 2 (months are zero-based), so the date text
     * reads as "1 Mar".
     */
    private void park(String lat, int day, int hour, int minute, String label) {
        db.getWritableDatabase().execSQL("INSERT INTO parking (latitude, longitude, parked_at, address_street,"
                + " address_co, place_label) VALUES (?, '7.6', ?, ?, '1', ?)", new Object[]{lat,
                new GregorianCalendar(2024, 2, day, hour, minute).getTimeInMillis(), "Via " + lat, label});
    }

    /**
     * Two parkings on day 1 at 9:00 and 10:00 and one on day 2 at 9:00; newest first, this gives
     * 45.3, 45.2, 45.1.
     */
    private void threeParkings() {
        park("45.1", 1, 9, 0, null);
        park("45.2", 1, 10, 0, null);
        park("45.3", 2, 9, 0, null);
    }

    /**
     * Sets activity and fragment for the assertions. Both the map and the list must reach the
     * given count before rows are read, and the layout makes getChildAt return views.
     */
    private ListView openHistory(int rows) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_history);
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (HistoryFragment) activity.getFragmentManager().findFragmentByTag("history");
        ListView list = (ListView) ((ViewGroup) activity.findViewById(R.id.historyList)).getChildAt(0);
        TestSupport.idleUntil(() -> fragment.map != null && fragment.map.getMarkers().size() == rows
                && list.getCount() == rows);
        layout();
        return list;
    }

    private void layout() {
        View root = activity.getWindow().getDecorView();
        // OR-ing a size with EXACTLY builds the same MeasureSpec as makeMeasureSpec, because the
        // mode bits sit above the size bits.
        root.measure(480 | View.MeasureSpec.EXACTLY, 800 | View.MeasureSpec.EXACTLY);
        root.layout(0, 0, 480, 800);
    }

    /**
     * Each found view adds its text and "|"; a missing view adds nothing, so a row without a date
     * header gives e.g. "Home|14:05|".
     */
    private static String texts(View row) {
        StringBuilder s = new StringBuilder();
        for (int id : new int[]{R.id.item_parking_date, R.id.item_parking_address, R.id.item_parking_time}) {
            TextView t = row.findViewById(id);
            s.append(t == null ? "" : t.getText() + "|");
        }
        return s.toString();
    }

    /**
     * Builds the row's context menu and runs the item with the given id. In these tests id 1
     * deletes, 2 shares and 3 adds a place. Returns the next started intent, or null if none was
     * started.
     */
    private Intent menuAction(View row, int id) {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        row.createContextMenu(menu);
        menu.performIdentifierAction(id, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    private HistoryAdapter adapter() {
        HistoryAdapter adapter = new HistoryAdapter(RuntimeEnvironment.getApplication(), null);
        // The cursor is kept in a field so the tests can check where the adapter leaves its
        // position.
        adapter.updateCursor(cursor = db.getParkingHistory());
        return adapter;
    }

    @Test
    public void historyScreenFromTheMenu() {
        for (int i = 1; i <= 7; i++) {
            // Parkings 1 to 3 fall on day 1 and 4 to 7 on day 2, at 9:05 through 15:05; only
            // number 6 has the label "Home".
            park("45." + i, i < 4 ? 1 : 2, 8 + i, 5, i == 6 ? "Home" : null);
        }
        ListView list = openHistory(7);
        // Row 0 is the newest (45.7) with its day header; row 1 is number 6 in the same group,
        // with no date and its label in place of the street; row 4 is 45.3, heading day 1.
        assertEquals("2 Mar|Via 45.7 1|15:05|", texts(list.getChildAt(0)));
        assertEquals("Home|14:05|", texts(list.getChildAt(1)));
        assertEquals("1 Mar|Via 45.3 1|11:05|", texts(list.getChildAt(4)));
        // 45.4 is halfway between the extreme latitudes 45.1 and 45.7.
        assertEquals(45.4, fragment.map.getCameraPosition().target.latitude, 1e-9);

        list.getChildAt(1).performClick();
        // Clicking row 1 centres the map on number 6 at zoom 17.
        assertEquals(new LatLng(45.6, 7.6), fragment.map.getCameraPosition().target);
        assertEquals(17f, fragment.map.getCameraPosition().zoom, 0);

        assertTrue(list.getLastVisiblePosition() < 6);
        fragment.map.clickMarker(fragment.map.getMarkers().get(6));
        layout();
        // After the marker click and a new layout, position 6 is visible, so the list scrolled to
        // the marker's row.
        assertEquals(6, list.getLastVisiblePosition());
    }

    @Test
    public void contextMenuSharesAddsPlaceDeletes() {
        threeParkings();
        ListView list = openHistory(3);
        // Rows 0 and 2 hold 45.3 and 45.1; the 45.2 row sits between them.
        String[] lats = {"45.3", "45.1"};
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i * 2);
            // The share action starts a chooser; the actual share intent travels inside it as
            // EXTRA_INTENT.
            Intent share = menuAction(row, 2).getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("http://maps.google.com/?daddr=" + lats[i] + ",7.6&ll=", share.getStringExtra(Intent.EXTRA_TEXT));
            Intent add = menuAction(row, 3);
            assertEquals("add_place", add.getAction());
            assertEquals(lats[i] + ",7.6", add.getStringExtra("location_coords"));
        }
        // Deleting row 2 (45.1) and then row 0 (45.3) must leave only the 45.2 row in the table.
        menuAction(list.getChildAt(2), 1);
        TestSupport.idleUntil(() -> list.getCount() == 2);
        menuAction(list.getChildAt(0), 1);
        TestSupport.idleUntil(() -> list.getCount() == 1);
        assertEquals(1, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "parking", "latitude = '45.2'"));
    }

    @Test
    public void rowsAreGroupedByCalendarDay() {
        // Each triple is {day, hour, minute}, newest first. Day 2 runs from 23:50 down to 0:05 and
        // still forms one group, while 23:55 on day 1 starts a new one, so grouping is by calendar
        // day.
        for (int[] t : new int[][]{{4, 10, 0}, {4, 9, 0}, {3, 0, 10}, {2, 23, 50}, {2, 12, 0}, {2, 0, 5}, {1, 23, 55}}) {
            park("1", t[0], t[1], t[2], null);
        }
        HistoryAdapter adapter = adapter();
        // Type 0 opens a multi-row group, 1 is a middle row, 2 ends a group, and 3 is a one-row
        // group. Day 4 gives 0,2; day 3 gives 3; day 2 gives 0,1,2; day 1 gives 3.
        int[] header0Item1Tail2HeaderTail3 = {0, 2, 3, 0, 1, 2, 3};
        for (int i = 0; i < 7; i++) {
            assertEquals(header0Item1Tail2HeaderTail3[i], adapter.getItemViewType(i));
            // After getItemViewType(i), the cursor is left at row i.
            assertEquals(i, cursor.getPosition());
        }
    }

    @Test
    public void markerFindsItsRowByBothCoordinates() {
        threeParkings();
        HistoryAdapter adapter = adapter();
        cursor.moveToPosition(1);
        // Newest first, 45.1 is at position 2. A row matches only when both latitude and longitude
        // are equal; with no match the result is 0, and the cursor returns to position 1
        // afterwards.
        assertEquals(2, adapter.findPositionByLocation(new LatLng(45.1, 7.6)));
        assertEquals(0, adapter.findPositionByLocation(new LatLng(45.1, 7.7)));
        assertEquals(0, adapter.findPositionByLocation(new LatLng(44.0, 7.6)));
        assertEquals(1, cursor.getPosition());
    }
}
