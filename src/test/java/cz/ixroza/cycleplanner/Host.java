package cz.ixroza.cycleplanner;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import butterknife.internal.DebouncingOnClickListener;
import de.greenrobot.event.EventBus;
import stubservers.StubServers;

import static org.robolectric.Shadows.shadowOf;

/** The host's part under Robolectric: the stand-in servers, started services and idle loopers. */
public final class Host {

    private static StubServers servers;

    private Host() {
    }

    /** Starts the stand-in servers once and points the app's address settings at them. */
    public static StubServers servers() throws Exception {
        if (servers == null) {
            servers = StubServers.start();
        }
        return servers;
    }

    /**
     * Points an address setting at a loopback server that answers every request with this status
     * and body, until closed: for replies that the stand-ins never give.
     */
    public static AutoCloseable answering(String setting, int status, String body) throws Exception {
        servers();
        String old = System.getProperty(setting);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        System.setProperty(setting, "http://" + server.getAddress().getAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + "/");
        return () -> {
            server.stop(0);
            System.setProperty(setting, old);
        };
    }

    /**
     * A fresh default EventBus, so no subscriber or sticky event of an earlier test is left. Also
     * opens ButterKnife's click gate again: a bound click shuts it for all views and re-opens it by a
     * post to the main looper, which Robolectric drops when a test ends before idling.
     */
    public static void resetEventBus() throws Exception {
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
        Field gate = DebouncingOnClickListener.class.getDeclaredField("enabled");
        gate.setAccessible(true);
        gate.set(null, true);
    }

    /**
     * Creates and starts each service that the app asked the system to start, as the host does,
     * and idles the main looper in between, until no start is pending.
     */
    @SuppressWarnings("unchecked")
    public static void runServices() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        idle();
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
            idle();
        }
    }

    /** Lets background work finish and runs what it posted to the main looper. */
    public static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A GPS fix at 5 m accuracy and 5 m/s, delivered through Robolectric's LocationManager; time in ms. */
    public static void fix(double lat, double lon, long time) throws InterruptedException {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(5);
        fix.setSpeed(5);
        fix.setTime(time);
        fix.setElapsedRealtimeNanos(time * 1000000L);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
        idle();
    }

    /** Clicks an item of the popup menu that the activity shows last. */
    public static void popupItem(Activity activity, int position) throws InterruptedException {
        List<View> views = ((ShadowWindowManagerImpl) shadowOf(activity.getWindowManager())).getViews();
        ListView list = list(views.get(views.size() - 1));
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle();
    }

    private static ListView list(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    /** Number of rows behind a content URI of the app's provider. */
    public static int rows(Uri uri) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }
}
