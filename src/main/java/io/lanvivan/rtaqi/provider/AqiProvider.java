/*
 * Loads raw air-quality results by saved location or by IP, and maps each result to AqiData.
 */
package io.lanvivan.rtaqi.provider;

import io.lanvivan.api.callback.ApiCallback;

public interface AqiProvider<T> {
    void onLoadApiByLocation(ApiCallback<T> callback);
    void onLoadApiByIP(ApiCallback<T> callback);
    AqiData convertData(T api);
}
