package objects;

import android.content.Context;
import android.database.Cursor;

/**
 * Cursor loader that closes the previously delivered cursor once a different one is delivered,
 * and closes cursors that arrive after a reset or a cancellation.
 */

public abstract class AbstractCursorLoader extends b.q.b.a_2<Cursor> {

    private Cursor cursor;

    public AbstractCursorLoader(Context context) {
        super(context);
    }

    @Override
    public abstract Cursor A();

    /**
     * Closes and forgets the held cursor after super.p() and r() run.
     */
    protected void p() {
        super.p();
        r();
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        cursor = null;
    }

    /**
     * Redelivers a held cursor first, then calls f() when w() is true or no cursor is held.
     */
    protected void q() {
        if (cursor != null)
            b(cursor);
        if (w() || cursor == null)
            f();
    }

    protected void r() {
        c();
    }

    @Override
    public void b(Cursor data) {
        // While j() is true, an incoming cursor is closed and never stored.
        if (j()) {
            if (data != null)
                data.close();
            return;
        }

        Cursor oldCursor = cursor;
        cursor = data;

        if (k()) {
            super.b(data);
        }

        // The old cursor is closed only after the new one is handed on, and never when the same
        // cursor arrives again.
        if (oldCursor != null && oldCursor != data && !oldCursor.isClosed())
            oldCursor.close();
    }

    public void c(Cursor cursor) {
        if (cursor != null && !cursor.isClosed())
            cursor.close();

    }
}
