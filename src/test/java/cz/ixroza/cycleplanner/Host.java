package cz.ixroza.cycleplanner;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;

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

    /** A fresh default EventBus, so no subscriber or sticky event of an earlier test is left. */
    public static void resetEventBus() throws Exception {
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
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
}
