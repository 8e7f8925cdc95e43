// Stand-in for androidx.loader.app.LoaderManager: only the callbacks interface; the framework's
// android.app.LoaderManager (from Fragment.getLoaderManager()) does the work.
package androidx.loader.app;

import android.os.Bundle;

public abstract class LoaderManager {

    public interface LoaderCallbacks<D> extends android.app.LoaderManager.LoaderCallbacks<D> {

        androidx.loader.content.Loader<D> onCreateLoader(int id, Bundle args);

        void onLoadFinished(androidx.loader.content.Loader<D> loader, D data);

        void onLoaderReset(androidx.loader.content.Loader<D> loader);

        // Defaults bridging the framework's calls.
        default void onLoadFinished(android.content.Loader<D> loader, D data) {
            onLoadFinished((androidx.loader.content.Loader<D>) loader, data);
        }

        default void onLoaderReset(android.content.Loader<D> loader) {
            onLoaderReset((androidx.loader.content.Loader<D>) loader);
        }
    }
}
