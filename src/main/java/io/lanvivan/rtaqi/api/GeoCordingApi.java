package io.lanvivan.rtaqi.api;

import android.net.Uri;

import io.lanvivan.api.Api;
import io.lanvivan.api.callback.ApiCallback;

/**
 * Turns an address into coordinates. The key comes from the system property rtaqi.api.key and is
 * left out of the query when unset.
 */
public class GeoCordingApi extends Api {
    static final String BASE = "https://maps.googleapis.com";

    /**
     * Geocoding response; no match gives an empty results array.
     */
    public static class GeoCordingApiResult extends Api {
        public Result[] results;
    }

    public static class Result {
        public Geometry geometry;
    }

    public static class Geometry {
        public Location location;
    }

    public static class Location {
        public double lat;
        public double lng;
    }

    public static void find(String address, ApiCallback<GeoCordingApiResult> callback) {
        apiRequest(GeoCordingApiResult.class, "GET", AirQualityCNApi.base(BASE) + "/maps/api/geocode/json",
                makeParams("address", Uri.encode(address), "key", System.getProperty("rtaqi.api.key")), callback);
    }
}
