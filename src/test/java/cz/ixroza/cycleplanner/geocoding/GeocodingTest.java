package cz.ixroza.cycleplanner.geocoding;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cz.ixroza.cycleplanner.Host;
import cz.ixroza.cycleplanner.pojos.Place;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import stubservers.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Geocoding rules: Pelias text split into street and city, lon/lat order, nothing found is a failure. */
@RunWith(RobolectricTestRunner.class)
public class GeocodingTest {

    /**
     * Records whichever callback fires; a field left null means that outcome did not happen, and
     * the asserts rely on that.
     */
    static class Answer<T> implements Callback<T> {
        T value;
        RetrofitError error;

        @Override
        public void success(T t, Response response) {
            value = t;
        }

        @Override
        public void failure(RetrofitError e) {
            error = e;
        }
    }

    @Before
    public void setUp() throws Exception {
        Host.servers();
    }

    @Test
    public void repliesBecomePlacesOrFailures() throws Exception {
        // Suggestions: nearest first, at most the size asked for, coordinates [lon, lat].
        Answer<List<Place>> suggested = new Answer<>();
        // At most 2 suggestions are asked for around this point.
        PeliasWrapper.getSuggestedPlaces("náměstí", 50.0755, 14.4185, 2, suggested);
        Answer<List<Place>> none = new Answer<>();
        PeliasWrapper.getSuggestedPlaces("xyzzy", 50.0755, 14.4185, 2, none);
        // Reverse: street and city from the text, no coordinates.
        Answer<Place> reversed = new Answer<>();
        PeliasWrapper.getPlace(50.0816, 14.4171, reversed);
        Answer<List<Place>> searched = new Answer<>();
        // A Nominatim search that matches nothing must end in failure, not in an empty list.
        NominatimWrapper.getPlace(RuntimeEnvironment.getApplication(), "xyzzy 5", searched);
        // All four requests are in flight at once; this one idle lets each answer land before
        // anything is checked.
        Host.idle();

        assertEquals(2, suggested.value.size());
        Place first = suggested.value.get(0);
        assertEquals("Karlovo náměstí", first.getStreet());
        assertEquals("Praha", first.getCity());
        // The first suggestion lies at the point asked for, 50.0755 N 14.4185 E, so the stub's
        // [lon, lat] pair must come back as latitude 50.0755 and longitude 14.4185, not swapped.
        assertEquals(50.0755, first.getLatitude(), 1e-9);
        assertEquals(14.4185, first.getLongitude(), 1e-9);
        assertFalse(first.isSaved());
        assertNull(none.value);
        assertNotNull(none.error);
        assertEquals("Národní", reversed.value.getStreet());
        assertEquals("Praha", reversed.value.getCity());
        // Reverse results carry no coordinates, so the latitude stays 0.
        assertEquals(0, reversed.value.getLatitude(), 0);
        assertNotNull(searched.error);

        // No location fails at once, without a request.
        Answer<Place> nowhere = new Answer<>();
        // A null location fails before any request, so the error is there without idling.
        PeliasWrapper.getPlace(null, nowhere);
        assertNotNull(nowhere.error);

        // A reply without a feature list found nothing.
        try (AutoCloseable bare = Host.answering(StubServers.PELIAS, 200, "{\"type\":\"FeatureCollection\"}")) {
            Answer<List<Place>> noList = new Answer<>();
            PeliasWrapper.getSuggestedPlaces("Národní", 50.0755, 14.4185, 2, noList);
            // The loopback server answers at once; idling lets the callback run before the check.
            Host.idle();
            assertNotNull(noList.error);
        }
    }
}
