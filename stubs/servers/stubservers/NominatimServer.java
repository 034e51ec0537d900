// Stand-in for Nominatim (none can be had here): GET /search (street name, optional house number,
// optional viewbox with bounded=1) and GET /reverse answered from the Gazetteer.
package stubservers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NominatimServer extends StubServer {

    private static final Pattern HOUSE_NUMBER = Pattern.compile("(?<=^|\\s)\\d+[a-zA-Z]?(/\\d+[a-zA-Z]?)?(?=\\s|$)");

    private final Gazetteer gazetteer;

    public NominatimServer(Gazetteer gazetteer) throws IOException {
        this.gazetteer = gazetteer;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = Http.query(ex);
        if (path.equals("/search")) {
            // "Národní 5, Praha": the street and number come before the first comma
            String text = q.containsKey("q") ? q.get("q").split(",")[0] : "";
            Matcher m = HOUSE_NUMBER.matcher(text);
            String number = m.find() ? m.group() : null;
            String street = Gazetteer.fold(HOUSE_NUMBER.matcher(text).replaceAll(" ").replaceAll("\\s+", " "));
            double limit = Http.number(q, "limit");
            double[] box = null;
            if ("1".equals(q.get("bounded")) && q.containsKey("viewbox")) {
                String[] v = q.get("viewbox").split(",");
                box = new double[]{Double.parseDouble(v[0]), Double.parseDouble(v[1]), Double.parseDouble(v[2]), Double.parseDouble(v[3])};
            }
            JsonArray results = new JsonArray();
            for (Gazetteer.Entry e : gazetteer.entries()) {
                String name = Gazetteer.fold(e.name);
                boolean matches = !street.isEmpty() && (name.contains(street) || street.contains(name));
                boolean inside = box == null
                        || (e.lon >= Math.min(box[0], box[2]) && e.lon <= Math.max(box[0], box[2])
                        && e.lat >= Math.min(box[1], box[3]) && e.lat <= Math.max(box[1], box[3]));
                if (matches && inside && (Double.isNaN(limit) || results.size() < limit)) {
                    results.add(place(e, number));
                }
            }
            Http.send(ex, 200, results.toString());
        } else if (path.equals("/reverse")) {
            double lat = Http.number(q, "lat");
            double lon = Http.number(q, "lon");
            Gazetteer.Entry e = Double.isNaN(lat) || Double.isNaN(lon) ? null : gazetteer.nearest(lat, lon);
            Http.send(ex, 200, e == null ? "{\"error\":\"Unable to geocode\"}" : place(e, null).toString());
        } else {
            Http.send(ex, 404, null);
        }
    }

    private static JsonObject place(Gazetteer.Entry e, String number) {
        JsonObject address = new JsonObject();
        address.addProperty("road", e.name);
        if (number != null) {
            address.addProperty("house_number", number);
        }
        address.addProperty("city", Gazetteer.CITY);
        JsonObject place = new JsonObject();
        place.addProperty("lat", String.valueOf(e.lat));
        place.addProperty("lon", String.valueOf(e.lon));
        place.add("address", address);
        return place;
    }
}
