/*
 * Writes freshly received route plans into the route cache in the background. Each WrappedPlans is
 * turned into JSON with Gson, gzipped through ORMTools.compress and upserted under its response
 * id, with the current time in milliseconds and the request hash given to the constructor.
 * lookupCachedPlans later finds these rows by that hash, and the stored time drives its one-day
 * expiry.
 */
package cz.ixroza.cycleplanner.dbtasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;

import cz.ixroza.cycleplanner.api.backend.WrappedPlans;
import cz.ixroza.cycleplanner.provider.DataContract;

import java.io.IOException;

public class SavePlansTask extends AsyncTask<WrappedPlans, Void, Void> {

    private ContentResolver mContentResolver;
    private String inputHash;

    /**
     * hash becomes the placesHash of every row this task writes.
     */
    public SavePlansTask(Context context, String hash) {
        mContentResolver = context.getContentResolver();
        inputHash = hash;
    }

    @Override
    protected Void doInBackground(WrappedPlans... wrappedPlans) {

        if (wrappedPlans != null) {

            for (WrappedPlans wp : wrappedPlans) {

                // The response id is the upsert key, so saving the same response twice replaces
                // the earlier row instead of adding one.
                long requestId = wp.getResponseId();

                Gson gson = new Gson();
                String planJson = gson.toJson(wp);

                if (planJson == null || TextUtils.isEmpty(planJson)) {
                    continue;
                }

                byte[] jsonCompressed;

                try {
                    jsonCompressed = ORMTools.compress(planJson);
                } catch (IOException e) {
                    // A plan that fails to compress is skipped, and the remaining plans are still
                    // saved.
                    continue;
                }

                /* Update/Insert using ContentProvider */

                final Uri routesUri = DataContract.RouteEntry.CONTENT_URI;
                final String selectionFilter = "requestId = ?";
                final String[] selectionArgs = new String[]{
                        Long.toString(requestId)
                };

                ContentValues values = new ContentValues();
                values.put("requestId", requestId);
                // The time is in milliseconds, the unit ORMTools compares against its one-day
                // window.
                values.put("timestamp", System.currentTimeMillis());
                values.put("placesHash", inputHash);
                values.put("compressedJsonPlans", jsonCompressed);

                // Tries an update first and inserts only when no row matched, holding this task's
                // monitor across both calls.
                synchronized (this) {
                    int updateCount = mContentResolver.update(routesUri, values, selectionFilter, selectionArgs);
                    if (updateCount == 0) {
                        mContentResolver.insert(routesUri, values);
                    }
                }
            }
        }
        return null;
    }
}
