// Stand-in for the cycle-planner backend (the real planner can't be had here): POST journeys
// stores a CycleplannerRequest, GET journeys/{id} answers four plans computed from it (simple
// geometric paths through origin, waypoints and destination, named from the Gazetteer), POST
// feedback keeps the (gzip) JSON feedback for tests.
package stubservers;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;

public final class RoutingServer extends StubServer {

    private static final String BASE = "/api/v2/";
    private static final double STEP_METRES = 200;
    /** Road types per profile, alternating over the pieces of a leg. */
    private static final String[][] ROADS = {
            {"SECONDARY", "PRIMARY"}, {"CYCLEWAY", "TERTIARY"}, {"TERTIARY", "CYCLEWAY"}, {"FOOTWAY", "CYCLEWAY"}};

    private final Gazetteer gazetteer;
    private final Gson gson = new Gson();
    private final AtomicLong ids = new AtomicLong();
    private final Map<Long, JsonObject> requests = new ConcurrentHashMap<>();
    private final Map<Long, String> responses = new ConcurrentHashMap<>();
    private final List<JsonObject> feedback = new CopyOnWriteArrayList<>();

    public RoutingServer(Gazetteer gazetteer) throws IOException {
        this.gazetteer = gazetteer;
    }

    /** http://127.0.0.1:port/api/v2/ */
    @Override
    public String baseUrl() {
        return Http.url(server) + BASE.substring(1);
    }

    public Map<Long, JsonObject> requests() {
        return requests;
    }

    public List<JsonObject> feedback() {
        return feedback;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if (path.equals(BASE + "journeys") && method.equals("POST")) {
            JsonObject request = Http.object(Http.body(ex));
            String response;
            long id = ids.incrementAndGet();
            try {
                response = gson.toJson(response(id, request));
            } catch (RuntimeException e) {
                Http.send(ex, 400, "{\"error\":\"bad request\"}");
                return;
            }
            requests.put(id, request);
            responses.put(id, response);
            ex.getResponseHeaders().set("Location", baseUrl() + "journeys/" + id);
            Http.send(ex, 201, null);
        } else if (path.startsWith(BASE + "journeys/") && method.equals("GET")) {
            String response = null;
            try {
                response = responses.get(Long.parseLong(path.substring((BASE + "journeys/").length())));
            } catch (NumberFormatException e) {
                // not an id
            }
            Http.send(ex, response == null ? 404 : 200, response);
        } else if (path.equals(BASE + "feedback") && method.equals("POST")) {
            InputStream in = ex.getRequestBody();
            if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            JsonObject json;
            try {
                json = Http.object(new String(Http.read(in), StandardCharsets.UTF_8));
            } catch (IOException e) {
                json = null;
            }
            if (json == null) {
                Http.send(ex, 400, "{\"error\":\"not a JSON object\"}");
                return;
            }
            feedback.add(json);
            Http.send(ex, 200, null);
        } else {
            Http.send(ex, 404, null);
        }
    }

    // ---- JSON shapes of the fixed contract ----

    static final class Coord {
        int latE6;
        int lonE6;
        int elevation;
        String type;

        Coord(double lat, double lon, int elevation, String type) {
            latE6 = (int) Math.round(lat * 1e6);
            lonE6 = (int) Math.round(lon * 1e6);
            this.elevation = elevation;
            this.type = type;
        }
    }

    static final class Step {
        Coord coordinate;
        int distanceToNextStep;
        int angle;
        String surface;
        String roadType;
        String streetName;
        int travelTimeToNextStep;
    }

    static final class Box {
        Coord topLeft;
        Coord bottomRight;
    }

    static final class Plan {
        long planId;
        int length;
        int duration;
        int elevationGain;
        int elevationDrop;
        Box boundingBox;
        List<Step> steps = new ArrayList<>();
    }

    static final class Response {
        String status = "OK";
        long responseId;
        List<Plan> plans = new ArrayList<>();
    }

    /** A point of a path; road is the road type of the segment leaving it. */
    private static final class Pt {
        final double lat;
        final double lon;
        final double ele;
        final String type;
        String road;

        Pt(double lat, double lon, double ele, String type) {
            this.lat = lat;
            this.lon = lon;
            this.ele = ele;
            this.type = type;
        }

        double to(Pt o) {
            return Gazetteer.distance(lat, lon, o.lat, o.lon);
        }

        Pt toward(Pt o, double f) {
            return new Pt(lat + (o.lat - lat) * f, lon + (o.lon - lon) * f, ele + (o.ele - ele) * f, null);
        }
    }

    private static Pt stop(JsonElement c, String type) {
        JsonObject o = c.getAsJsonObject();
        int ele = o.has("elevation") ? o.get("elevation").getAsInt() : 0;
        return new Pt(o.get("latE6").getAsInt() / 1e6, o.get("lonE6").getAsInt() / 1e6, ele, type);
    }

