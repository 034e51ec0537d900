// A stand-in server: a JDK HttpServer on loopback that answers the app in place of a server that
// can't be had here (the backend, Pelias, Nominatim, DPNK).
package stubservers;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;

abstract class StubServer implements HttpHandler {

    protected final HttpServer server;

    StubServer() throws IOException {
        server = Http.start(this);
    }

    /** http://127.0.0.1:port/ */
    public String baseUrl() {
        return Http.url(server);
    }

    public void stop() {
        server.stop(0);
    }
}
