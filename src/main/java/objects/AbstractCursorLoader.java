package objects;

import android.content.Context;
import android.database.Cursor;

/**
 * Cursor loader that closes the previously delivered cursor once a different one is delivered,
 * and closes cursors that arrive after a reset or a cancellation.
 */

public abstract class AbstractCursorLoader extends androidx.loader.content.AsyncTaskLoader<Cursor> {

    private Cursor cursor;

    public AbstractCursorLoader(Context context) {
        super(context);
    }

    @Override
    public abstract Cursor loadInBackground();

    /**
     * Closes and forgets the held cursor after super.onReset() and onStopLoading() run.
     */
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        cursor = null;
    }

    /**
     * Redelivers a held cursor first, then calls forceLoad() when takeContentChanged() is true or no cursor is held.
     */
    protected void onStartLoading() {
        if (cursor != null)
            deliverResult(cursor);
        if (takeContentChanged() || cursor == null)
            forceLoad();
    }

    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void deliverResult(Cursor data) {
        // While isReset() is true, an incoming cursor is closed and never stored.
        if (isReset()) {
            if (data != null)
                data.close();
            return;
        }

        Cursor oldCursor = cursor;
        cursor = data;

        if (isStarted()) {
            super.deliverResult(data);
        }

        // The old cursor is closed only after the new one is handed on, and never when the same
        // cursor arrives again.
        if (oldCursor != null && oldCursor != data && !oldCursor.isClosed())
            oldCursor.close();
    }

    public void onCanceled(Cursor cursor) {
        if (cursor != null && !cursor.isClosed())
            cursor.close();

    }
}
