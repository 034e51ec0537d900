// Stand-in for the Pelias geocoder (none can be had here): GET /suggest/nearby and GET /reverse
// answered from the Gazetteer as GeoJSON feature collections.
package stubservers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class PeliasServer extends StubServer {

    private final Gazetteer gazetteer;

    public PeliasServer(Gazetteer gazetteer) throws IOException {
        this.gazetteer = gazetteer;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = Http.query(ex);
        double lat = Http.number(q, "lat");
        double lon = Http.number(q, "lon");
        List<Gazetteer.Entry> found = new ArrayList<>();
        if (path.equals("/suggest/nearby")) {
            String input = Gazetteer.fold(q.containsKey("input") ? q.get("input") : "");
            double size = Http.number(q, "size");
            List<Gazetteer.Entry> all = Double.isNaN(lat) || Double.isNaN(lon) ? gazetteer.entries() : gazetteer.byDistance(lat, lon);
            for (Gazetteer.Entry e : all) {
                if (!input.isEmpty() && Gazetteer.fold(e.name).contains(input) && (Double.isNaN(size) || found.size() < size)) {
                    found.add(e);
                }
            }
        } else if (path.equals("/reverse")) {
            Gazetteer.Entry e = Double.isNaN(lat) || Double.isNaN(lon) ? null : gazetteer.nearest(lat, lon);
            if (e != null) {
                found.add(e);
            }
        } else {
            Http.send(ex, 404, null);
            return;
        }
        JsonArray features = new JsonArray();
        for (Gazetteer.Entry e : found) {
            JsonArray coordinates = new JsonArray();
            coordinates.add(e.lon);
            coordinates.add(e.lat);
            JsonObject geometry = new JsonObject();
            geometry.addProperty("type", "Point");
            geometry.add("coordinates", coordinates);
            JsonObject properties = new JsonObject();
            properties.addProperty("text", e.name + ", " + Gazetteer.CITY + ", " + Gazetteer.COUNTRY);
            JsonObject feature = new JsonObject();
            feature.addProperty("type", "Feature");
            feature.add("geometry", geometry);
            feature.add("properties", properties);
            features.add(feature);
        }
        JsonObject result = new JsonObject();
        result.addProperty("type", "FeatureCollection");
        result.add("features", features);
        Http.send(ex, 200, result.toString());
    }
}
