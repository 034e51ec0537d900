package cz.ixroza.cycleplanner.routing;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.util.LruCache;

import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.api.backend.WrappedPlans;
import cz.ixroza.cycleplanner.dbtasks.ORMTools;
import cz.ixroza.cycleplanner.dbtasks.SavePlansTask;
import cz.ixroza.cycleplanner.messages.DownloadMessage;
import cz.ixroza.cycleplanner.pojos.RequestPlaces;
import cz.ixroza.cycleplanner.utils.ConnectionUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * Plans route on background from {@linkplain RequestPlaces}.
 *
 * Provides cache for routes.
 * Posts {@link cz.ixroza.cycleplanner.messages.DownloadMessage} upon each state change.
 *
 * @see cz.ixroza.cycleplanner.messages.DownloadMessage
 */
public class PlannerService extends IntentService {

    /**
     * With this EventBus, subscriber methods named onEventMainThread are delivered on the main
     * thread.
     */
    public interface PlannedCallback {
        public void onEventMainThread(DownloadMessage message);
    }

    public static final String PLAN_IDENTIFIER = "cz.ixroza.cycleplanner.routing.PLAN_IDENTIFIER";
    public static final String PLAN_PLACES = "cz.ixroza.cycleplanner.routing.PLAN_PLACES";
    public static final String PLAN_SPEED = "cz.ixroza.cycleplanner.routing.PLAN_SPEED";
    public static final String PLAN_ID = "cz.ixroza.cycleplanner.routing.PLAN_ID";

    private static final String TAG = PlannerService.class.getSimpleName();

    /**
     * Holds at most 3 plan sets keyed by response id. Being static, it is shared by every intent
     * while the process lives.
     */
    private static final LruCache<Long, WrappedPlans> cache = new LruCache<>(3);

    /**
     * Requests route for the provided {@linkplain RequestPlaces} asynchronously.
     *
     * Tool for registration of result callback is {@link de.greenrobot.event.EventBus}.
     * Each requested route has to have own {@code tag}.
     *
     * @param context context of activity which started the request
     * @param places start, destination and waypoints pair
     * @param speedString the speed in String
     * @param tag the tag for differentiation of requests
     *
     * @see cz.ixroza.cycleplanner.messages.DownloadMessage
     */
    public static void requestPlans(Context context, RequestPlaces places, String speedString, String tag) {
        // A null context makes the request a silent no-op. No message is ever posted for it.
        if (context == null) { return; }
        final Intent intent = new Intent(context, PlannerService.class);
        intent.putExtra(PLAN_PLACES, places);
        intent.putExtra(PLAN_SPEED, speedString);
        intent.putExtra(PLAN_IDENTIFIER, tag);
        context.startService(intent);
    }

    /**
     * Requests route for the provided {@linkplain WrappedPlans#getResponseId()} asynchronously.
     *
     * Tool for registration of result callback is {@link de.greenrobot.event.EventBus}.
     *
     * @param context context of activity which started the request
     * @param responseId the unique response identifier
     * @param tag the tag for differentiation of requests
     *
     * @see cz.ixroza.cycleplanner.messages.DownloadMessage
     */
    public static void requestPlans(Context context, long responseId, String tag) {
        if (context == null) { return; }
        final Intent intent = new Intent(context, PlannerService.class);
        intent.putExtra(PLAN_ID, responseId);
        intent.putExtra(PLAN_IDENTIFIER, tag);
        context.startService(intent);
    }

    /**
     * Constructor required for android.
     */
    public PlannerService() {
        super("PlannerService");
    }

