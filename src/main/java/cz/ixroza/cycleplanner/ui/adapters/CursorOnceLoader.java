/*
 * Runs a single ContentResolver query on an AsyncTask and caches the resulting cursor, handing
 * that same cursor back on every later start until the loader is reset. onStartLoading,
 * onForceLoad and onPostExecute share the cursor and task fields on the main thread. task is
 * non-null only while a query runs, which keeps a second start from launching a parallel query.
 */
package cz.ixroza.cycleplanner.ui.adapters;

import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

/**
 * Like CursorLoader, but queries only once: it does not watch the content for changes. The query
 * runs on an AsyncTask and the cursor is delivered on the main thread.
 */
public class CursorOnceLoader extends Loader<Cursor> {

    private final Uri uri;
    private final String[] projection;
    private final String selection;
    private final String[] selectionArgs;
    private final String sortOrder;

    private Cursor cursor;
    private AsyncTask<Void, Void, Cursor> task;

    public CursorOnceLoader(Context context, Uri uri, String[] projection, String selection,
                            String[] selectionArgs, String sortOrder) {
        super(context);
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
    }

    @Override
    protected void onStartLoading() {
        // A cached cursor is redelivered, for example after a rotation. Otherwise a query starts
        // unless one is already running.
        if (cursor != null)
            deliverResult(cursor);
        else if (task == null)
            forceLoad();
    }

    @Override
    protected void onForceLoad() {
        task = new AsyncTask<Void, Void, Cursor>() {
            @Override
            protected Cursor doInBackground(Void... params) {
                Cursor c = getContext().getContentResolver().query(uri, projection, selection,
                        selectionArgs, sortOrder);
                // Fills the cursor window here rather than on the main thread.
                if (c != null)
                    c.getCount();
                return c;
            }

            @Override
            protected void onPostExecute(Cursor c) {
                task = null;
                // A reset during the query means nobody wants the result, so it is closed here
                // rather than left open.
                if (isReset()) {
                    if (c != null)
                        c.close();
                    return;
                }
                cursor = c;
                // A stopped loader keeps the cursor and delivers it at its next onStartLoading.
                if (isStarted())
                    deliverResult(c);
            }
        };
        task.execute();
    }

    @Override
    protected void onReset() {
        // After this, cursor is null, so the next start runs the query again.
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        cursor = null;
    }
}
