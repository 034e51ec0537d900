package cz.ixroza.cycleplanner.ui;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import cz.ixroza.cycleplanner.Host;
import cz.ixroza.cycleplanner.dbtasks.SaveRecordTask;
import cz.ixroza.cycleplanner.pojos.RecordedRoute;
import cz.ixroza.cycleplanner.provider.DataContract.RecordHeaderEntry;

/** Test helper: a short ride across Prague saved as the navigation service saves it. */
final class Rides {

    static final int FIXES = 3;

    private Rides() {
    }

    /** Saves the ride with SaveRecordTask (the given flags) and lets its work finish. */
    static void save(Integer... flags) throws Exception {
        RecordedRoute route = new RecordedRoute();
        long start = System.currentTimeMillis() - 600000L;
        double[][] points = {{50.0755, 14.4378}, {50.0790, 14.4300}, {50.0830, 14.4210}};
        for (int i = 0; i < FIXES; i++) {
            Location l = new Location("gps");
            l.setLatitude(points[i][0]);
            l.setLongitude(points[i][1]);
            l.setAltitude(200 + i);
            l.setTime(start + i * 60000L);
            l.setSpeed(5f);
            route.recordLocation(l);
        }
        new SaveRecordTask(RuntimeEnvironment.getApplication(), route, 1L).execute(flags).get(20, TimeUnit.SECONDS);
        Host.idle();
    }

    /** One column of a ride's header row. */
    static long header(long id, String column) {
        Context c = RuntimeEnvironment.getApplication();
        Cursor cursor = c.getContentResolver().query(RecordHeaderEntry.buildRecHeaderUri(id),
                new String[]{column}, null, null, null);
        try {
            cursor.moveToFirst();
            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }
}
