/*
 * Shows one saved ride that RecordLoader loads for the header id in the intent, and passes it on
 * either as feedback through FeebackActivity or as a GPX upload to DPNK. The loader fills the
 * views in onLoadFinished and is restarted whenever a RecordUpdatedMessage arrives on the
 * EventBus. The same bus carries the feedback results and the GpxFileMessage that WriteGpxTask
 * posts. A DPNK send runs as follows: the dialog, a password login only when no token is stored,
 * the GPX written in the background, then an upload with a Bearer token. A 401 leads to one token
 * refresh and one retry.
 */
package cz.ixroza.cycleplanner.ui;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.api.dpnk.AccessToken;
import cz.ixroza.cycleplanner.api.dpnk.LoginService;
import cz.ixroza.cycleplanner.api.dpnk.SavedResponse;
import cz.ixroza.cycleplanner.dbtasks.RecordLoader;
import cz.ixroza.cycleplanner.dbtasks.SaveRecordTask;
import cz.ixroza.cycleplanner.messages.FeedbackErrorMessage;
import cz.ixroza.cycleplanner.messages.FeedbackMessage;
import cz.ixroza.cycleplanner.messages.GpxFileMessage;
import cz.ixroza.cycleplanner.messages.RecordUpdatedMessage;
import cz.ixroza.cycleplanner.pojos.FullRecord;
import cz.ixroza.cycleplanner.provider.DataContract;
import cz.ixroza.cycleplanner.utils.DirectionInstructionUtils;
import cz.ixroza.cycleplanner.utils.GeoUtils;
import cz.ixroza.cycleplanner.utils.NetworkHelper;
import cz.ixroza.cycleplanner.utils.PrefUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

/**
 * One recorded ride: its places, date, distance, duration and average speed. From here the ride
 * gets full feedback (FeebackActivity) or is sent to DPNK as a GPX file.
 */
public class RecordActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<FullRecord> {
    private static final String TAG = RecordActivity.class.getSimpleName();

    /**
     * Intent extra key for the record header's database id. buildIntent sets it, and onCreate
     * reads it with 0 as the default when it is absent.
     */
    public static final String HEADER_ID = "cz.ixroza.cycleplanner.ui.RecordActivity.HEADER_ID";

    /**
     * Id of the single loader. restartLoader uses the same id, so the old load is replaced rather
     * than a second one added.
     */
    private static final int RECORD_LOADER = 0;

    /**
     * Filled by ButterKnife.bind in onCreate. recordLayout is also the anchor of every Snackbar on
     * this screen.
     */
    @Bind(R.id.record_layout) LinearLayout recordLayout;
    @Bind(R.id.record_toolbar) Toolbar toolbar;
    @Bind(R.id.record_places) TextView recordPlaces;
    @Bind(R.id.record_date) TextView recordDate;
    @Bind(R.id.record_distance) TextView recordDistance;
    @Bind(R.id.record_duration) TextView recordDuration;
    @Bind(R.id.record_avg_speed) TextView recordAvgSpeed;
    @Bind(R.id.record_rating) RatingBar recordRating;
    @Bind(R.id.record_feedback) Button recordFeedback;
    @Bind(R.id.record_dpnk) Button recordDpnk;

    /**
     * Database id of the record header. It is used for the loader query, the GPX file name, the
     * feedback intent, the event filters and the row markHeader updates.
     */
    private long headerId;
    /**
     * Last loaded ride, null until the first onLoadFinished. openFeedback and WriteGpxTask read
     * the route and start time from it.
     */
    private FullRecord record;

