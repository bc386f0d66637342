/*
 * Wraps an OkHttp Response together with its parsed result of type T, and optionally the raw body
 * text and the result's class, so callers can check success and read the value from one object.
 */
package io.lanvivan.api.callback;

import okhttp3.Response;

public class ApiResponse<T> {
    Response response;

    public T result;
    String responseString;
    public Class<T> genericClass;

    public ApiResponse(Response response, T result) {
        this.response = response;
        this.result = result;
    }

    public ApiResponse(Response response, T result, Class<T> genericClass) {
        this.response = response;
        this.result = result;
        this.genericClass = genericClass;
    }

    public ApiResponse(T result, Class<T> genericClass, Response response, String responseString) {
        this.result = result;
        this.genericClass = genericClass;
        this.response = response;
        this.responseString = responseString;
    }


    @Override
    public String toString() {
        return "ApiResponse{" +
                "response=" + response +
                ", result=" + result +
                '}';
    }

    /**
     * Success needs all three: a response, a 2xx status and a non-null result, so a 204 reply that
     * parsed to null still counts as failure.
     */
    public boolean isSuccess() {
        return response != null && response.isSuccessful() && result != null;
    }

    public Class<T> getGenericClass() {
        return genericClass;
    }
}
