/*
 * Exercises Api against stub replies from Start.serveStubs, whose base address the test reads from
 * the rtaqi.api property once the stubs are up. The tests check parsing with the default parser
 * and with a registered one, that failures still return a result carrying error text, how requests
 * carry their query, body and extra headers, and how parameters are built. Tests that change
 * static state, ApiParser.map and BaseApi.extraHeaders, restore it in finally.
 */
package io.lanvivan.api;

import io.lanvivan.api.callback.ApiResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import host.Start;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    private String url;

    /**
     * Filled from the stub's /json reply, whose city is Seoul and status is success.
     */
    public static class Place extends Api {
        public String city;
        public String status;
    }

    @Before
    public void serve() {
        Start.serveStubs();
        url = System.getProperty("rtaqi.api") + "/json";
    }

    @Test
    public void getParsesWithTheDefaultParserSyncAndAsync() {
        ApiResponse<Place> response = Api.apiRequestSync(Place.class, url);
        assertTrue(response.isSuccess());
        assertEquals("Seoul", response.result.city);

        final Place[] async = new Place[1];
        // The async result is carried out through a one-element array, and waitFor polls until it
        // is set.
        Api.apiRequest(Place.class, url, result -> async[0] = result.result);
        assertTrue(Start.waitFor(() -> async[0] != null));
        assertEquals("success", async[0].status);
    }

    @Test
    public void registeredParserTakesOverItsClass() {
        // While registered, this parser replaces the default for Place; it writes the reply's
        // length into city, so a 42-character body gives "42 chars".
        ApiParser.map.put(Place.class, new ApiParser() {
            @Override
            public <T> T parse(Class<T> t, String json) {
                Place place = new Place();
                place.city = json.length() + " chars";
                return t.cast(place);
            }
        });
        try {
            assertTrue(Api.apiRequestSync(Place.class, url).result.city.endsWith(" chars"));
        } finally {
            ApiParser.map.remove(Place.class);
        }
    }

    @Test
    public void failuresComeBackWithTheErrorText() {
        // Port 1 on loopback refuses the connection, and "nowhere" has no scheme. In both cases a
        // result object still comes back with text set.
        ApiResponse<Place> refused = Api.apiRequestSync(Place.class, "http://127.0.0.1:1/json");
        assertFalse(refused.isSuccess());
        assertNotNull(refused.result.text);

        ApiResponse<Place> badUrl = Api.apiRequestSync(Place.class, "GET", "nowhere", null);
        assertFalse(badUrl.isSuccess());
        assertNotNull(badUrl.result.text);

        // Malformed JSON makes DefaultParser return null rather than throw.
        assertNull(new DefaultParser().parse(Place.class, "{not json"));
    }

    @Test
    public void getCarriesItsQueryAndPostAFormBodyWithTheExtraHeaders() throws Exception {
        BaseApi.extraHeaders = Collections.singletonMap("X-Token", "t");
        try {
            // The empty value of b is dropped, so only a=1 reaches the query.
            Request get = Api.request("http://h/x", "GET", Api.parameterAsString("GET", Api.makeParams("a", "1", "b", "")));
            assertEquals("http://h/x?a=1", get.url().toString());
            assertEquals("t", get.header("X-Token"));
            Request post = Api.request("http://h/x", "POST", Api.parameterAsString("POST", Api.Parameters.post("a=1")));
            assertTrue(post.body().contentType().toString().startsWith("application/x-www-form-urlencoded"));
            // A PUT with no parameters still gets a body, of length 0.
            assertEquals(0, Api.request("http://h/x", "PUT", null).body().contentLength());
        } finally {
            BaseApi.extraHeaders = null;
        }
    }

    @Test
    public void paramsNeedPairsAndSkipEmptyValues() {
        // An odd number of arguments gives null, and so does an empty map.
        assertNull(Api.makeParams("a"));
        assertNull(Api.makeParams(new HashMap<String, Object>()));
        assertNull(Api.params("GET", Api.makeParams("a", "").getParams));
        Map<String, Object> map = new HashMap<>();
        map.put("a", null);
        map.put("b", 2);
        // For DELETE the null value is skipped and the rest form a query string; POST gives no
        // query string.
        assertEquals("?b=2", Api.params("DELETE", map));
        assertNull(Api.params("POST", map));
    }
}