    private Response response(long id, JsonObject request) {
        List<Pt> stops = new ArrayList<>();
        stops.add(stop(request.get("origin"), "ORIGIN"));
        JsonArray via = request.has("waypoints") ? request.getAsJsonArray("waypoints") : new JsonArray();
        for (JsonElement w : via) {
            stops.add(stop(w, "WAYPOINT"));
        }
        stops.add(stop(request.get("destination"), "DESTINATION"));
        double speed = request.has("averageSpeed") ? request.get("averageSpeed").getAsDouble() : 0;
        double metresPerSecond = (speed > 0 ? speed : 15.0) / 3.6;

        Response response = new Response();
        response.responseId = id;
        for (int profile = 1; profile <= 4; profile++) {
            response.plans.add(plan(profile, path(profile, stops), metresPerSecond));
        }
        return response;
    }

    /** Corner points between two stops: 1 straight, 2 latitude first, 3 longitude first, 4 a bend to the right. */
    private static List<Pt> corners(int profile, Pt a, Pt b) {
        List<Pt> corners = new ArrayList<>();
        double ele = (a.ele + b.ele) / 2;
        if (profile == 2) {
            corners.add(new Pt(b.lat, a.lon, ele, null));
        } else if (profile == 3) {
            corners.add(new Pt(a.lat, b.lon, ele, null));
        } else if (profile == 4) {
            // 15 % of the leg to the right of its middle, in a frame with equal metres on both axes
            double k = Math.cos(Math.toRadians((a.lat + b.lat) / 2));
            double x = (b.lon - a.lon) * k;
            double y = b.lat - a.lat;
            corners.add(new Pt((a.lat + b.lat) / 2 - 0.15 * x, (a.lon + b.lon) / 2 + 0.15 * y / k, ele, null));
        }
        return corners;
    }

    /** Stops joined by the profile's shape, each straight piece split about every 200 m. */
    private static List<Pt> path(int profile, List<Pt> stops) {
        // stops are shared by all profiles, so the path holds copies (their road type differs)
        Pt origin = stops.get(0);
        List<Pt> line = new ArrayList<>();
        line.add(new Pt(origin.lat, origin.lon, origin.ele, origin.type));
        for (int i = 0; i + 1 < stops.size(); i++) {
            Pt b = stops.get(i + 1);
            List<Pt> targets = corners(profile, stops.get(i), b);
            targets.add(b);
            int piece = 0;
            for (Pt to : targets) {
                Pt from = line.get(line.size() - 1);
                if (to != b && (from.to(to) < 1 || to.to(b) < 1)) {
                    continue;
                }
                from.road = ROADS[profile - 1][piece++ % 2];
                int n = Math.max(1, (int) Math.ceil(from.to(to) / STEP_METRES));
                for (int j = 1; j < n; j++) {
                    Pt p = from.toward(to, (double) j / n);
                    p.road = from.road;
                    line.add(p);
                }
                line.add(to == b ? new Pt(b.lat, b.lon, b.ele, b.type) : to);
            }
        }
        return line;
    }

    /** 180 = straight on, below 180 a right turn, above a left turn (DirectionInstructionUtils). */
    private static int angle(Pt prev, Pt at, Pt next) {
        if (prev == null || next == null || prev.to(at) < 1 || at.to(next) < 1) {
            return 180;
        }
        double in = Gazetteer.bearing(prev.lat, prev.lon, at.lat, at.lon);
        double out = Gazetteer.bearing(at.lat, at.lon, next.lat, next.lon);
        double turn = ((out - in) % 360 + 540) % 360 - 180; // -180..180, positive = right
        return (int) Math.round((180 - turn + 360) % 360) % 360;
    }

    private Plan plan(int profile, List<Pt> line, double metresPerSecond) {
        Plan plan = new Plan();
        plan.planId = profile;
        double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
        for (int i = 0; i < line.size(); i++) {
            Pt p = line.get(i);
            Pt prev = i > 0 ? line.get(i - 1) : null;
            Pt next = i + 1 < line.size() ? line.get(i + 1) : null;
            Step step = new Step();
            step.coordinate = new Coord(p.lat, p.lon, (int) Math.round(p.ele), p.type);
            step.angle = angle(prev, p, next);
            step.roadType = p.road != null ? p.road : prev != null ? prev.road : ROADS[profile - 1][0];
            step.surface = "FOOTWAY".equals(step.roadType) ? "paving_stones" : "asphalt";
            Pt named = next == null ? p : p.toward(next, 0.5);
            Gazetteer.Entry street = gazetteer.nearest(named.lat, named.lon);
            step.streetName = street == null ? null : street.name;
            if (next != null) {
                double d = p.to(next);
                step.distanceToNextStep = (int) Math.round(d);
                step.travelTimeToNextStep = (int) Math.round(d / metresPerSecond);
                int climb = (int) Math.round(next.ele) - step.coordinate.elevation;
                plan.elevationGain += Math.max(0, climb);
                plan.elevationDrop += Math.max(0, -climb);
            }
            plan.length += step.distanceToNextStep;
            plan.duration += step.travelTimeToNextStep;
            minLat = Math.min(minLat, p.lat);
            maxLat = Math.max(maxLat, p.lat);
            minLon = Math.min(minLon, p.lon);
            maxLon = Math.max(maxLon, p.lon);
            plan.steps.add(step);
        }
        plan.boundingBox = new Box();
        plan.boundingBox.topLeft = new Coord(maxLat, minLon, 0, null);
        plan.boundingBox.bottomRight = new Coord(minLat, maxLon, 0, null);
        return plan;
    }
}