    /**
     * Handles the given {@linkplain #PLAN_PLACES} or {@linkplain #PLAN_ID}, downloads and caches routes.
     *
     * @param intent the intent describing the request
     * @see #requestPlans(android.content.Context, cz.ixroza.cycleplanner.pojos.RequestPlaces, String, String)
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A tag is required, plus either a response id or both places and speed. Anything else is
        // dropped with a warning.
        if (!intent.hasExtra(PLAN_IDENTIFIER) ||
                !(intent.hasExtra(PLAN_ID) || (intent.hasExtra(PLAN_PLACES) && intent.hasExtra(PLAN_SPEED)))) {
            Log.w(TAG, "Incomplete intent received");
            return;
        }

        final String tag = intent.getStringExtra(PLAN_IDENTIFIER);
        // When both forms are present, places and speed win over the response id.
        if (intent.hasExtra(PLAN_PLACES) && intent.hasExtra(PLAN_SPEED)) {
            RequestPlaces places = intent.getParcelableExtra(PLAN_PLACES);
            String speed = intent.getStringExtra(PLAN_SPEED);
            requestPlanId(places, speed, tag);
        } else if (intent.hasExtra(PLAN_ID)) {
            long id = intent.getLongExtra(PLAN_ID, 0);
            requestPlans(id, tag);
        }
    }

    private void requestPlanId(RequestPlaces places, String speedString, String tag) {
        // Old database plans are pruned only while the memory cache is still empty, that is,
        // before anything has been cached in this process.
        if (cache.size() == 0) {
            ORMTools.cleanOldCachedPlans(getContentResolver());
        }

        Long responseId = null;
        WrappedPlans plans = null;
        // The hash of places and speed keys the database lookup. A hit skips the network and
        // reports its stored response id.
        final String hash = ORMTools.getRequestHash(places, speedString);
        plans = ORMTools.lookupCachedPlans(hash, getContentResolver());
        if (plans == null) {
            if (!ConnectionUtils.isConnected(PlannerService.this)) {
                EventBus.getDefault().post(new DownloadMessage(tag, R.string.plan_no_connetion));
                return;
            }

            // A progress message goes out before the blocking network calls.
            EventBus.getDefault().post(new DownloadMessage(tag));

            String planUrl = CycleplannerService.requestPlansUrl(places, speedString, tag);
            if (planUrl != null) {
                final Uri uri = Uri.parse(planUrl);
                // The Location URL ends in the response id, for example ".../journeys/42" gives
                // 42.
                final String stringId = uri.getLastPathSegment();
                try {
                    responseId = Long.parseLong(stringId);
                    plans = CycleplannerService.downloadPlans(responseId, tag);
                    // Plans that failed to parse are neither cached nor saved. The id is still
                    // reported below.
                    if (plans != null) {
                        cache.put(responseId, plans);
                        SavePlansTask task = new SavePlansTask(this, hash);
                        task.execute(plans);
                    }
                } catch (NumberFormatException ex) {
                    // responseId stays null, reported as a plan error below
                    responseId = null;
                } catch(IOException ex) {
                    EventBus.getDefault().post(new DownloadMessage(tag, true, responseId, R.string.plan_download_error, null));
                    return;
                }
            }
        } else {
            responseId = plans.getResponseId();
        }

        // A success message carries only the id, never the plans themselves.
        if (responseId != null) {
            EventBus.getDefault().post(new DownloadMessage(tag, true, responseId, 0, null));
        } else {
            EventBus.getDefault().post(new DownloadMessage(tag, R.string.plan_error));
        }
    }

    private void requestPlans(long id, String tag) {
        if (cache.size() == 0) {
            ORMTools.cleanOldCachedPlans(getContentResolver());
        }

        // Lookup order is memory, then database, then network. Database hits are promoted into the
        // memory cache.
        WrappedPlans plans = cache.get(id);
        if (plans == null) {
            plans = ORMTools.loadPlansByResponseId(id, getContentResolver());
            if (plans != null) {
                cache.put(id, plans);
            }
        }

        if (plans == null) {
            if (!ConnectionUtils.isConnected(PlannerService.this)) {
                EventBus.getDefault().post(new DownloadMessage(tag, R.string.plan_no_connetion));
                return;
            }

            EventBus.getDefault().post(new DownloadMessage(tag));

            try {
                plans = CycleplannerService.downloadPlans(id, tag);
                if (plans != null) {
                    cache.put(id, plans);
                    // No request places are known here, so the plans are saved with an empty hash.
                    SavePlansTask task = new SavePlansTask(this, "");
                    task.execute(plans);
                }
            } catch(IOException ex) {
                EventBus.getDefault().post(new DownloadMessage(tag, true, id, R.string.plan_download_error, null));
                return;
            }
        }

        if (plans != null) {
            EventBus.getDefault().post(new DownloadMessage(tag, true, id, 0, plans));
        } else {
            // Null plans after a successful download mean the body was empty, malformed or not OK.
            EventBus.getDefault().post(new DownloadMessage(tag, true, id, R.string.plan_parse_error, null));
        }
    }
}
