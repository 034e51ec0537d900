// Stand-in for the DPNK (Do práce na kole) server (none can be had here): POST /oauth2/token/
// (password and refresh_token grants against the users in stubs/data/dpnk_users.txt) and
// POST /rest/gpx/ (multipart GPX upload with a bearer token), uploads kept for tests.
package stubservers;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

public final class DpnkServer extends StubServer {

    /** One accepted GPX upload. */
    public static final class Upload {
        public final String user;
        public final String fileName;
        public final String gpx;
        public final String tripDate;
        public final String direction;

        Upload(String user, String fileName, String gpx, String tripDate, String direction) {
            this.user = user;
            this.fileName = fileName;
            this.gpx = gpx;
            this.tripDate = tripDate;
            this.direction = direction;
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final List<Upload> uploads = new CopyOnWriteArrayList<>();

    /** Users from stubs/data/dpnk_users.txt relative to the working directory. */
    public DpnkServer() throws IOException {
        this(Paths.get("stubs", "data", "dpnk_users.txt"));
    }

    public DpnkServer(Path users) throws IOException {
        for (String line : Files.readAllLines(users, StandardCharsets.UTF_8)) {
            int colon = line.indexOf(':');
            if (colon > 0 && !line.startsWith("#")) {
                passwords.put(line.substring(0, colon), line.substring(colon + 1));
            }
        }
    }

    public List<Upload> uploads() {
        return uploads;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!ex.getRequestMethod().equals("POST")) {
            Http.send(ex, path.equals("/oauth2/token/") || path.equals("/rest/gpx/") ? 405 : 404, null);
        } else if (path.equals("/oauth2/token/")) {
            token(ex);
        } else if (path.equals("/rest/gpx/")) {
            upload(ex);
        } else {
            Http.send(ex, 404, null);
        }
    }

    private void token(HttpExchange ex) throws IOException {
        Map<String, String> form = Http.params(Http.body(ex));
        String grant = form.get("grant_type");
        String user = null;
        if ("password".equals(grant)) {
            String password = passwords.get(form.get("username"));
            user = password != null && password.equals(form.get("password")) ? form.get("username") : null;
        } else if ("refresh_token".equals(grant) && form.get("refresh_token") != null) {
            user = refreshTokens.remove(form.get("refresh_token"));
        } else {
            Http.send(ex, 400, "{\"error\":\"unsupported_grant_type\"}");
            return;
        }
        if (user == null) {
            Http.send(ex, 401, "{\"error\":\"invalid_grant\"}");
            return;
        }
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(access, user);
        refreshTokens.put(refresh, user);
        JsonObject token = new JsonObject();
        token.addProperty("access_token", access);
        token.addProperty("token_type", "Bearer");
        // Issued access tokens stay valid for as long as the server runs. This happens even though
        // expires_in, which OAuth 2.0 defines as the token's lifetime in seconds, announces 36000
        // here.
        token.addProperty("expires_in", 36000);
        token.addProperty("refresh_token", refresh);
        token.addProperty("scope", "read");
        Http.send(ex, 200, token.toString());
    }

    private void upload(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String user = auth != null && auth.startsWith("Bearer ") ? accessTokens.get(auth.substring(7).trim()) : null;
        if (user == null) {
            Http.send(ex, 401, "{\"detail\":\"Authentication credentials were not provided.\"}");
            return;
        }
        Matcher b = BOUNDARY.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        // ISO-8859-1 keeps every byte as one char, so the parts can be cut out as text
        String body = new String(Http.read(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
        Map<String, String> parts = new HashMap<>();
        String fileName = null;
        if (b.find()) {
            for (String part : body.split("--" + Pattern.quote(b.group(1)))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                if (headerEnd < 0) {
                    continue;
                }
                String headers = part.substring(0, headerEnd);
                String content = part.substring(headerEnd + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                Matcher name = NAME.matcher(headers);
                if (name.find()) {
                    parts.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                    Matcher file = FILENAME.matcher(headers);
                    if (name.group(1).equals("file") && file.find()) {
                        fileName = file.group(1);
                    }
                }
            }
        }
        String gpx = parts.get("file");
        String date = parts.get("trip_date");
        String direction = parts.get("direction");
        if (gpx == null || !isGpx(gpx) || date == null || !isDate(date.trim())
                || direction == null || !(direction.trim().equals("trip_to") || direction.trim().equals("trip_from"))) {
            Http.send(ex, 400, "{\"detail\":\"file, trip_date (yyyy-M-d) and direction (trip_to, trip_from) required\"}");
            return;
        }
        uploads.add(new Upload(user, fileName, gpx, date.trim(), direction.trim()));
        Http.send(ex, 201, "{}");
    }

    private static boolean isGpx(String text) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
            String root = doc.getDocumentElement().getLocalName();
            return "gpx".equals(root) && doc.getElementsByTagNameNS("*", "trkpt").getLength() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isDate(String text) {
        if (!text.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
        format.setLenient(false);
        try {
            format.parse(text);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
