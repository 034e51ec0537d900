// Stand-in for the street data behind the geocoding and routing servers (none can be had here):
// a small list of real Prague streets and places from stubs/data/prague_streets.tsv
// (name<TAB>lat<TAB>lon, one point each), with lookups by name and by distance.
package stubservers;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class Gazetteer {

    public static final String CITY = "Praha";
    public static final String COUNTRY = "Czechia";

    public static final class Entry {
        public final String name;
        public final double lat;
        public final double lon;

        Entry(String name, double lat, double lon) {
            this.name = name;
            this.lat = lat;
            this.lon = lon;
        }
    }

    private final List<Entry> entries = new ArrayList<>();

    /** Loads stubs/data/prague_streets.tsv relative to the working directory (the project root). */
    public static Gazetteer load() throws IOException {
        return load(Paths.get("stubs", "data", "prague_streets.tsv"));
    }

    public static Gazetteer load(Path file) throws IOException {
        Gazetteer g = new Gazetteer();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (f.length >= 3) {
                g.entries.add(new Entry(f[0].trim(), Double.parseDouble(f[1].trim()), Double.parseDouble(f[2].trim())));
            }
        }
        return g;
    }

    public List<Entry> entries() {
        return Collections.unmodifiableList(entries);
    }

    /** All entries, nearest to the point first. */
    public List<Entry> byDistance(final double lat, final double lon) {
        List<Entry> sorted = new ArrayList<>(entries);
        Collections.sort(sorted, new Comparator<Entry>() {
            @Override
            public int compare(Entry a, Entry b) {
                return Double.compare(distance(lat, lon, a.lat, a.lon), distance(lat, lon, b.lat, b.lon));
            }
        });
        return sorted;
    }

    public Entry nearest(double lat, double lon) {
        List<Entry> sorted = byDistance(lat, lon);
        return sorted.isEmpty() ? null : sorted.get(0);
    }

    /** Lower case without accents, for case- and accent-insensitive matching. */
    public static String fold(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    /** Haversine distance in metres. */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Initial bearing in degrees clockwise from north, 0..360. */
    public static double bearing(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dLon = Math.toRadians(lon2 - lon1);
        double y = Math.sin(dLon) * Math.cos(p2);
        double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dLon);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }
}
