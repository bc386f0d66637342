/*
 * Fetches air-quality results for the saved location, or for a city found from the device's IP,
 * and flattens a result into AqiData. The IP path chains two requests. The location lookup's
 * callback starts the city query and hands it the caller's callback, so the caller hears back
 * once, from whichever request ends the chain.
 */
package io.lanvivan.rtaqi.provider;

import android.text.TextUtils;

import io.lanvivan.api.Logger;
import io.lanvivan.api.callback.ApiCallback;
import io.lanvivan.api.callback.ApiResponse;
import io.lanvivan.rtaqi.api.AirQualityCNApi;
import io.lanvivan.rtaqi.api.IpToLocationApi;
import io.lanvivan.rtaqi.ui.AppPref;

public class AqicnProvider implements AqiProvider<AirQualityCNApi> {
    @Override
    public void onLoadApiByLocation(final ApiCallback<AirQualityCNApi> callback) {
        // AppPref.getLocation returns a "lat;lon" string, or null when no location has been saved.
        AirQualityCNApi.get(AppPref.getLocation(), callback);
    }

    @Override
    public void onLoadApiByIP(final ApiCallback<AirQualityCNApi> callback) {
        IpToLocationApi.get(new ApiCallback<IpToLocationApi>() {
            @Override
            public void onResult(ApiResponse<IpToLocationApi> response) {
                if(response.isSuccess()) {
                    AirQualityCNApi.getByCity(response.result.city, callback);
                }
                else {
                    // On a failed IP lookup the callback receives null rather than an ApiResponse,
                    // so callers must check for null before reading the response.
                    callback.onResult(null);
                }
            }
        });
    }

    @Override
    public AqiData convertData(AirQualityCNApi api) {
        // If api.data is null the holder is returned with its defaults: aqi 0, strings null and t
        // NaN.
        AqiData data = new AqiData();
        if(api.data != null) {
            // Coordinates are copied only together with a non-empty city name.
            if(api.data.city != null && !TextUtils.isEmpty(api.data.city.name)) {
                data.city = api.data.city.name;
                // The feed sends geo as [latitude, longitude].
                data.lat = api.data.city.geo[0];
                data.lon = api.data.city.geo[1];
            }

            try{
                // The AQI arrives as a string. If it does not parse, the code falls back to the
                // first sub-index present, in the order pm25, pm10, o3, truncating it (57.8
                // becomes 57) and recording it as dominent. dominent is set only on this path, and
                // with none present aqi stays 0.
                data.aqi = Integer.parseInt(api.data.aqi);
            }
            catch (Exception ex) {
                Logger.e(ex);
                if(api.data.iaqi != null && api.data.iaqi.pm25 != null) {
                    data.aqi = (int)api.data.iaqi.pm25.v;
                    data.dominent = "pm25";
                }
                else if(api.data.iaqi != null && api.data.iaqi.pm10 != null) {
                    data.aqi = (int)api.data.iaqi.pm10.v;
                    data.dominent = "pm10";
                }
                else if(api.data.iaqi!= null && api.data.iaqi.o3 != null) {
                    data.aqi = (int)api.data.iaqi.o3.v;
                    data.dominent = "o3";
                }
            }

            // Each reading is copied only when present, so a missing one stays 0 and looks the
            // same as a real 0; a missing temperature stays NaN.
            if(api.data.iaqi != null) {
                if(api.data.iaqi.co != null) data.co = api.data.iaqi.co.v;
                if(api.data.iaqi.pm25 != null) data.pm25 = api.data.iaqi.pm25.v;
                if(api.data.iaqi.h != null) data.h = api.data.iaqi.h.v;
                if(api.data.iaqi.no2 != null) data.no2 = api.data.iaqi.no2.v;
                if(api.data.iaqi.o3 != null) data.o3 = api.data.iaqi.o3.v;
                if(api.data.iaqi.p != null) data.p = api.data.iaqi.p.v;
                if(api.data.iaqi.pm10 != null) data.pm10 = api.data.iaqi.pm10.v;
                if(api.data.iaqi.r != null) data.r = api.data.iaqi.r.v;
                if(api.data.iaqi.so2 != null) data.so2 = api.data.iaqi.so2.v;
                if(api.data.iaqi.t != null) data.t = api.data.iaqi.t.v;
                if(api.data.iaqi.w != null) data.w = api.data.iaqi.w.v;
                if(api.data.iaqi.wd != null) data.wd = api.data.iaqi.wd.v;
            }
        }
        return data;
    }
}
