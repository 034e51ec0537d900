// Stand-in servers for tests and manual runs (the real backend, Pelias, Nominatim and DPNK servers
// can't be had here): starts all four on 127.0.0.1 and points the app's address settings
// (system properties read by utils.NetworkHelper) at them.
package stubservers;

import java.io.IOException;

public final class StubServers {

    public static final String BACKEND = "cycleplanner.backend";
    public static final String PELIAS = "cycleplanner.pelias";
    public static final String NOMINATIM = "cycleplanner.nominatim";
    public static final String DPNK = "cycleplanner.dpnk";

    public final Gazetteer gazetteer;
    public final RoutingServer routing;
    public final PeliasServer pelias;
    public final NominatimServer nominatim;
    public final DpnkServer dpnk;

    private StubServers() throws IOException {
        gazetteer = Gazetteer.load();
        routing = new RoutingServer(gazetteer);
        pelias = new PeliasServer(gazetteer);
        nominatim = new NominatimServer(gazetteer);
        dpnk = new DpnkServer();
    }

    /** Starts the four servers and sets the cycleplanner.* system properties to their base URLs. */
    public static StubServers start() throws IOException {
        StubServers s = new StubServers();
        System.setProperty(BACKEND, s.routing.baseUrl());
        System.setProperty(PELIAS, s.pelias.baseUrl());
        System.setProperty(NOMINATIM, s.nominatim.baseUrl());
        System.setProperty(DPNK, s.dpnk.baseUrl());
        return s;
    }

    /** Stops the servers and clears the properties, so the app's defaults apply again. */
    public void stop() {
        routing.stop();
        pelias.stop();
        nominatim.stop();
        dpnk.stop();
        System.clearProperty(BACKEND);
        System.clearProperty(PELIAS);
        System.clearProperty(NOMINATIM);
        System.clearProperty(DPNK);
    }

    /** Runs the servers alone (from the project root) until killed. */
    public static void main(String[] args) throws IOException {
        StubServers s = start();
        System.out.println(BACKEND + "=" + s.routing.baseUrl());
        System.out.println(PELIAS + "=" + s.pelias.baseUrl());
        System.out.println(NOMINATIM + "=" + s.nominatim.baseUrl());
        System.out.println(DPNK + "=" + s.dpnk.baseUrl());
    }
}
