/*
 * Sends automatic feedback for recorded routes whose headers are not yet marked as having it. On
 * start it reads the matching header ids and their record ids into idToSend, then launches a
 * FeedbackTask with each record's JSON. It then waits for a FeedbackMessage or
 * FeedbackErrorMessage on the EventBus. Each automatic result for a tracked id removes that id, a
 * success also marks the header, and the service stops itself once the map is empty.
 */
package cz.ixroza.cycleplanner.dbtasks;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import cz.ixroza.cycleplanner.messages.FeedbackErrorMessage;
import cz.ixroza.cycleplanner.messages.FeedbackMessage;
import cz.ixroza.cycleplanner.provider.DataContract;
import cz.ixroza.cycleplanner.routing.FeedbackTask;
import cz.ixroza.cycleplanner.utils.PrefUtils;

import de.greenrobot.event.EventBus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FeedbackAutoService extends Service {

    private static final String TAG = FeedbackAutoService.class.getSimpleName();

    /**
     * Maps header id to record id for sends still in flight. The concurrent map allows removal
     * while onStartCommand iterates over it.
     */
    Map<Long, Long> idToSend = new ConcurrentHashMap<Long, Long>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Registered before the preference check so that replies can arrive. The guard avoids
        // registering twice when the service is started again while it is still running.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // With auto-send off the service stops at once, and onDestroy then unregisters it.
        if (! PrefUtils.getAutoSendFeedback(this)) {
            stopSelf();
        }
        else {
            Cursor c = null;
            int found = 0;
            try {
                Uri headersUri = DataContract.RecordHeaderEntry.CONTENT_URI;
                String[] projection = {"recheader._id", "record_id"};
                // Selects headers whose flag is 0 or unset. The success handler sets the flag, so
                // sent headers are skipped next time.
                String selection = "hasautofeedback == 0 OR hasautofeedback IS NULL";
                c = getContentResolver().query(headersUri, projection, selection, null, null);

                c.moveToFirst();
                while (!c.isAfterLast()) {
                    found++;
                    long id = c.getLong(0);
                    long recId = c.getLong(1);

                    idToSend.put(id, recId);
                    c.moveToNext();
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            } finally {
                if (c != null)
                    c.close();
                // No pending headers were found, so there is nothing to wait for.
                if (found == 0)
                    stopSelf();
            }
            for (Map.Entry<Long, Long> entry : idToSend.entrySet()) {
                Log.d(TAG, "will try " + String.valueOf(entry.getKey()));
                Uri recordUri = DataContract.RecordedRouteEntry.buildRecRoutesUri(entry.getValue());
                String[] recordProjection = {"json_recroute"};
                Cursor r = null;
                try {
                    r = getContentResolver().query(recordUri, recordProjection, null, null, null);

                    // Example: headers 5 and 7 are found and the record of 7 is missing. Only 5
                    // gets a task, and the service runs until the reply for 5 arrives.
                    if (r.moveToFirst()) {
                        String recordJson = r.getString(0);
                        new FeedbackTask(recordJson, entry.getKey()).execute();
                    } else {
                        // Without its record nothing is sent, so the header waits for a later start.
                        idToSend.remove(entry.getKey());
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    // A failed query drops the id as well, so it cannot keep the service from
                    // stopping.
                    idToSend.remove(entry.getKey());
                } finally {
                    if (r != null)
                        r.close();
                }
            }
            // Covers the case where every record was missing or failed to load.
            if (idToSend.isEmpty())
                stopSelf();
        }
        // The system does not restart the service if it is killed. Unsent headers keep their flag
        // unset and are picked up on a later start.
        return Service.START_NOT_STICKY;
    }

    /**
     * Runs on the main thread. Manual feedback and untracked ids are ignored, but the emptiness
     * check still runs.
     */
    public void onEventMainThread(FeedbackMessage message) {
        if (message.isAutomatic()) {
            if (idToSend.containsKey(message.getDbId())) {
                idToSend.remove(message.getDbId());
                ContentValues cv = new ContentValues();
                cv.put("hasautofeedback", true);
                Uri headerUri = DataContract.RecordHeaderEntry.buildRecHeaderUri(message.getDbId());
                getContentResolver().update(headerUri, cv, null, null);
            }
        }
        if (idToSend.isEmpty())
            stopSelf();
    }

    /**
     * An error only stops tracking the id. The header stays unflagged, so it is tried again on a
     * later start.
     */
    public void onEventMainThread(FeedbackErrorMessage message) {
        if (message.isAutomatic()) {
            if (idToSend.containsKey(message.getDbId())) {
                idToSend.remove(message.getDbId());
            }
        }
        if (idToSend.isEmpty())
            stopSelf();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
