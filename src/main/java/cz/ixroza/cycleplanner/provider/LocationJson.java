/*
 * Converts android Location objects to and from a compact JSON object for Gson, with keys a for
 * latitude, o for longitude, e for altitude and t for time. When used as a Gson type adapter, it
 * carries only these four fields through a round trip; accuracy, speed, bearing and the original
 * provider are dropped.
 */
package cz.ixroza.cycleplanner.provider;

import android.location.Location;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class LocationJson implements JsonSerializer<Location>, JsonDeserializer<Location> {
    public LocationJson() {
    }

    @Override
    public Location deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jrec = json.getAsJsonObject();

        // The rebuilt Location always reports "JSON" as its provider. Each of the four keys must
        // be present: JsonObject.get returns null for a missing key, so the getAs call fails.
        Location location = new Location("JSON");
        location.setLatitude(jrec.get("a").getAsDouble());
        location.setLongitude(jrec.get("o").getAsDouble());
        location.setTime(jrec.get("t").getAsLong());
        location.setAltitude(jrec.get("e").getAsDouble());
        return location;
    }

    @Override
    public JsonElement serialize(Location src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject loc = new JsonObject();
        loc.addProperty("a", src.getLatitude());
        loc.addProperty("o", src.getLongitude());
        loc.addProperty("e", src.getAltitude());
        loc.addProperty("t", src.getTime());
        return loc;
    }
}
