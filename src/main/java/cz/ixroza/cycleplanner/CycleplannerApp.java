/*
 * Starts ACRA crash reporting when the process is created, and hands out a single Google Analytics
 * tracker that is built the first time it is asked for.
 */
package cz.ixroza.cycleplanner;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * Sets up crash reporting and holds the analytics tracker.
 */
@ReportsCrashes
public class CycleplannerApp extends Application {

    /**
     * Placeholder analytics property id.
     */
    private static final String TRACKING_ID = "UA-00000000-0";

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate and reads its settings from the @ReportsCrashes annotation on
        // this class.
        ACRA.init(this);
    }

    /**
     * The method is synchronized, so two threads calling at once cannot each build a tracker, and
     * every later call returns the same one.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
        }
        return mTracker;
    }
}
