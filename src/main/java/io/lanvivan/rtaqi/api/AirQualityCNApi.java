package io.lanvivan.rtaqi.api;

import android.net.Uri;

import io.lanvivan.api.Api;
import io.lanvivan.api.callback.ApiCallback;

/**
 * Air-quality feed response. The token comes from the system property rtaqi.api.token and is left
 * out of the query when unset.
 */
public class AirQualityCNApi extends Api {
    static final String BASE = "https://api.waqi.info";

    public Data data;

    public static class Data {
        /**
         * AQI as sent by the feed; it may be "-" when the station has no index.
         */
        public String aqi;
        public City city;
        public Iaqi iaqi;
    }

    public static class City {
        public String name;
        /**
         * Station position as [latitude, longitude].
         */
        public double[] geo;
    }

    /**
     * Individual readings; any the station does not measure stays null.
     */
    public static class Iaqi {
        public V co;
        public V pm25;
        public V h;
        public V no2;
        public V o3;
        public V p;
        public V pm10;
        public V r;
        public V so2;
        public V t;
        public V w;
        public V wd;
    }

    public static class V {
        public float v;
    }

    /**
     * Returns the base address set by the system property rtaqi.api, or real when it is unset.
     * For example, with rtaqi.api=http://127.0.0.1:8090 every API class talks to that server.
     */
    static String base(String real) {
        String override = System.getProperty("rtaqi.api");
        return override == null ? real : override;
    }

    /**
     * @param latLng "lat;lng", for example "37.5;127.0"
     */
    public static void get(String latLng, ApiCallback<AirQualityCNApi> callback) {
        apiRequest(AirQualityCNApi.class, "GET", base(BASE) + "/feed/geo:" + latLng + "/",
                makeParams("token", System.getProperty("rtaqi.api.token")), callback);
    }

    public static void getByCity(String city, ApiCallback<AirQualityCNApi> callback) {
        apiRequest(AirQualityCNApi.class, "GET", base(BASE) + "/feed/" + Uri.encode(city) + "/",
                makeParams("token", System.getProperty("rtaqi.api.token")), callback);
    }
}