    /**
     * For example, buildIntent(ctx, 42) gives an intent whose HEADER_ID extra is 42.
     */
    public static Intent buildIntent(Context context, long headerId) {
        Intent intent = new Intent(context, RecordActivity.class);
        intent.putExtra(HEADER_ID, headerId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_activity);
        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout. setSupportActionBar below needs the bound toolbar.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.record_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        headerId = getIntent().getLongExtra(HEADER_ID, 0);
        // Registering here and unregistering in onDestroy keeps the onEventMainThread handlers
        // live for the activity's whole life.
        EventBus.getDefault().register(this);
        // initLoader reuses an existing loader with this id after a configuration change instead
        // of querying again. Each result arrives in onLoadFinished.
        getLoaderManager().initLoader(RECORD_LOADER, null, this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just finishes, returning to whichever screen started this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<FullRecord> onCreateLoader(int id, Bundle args) {
        // Called by the LoaderManager for RECORD_LOADER, both on the first init and on each
        // restartLoader.
        return new RecordLoader(this, headerId);
    }

    @Override
    public void onLoadFinished(Loader<FullRecord> loader, FullRecord data) {
        record = data;
        String origin = data.getOrigin();
        String destination = data.getDestination();
        // Names stay "placeholder" until reverse geocoding has filled them in.
        if (origin != null && destination != null
                && !SaveRecordTask.PLACEHOLDER.equals(origin) && !SaveRecordTask.PLACEHOLDER.equals(destination)) {
            recordPlaces.setText(origin + " - " + destination);
        } else {
            recordPlaces.setText(R.string.records_default_row);
        }
        recordDate.setText(GeoUtils.getDate(data.getStartTimestamp()));
        // The distance is cast to int, so its fractional part is dropped: 1234.9 becomes 1234.
        recordDistance.setText(DirectionInstructionUtils.getLengthString((int) data.getDistance()));
        // The stored duration is divided by 1000 with integer truncation before formatting: 125400
        // becomes 125.
        recordDuration.setText(DirectionInstructionUtils.getDurationString((int) (data.getDuration() / 1000)));
        // Average speed gets the raw duration and distance, without the conversions used above.
        recordAvgSpeed.setText(GeoUtils.getAvgSpeed(data.getDuration(), data.getDistance()));
        // Both sends need the recorded route.
        boolean hasRoute = data.getRecord() != null;
        recordFeedback.setEnabled(hasRoute);
        recordDpnk.setEnabled(hasRoute);
    }

    @Override
    public void onLoaderReset(Loader<FullRecord> loader) {
    }

    /**
     * The reverse geocoding of a saved ride has named its origin or destination.
     */
    public void onEventMainThread(RecordUpdatedMessage message) {
        // Restarting drops the current result and queries again, so the places line can switch
        // from the default row to the real names.
        getLoaderManager().restartLoader(RECORD_LOADER, null, this);
    }

    @OnClick(R.id.record_feedback)
    public void openFeedback() {
        // Opens the full form, seeding it with the route, the rating shown here truncated to whole
        // stars (3.5 becomes 3) and the header id that its result messages carry back.
        Intent intent = new Intent(this, FeebackActivity.class);
        intent.putExtra(FeebackActivity.FULL_FEEDBACK, true);
        // The stored JSON was written with LocationJson, as FeedbackTask reads it.
        intent.putExtra(FeebackActivity.ROUTE_JSON, record.getRecordJson());
        intent.putExtra(FeebackActivity.INIT_RATING, (int) recordRating.getRating());
        intent.putExtra(FeebackActivity.DB_ID, headerId);
        startActivity(intent);
    }

    public void onEventMainThread(FeedbackMessage message) {
        // Only replies for this ride that the user asked for count. Automatic feedback and
        // messages about other rides are ignored; a matching reply sets the header's feedback
        // flag.
        if (message.getDbId() == headerId && !message.isAutomatic()) {
            markHeader(DataContract.RecordHeaderEntry.COLUMN_HASFEEDBACK);
            Snackbar.make(recordLayout, R.string.record_feedback_sent, Snackbar.LENGTH_LONG).show();
        }
    }

    public void onEventMainThread(FeedbackErrorMessage message) {
        if (message.getDbId() == headerId && !message.isAutomatic()) {
            Snackbar.make(recordLayout, R.string.record_feedback_failed, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Sets one flag column to 1 on the header row whose _id is headerId. The id is passed as a
     * selection argument.
     */
    private void markHeader(String column) {
        ContentValues values = new ContentValues();
        values.put(column, 1);
        getContentResolver().update(DataContract.RecordHeaderEntry.CONTENT_URI, values, "_id=?",
                new String[]{String.valueOf(headerId)});
    }

    @OnClick(R.id.record_dpnk)
    public void sendToDpnk() {
        // Without a DPNK server there is nothing to log in to or upload to, so the dialog never
        // opens.
        if (NetworkHelper.dpnkUrl() == null) {
            Snackbar.make(recordLayout, R.string.dpnk_no_server, Snackbar.LENGTH_LONG).show();
            return;
        }
        // With no stored token, the dialog must ask for credentials. With a token, the login part
        // is hidden and the send goes straight to writing the GPX.
        final boolean signIn = PrefUtils.loadToken(this) == null;
        View view = getLayoutInflater().inflate(R.layout.record_dpnk_dialog, null);
        final EditText username = (EditText) view.findViewById(R.id.dpnk_username);
        final EditText password = (EditText) view.findViewById(R.id.dpnk_password);
        final RadioGroup direction = (RadioGroup) view.findViewById(R.id.dpnk_direction);
        if (signIn) {
            // Prefills the account name stored by the last successful login.
            username.setText(PrefUtils.getAccountName(this));
        } else {
            view.findViewById(R.id.dpnk_login).setVisibility(View.GONE);
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.record_send_dpnk)
                .setView(view)
                .setPositiveButton(R.string.dpnk_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any state other than the from-work button being checked, including no
                        // choice at all, sends TO_WORK.
                        String dir = direction.getCheckedRadioButtonId() == R.id.dpnk_from_work
                                ? LoginService.FROM_WORK : LoginService.TO_WORK;
                        if (signIn) {
                            login(username.getText().toString(), password.getText().toString(), dir);
                        } else {
                            new WriteGpxTask(dir).execute();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void login(final String name, String password, final String direction) {
        // This is a password grant request authenticated with the client's Basic header. On
        // success, the token and name are stored before the GPX is written, so upload finds the
        // token.
        tokenService().getAccessToken(LoginService.AUTH_GRANT_PASSWORD, name, password,
                LoginService.AUTH_SCOPE, new Callback<AccessToken>() {
                    @Override
                    public void success(AccessToken token, Response response) {
                        PrefUtils.storeToken(RecordActivity.this, token);
                        PrefUtils.setAccountName(RecordActivity.this, name);
                        new WriteGpxTask(direction).execute();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.d(TAG, "login failed: " + error.getMessage());
                        Snackbar.make(recordLayout, R.string.dpnk_login_failed, Snackbar.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * There is one cache file per header id, for example record_42.gpx, and a second send
     * overwrites it. The GpxFileMessage handler compares against this path.
     */
    private File gpxFile() {
        return new File(getCacheDir(), "record_" + headerId + ".gpx");
    }

    /**
     * The GPX file has been written; uploads it with the stored token.
     */
    public void onEventMainThread(GpxFileMessage message) {
        // Files are compared by path, so a message about another ride's file is ignored.
        if (gpxFile().equals(message.getGpx())) {
            // Passing true allows one token refresh if the server answers 401.
            upload(message, true);
        }
    }

    /**
     * Sends the GPX file together with the date and direction as typed parts. On success the
     * header's DPNK flag is set. The refresh path calls back in with mayRefresh false, so a second
     * 401 ends in the failure Snackbar instead of looping.
     */
    private void upload(final GpxFileMessage message, final boolean mayRefresh) {
        final AccessToken token = PrefUtils.loadToken(this);
        LoginService service = service("Bearer " + token.getAccessToken());
        service.uploadGpxFile(new TypedFile("application/gpx+xml", message.getGpx()),
                new TypedString(message.getDate()), new TypedString(message.getType()),
                new Callback<SavedResponse>() {
                    @Override
                    public void success(SavedResponse savedResponse, Response response) {
                        markHeader(DataContract.RecordHeaderEntry.COLUMN_HASDPNK);
                        Snackbar.make(recordLayout, R.string.dpnk_sent, Snackbar.LENGTH_LONG).show();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.d(TAG, "upload failed: " + error.getMessage());
                        // A network error carries no response, so only a real HTTP 401 triggers
                        // the refresh. Any other status shows the send-failed message.
                        if (mayRefresh && error.getResponse() != null && error.getResponse().getStatus() == 401) {
                            refreshAndUpload(token, message);
                        } else {
                            Snackbar.make(recordLayout, R.string.dpnk_send_failed, Snackbar.LENGTH_LONG).show();
                        }
                    }
                });
    }

    private void refreshAndUpload(AccessToken token, final GpxFileMessage message) {
        // Uses the refresh token of the token the server refused, authenticated with the client
        // Basic header as login is.
        tokenService().getRefreshedToken(LoginService.AUTH_GRANT_REFRESH, token.getRefreshToken(),
                new Callback<AccessToken>() {
                    @Override
                    public void success(AccessToken newToken, Response response) {
                        PrefUtils.storeToken(RecordActivity.this, newToken);
                        // Passing false prevents another refresh if the new token is refused too.
                        upload(message, false);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.d(TAG, "refresh failed: " + error.getMessage());
                        // The token is dead: the next send asks for the password again.
                        PrefUtils.storeToken(RecordActivity.this, null);
                        Snackbar.make(recordLayout, R.string.dpnk_login_failed, Snackbar.LENGTH_LONG).show();
                    }
                });
    }

    private LoginService tokenService() {
        // The client id and secret, joined with a colon and Base64-encoded without line breaks,
        // form the HTTP Basic credentials for the token calls.
        String client = LoginService.CLIENT_ID + ":" + LoginService.CLIENT_SECRET;
        return service("Basic " + Base64.encodeToString(client.getBytes(), Base64.NO_WRAP));
    }

    private LoginService service(final String authorization) {
        // A new RestAdapter is built per call. Its interceptor adds the given Authorization header
        // to every request, so one interface serves both the Basic token calls and the Bearer
        // uploads.
        return new RestAdapter.Builder()
                .setEndpoint(NetworkHelper.dpnkUrl())
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader("Authorization", authorization);
                    }
                })
                .build().create(LoginService.class);
    }

    /**
     * Writes the ride's fixes as GPX 1.1 into the cache directory, then posts a GpxFileMessage.
     */
    private class WriteGpxTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * These fields are filled when the task is built on the main thread. The background work
         * then reads only the values taken at that moment, not record.
         */
        private final String direction;
        private final File file = gpxFile();
        private final List<Location> locations = record.getRecord().getLocations();
        /**
         * Date formatted for DPNK from the ride's start. It travels with the file in the message.
         */
        private final String date = GeoUtils.getDPNKDate(record.getStartTimestamp());

        WriteGpxTask(String direction) {
            this.direction = direction;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // GPX times are UTC with a literal Z suffix, and Locale.US keeps the digits ASCII
            // whatever the device locale. A fix at time 0 prints 1970-01-01T00:00:00Z.
            SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            time.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                // Encoded as UTF-8 to match the XML declaration written first.
                Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
                try {
                    out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                            + "<gpx version=\"1.1\" creator=\"Cycleplanner\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n"
                            + "<trk><trkseg>\n");
                    // Writes one trkpt per fix in stored order. An empty list still gives a
                    // well-formed empty segment.
                    for (Location l : locations) {
                        out.write("<trkpt lat=\"" + l.getLatitude() + "\" lon=\"" + l.getLongitude() + "\">"
                                + "<ele>" + l.getAltitude() + "</ele>"
                                + "<time>" + time.format(new Date(l.getTime())) + "</time></trkpt>\n");
                    }
                    out.write("</trkseg></trk>\n</gpx>\n");
                } finally {
                    // The writer is closed even when a write fails. A failing close also lands in
                    // the catch below.
                    out.close();
                }
            } catch (IOException e) {
                Log.w(TAG, "gpx not written: " + e);
                return false;
            }
            // Posted from the background thread; EventBus hands it to onEventMainThread on the
            // main thread, which starts the upload. Only a completely written file is announced.
            EventBus.getDefault().post(new GpxFileMessage(file, direction, date));
            return true;
        }

        @Override
        protected void onPostExecute(Boolean written) {
            // Only failures show here, because success is reported after the upload.
            if (!written) {
                Snackbar.make(recordLayout, R.string.dpnk_gpx_failed, Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
