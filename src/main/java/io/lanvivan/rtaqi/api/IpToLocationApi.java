package io.lanvivan.rtaqi.api;

import io.lanvivan.api.Api;
import io.lanvivan.api.callback.ApiCallback;

/**
 * Looks up the city of the caller's IP address.
 */
public class IpToLocationApi extends Api {
    static final String BASE = "http://ip-api.com";

    public String city;

    public static void get(ApiCallback<IpToLocationApi> callback) {
        apiRequest(IpToLocationApi.class, "GET", AirQualityCNApi.base(BASE) + "/json", null, callback);
    }
}
