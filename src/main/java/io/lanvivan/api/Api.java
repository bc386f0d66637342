/*
 * Builds, sends and parses HTTP calls for API model classes on one shared OkHttp client. Callers
 * turn a map or key/value strings into Parameters, then call apiRequest, which runs on a
 * background task, or apiRequestSync, which blocks the calling thread. Both go through the same
 * steps: parameterAsString turns the parameters into a query string or a body, request builds the
 * OkHttp request with the extra headers, and the body text is parsed into the target class and
 * wrapped in an ApiResponse. A failure becomes an ApiResponse whose body is a new instance of the
 * class with its text set to the exception message, or null when the class does not extend
 * BaseApi.
 */
package io.lanvivan.api;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;

import io.lanvivan.api.callback.ApiCallback;
import io.lanvivan.api.callback.ApiResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Api extends BaseApi {

    /**
     * Holds either a query map for GET and DELETE or a ready-made body string for other methods;
     * each factory sets one of them and leaves the other null.
     */
    public static class Parameters {
        public Map<String, Object> getParams;
        public String postParams;

        public Parameters(Map<String, Object> getParams, String postParams) {
            this.getParams = getParams;
            this.postParams = postParams;
        }

        public static Parameters post(String json) {
            return new Parameters(null, json);
        }

        public static Parameters get(Map<String, Object> getParams) {
            return new Parameters(getParams, null);
        }
    }

    // ApiPraser 유틸
    protected static <T> T parse(ApiParser parser, String body, Class<T> clazz) {
        if(parser == null) {
            return ApiParser.getParser(clazz).parse(clazz, body);
        } else {
            return parser.parse(clazz, body);
        }
    }

    protected static Request request(String url, String method, String body) throws IllegalArgumentException {
        final Request.Builder builder = new Request.Builder();
        // add extra header
        if(extraHeaders != null) {
            // Every entry of the inherited extraHeaders map is added as a header to each request.
            for (Iterator iterator = extraHeaders.keySet().iterator(); iterator.hasNext(); ) {
                String key = (String)iterator.next();
                builder.addHeader(key, extraHeaders.get(key));
            }
        }

        // Only GET, DELETE and HEAD are treated as bodyless. The match is case-sensitive, so "get"
        // takes the body branch, and a null method throws NullPointerException.
        if( !method.equals("GET") && !method.equals("DELETE") && !method.equals("HEAD")) {
            // POST, PUT etc
            RequestBody requestBody = null;
            // A null body still gets an empty request body, because OkHttp's method() throws
            // IllegalArgumentException when POST or PUT is given no body.
            if(body == null) {
                requestBody = RequestBody.create(MediaType.parse("plain"), "");
            } else {
                // null이 아니면 Default
                requestBody = FormBody.create(MediaType.parse("application/x-www-form-urlencoded"), body);
            }
            builder.method(method, requestBody);
            builder.url(url);
        } else {
            builder.method(method, null);
            // The body here is the query string from params and is appended as it is, e.g. a base
            // URL plus "?page=2" gives the base URL followed by "?page=2".
            builder.url(url + ((body == null) ? "" : body));
            Logger.d("APIGATE_URL: " + url + ((body == null) ? "" : body));
        }
        Logger.d("Method: " + method);

        return builder.build();
    }

    protected static Response call(String method, String url, String body) throws IOException, IllegalArgumentException {
        // Executes synchronously on the shared client, so it blocks the calling thread and needs
        // ApiHandler.init to have run; before that, get() returns null.
        return ApiHandler.getHttpClient().newCall(request(url, method, body)).execute();
    }

    /**
     * Make API instance from ApiResponse
     * @param clazz
     * @param url
     * @param callback
     * @param <T>
     */
    protected static <T> void apiRequest(Class<T> clazz, String url, ApiCallback<T> callback) {
        apiRequest(clazz, "GET", url, null, callback); // GET method set
    }

    /**
     * Make API instance from ApiResponse
     * @param clazz
     * @param method
     * @param url
     * @param parameter
     * @param callback
     * @param <T>
     */
    protected static <T> void apiRequest(Class<T> clazz, String method, String url, Parameters parameter, ApiCallback<T> callback) {
        apiRequest(clazz, method, url, parameter, null, callback);
    }

    /**
     * The work runs inside ApiHandler.post, off the calling thread, and success and failure are
     * both delivered through ApiHandler.callback. Error codes are 10 for I/O failures, 11 for JSON
     * syntax errors and 12 for anything else; DefaultParser returns null instead of throwing, so
     * 11 comes only from a parser that lets the exception through.
     */
    protected static <T> void apiRequest(final Class<T> clazz, final String method, final String url, final Parameters parameter, final ApiParser parser, final ApiCallback<T> callback) {
        ApiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Declared outside the try so the error path can still attach the response if the
                // failure came after the call, e.g. while reading or parsing the body; it stays
                // null if the call itself failed.
                Response response = null;
                try {
                    String paramString = parameterAsString(method, parameter);
                    Logger.d("REQUEST APIGATE_URL: " + url + " (" + paramString + ")");
                    response = response(method, url, paramString);

                    String string = responseToString(response);
                    Logger.d("RESULT: " + string);

                    T t = parse(parser, string, clazz);
                    ApiResponse<T> apiResponse = new ApiResponse<T>(response, t, clazz);
                    ApiHandler.callback(apiResponse, callback);
                } catch (IOException e) {
                    handleException(clazz, response, 10, e, callback);
                } catch (JsonSyntaxException e) {
                    handleException(clazz, response, 11, e, callback);
                } catch (Exception e) {
                    handleException(clazz, response, 12, e, callback);
                }
            }
        });
    }

    protected static <T> ApiResponse<T> apiRequestSync(Class<T> clazz, String url) {
        return apiRequestSync(clazz, "GET", url, null); // GET method set
    }

    protected static <T> ApiResponse<T> apiRequestSync(Class<T> clazz, String method, String url, Parameters parameter) {
        return apiRequestSync(clazz, method, url, parameter, null);
    }

    /**
     * Same steps as the asynchronous apiRequest but on the caller's thread, so Android does not
     * allow it on the main thread; errors are returned rather than sent to a callback.
     */
    protected static <T> ApiResponse<T> apiRequestSync(final Class<T> clazz, final String method, final String url, final Parameters parameter, final ApiParser parser) {
        Response response = null;
        try {
            String paramString = parameterAsString(method, parameter);
            Logger.d("REQUEST APIGATE_URL(sync): " + url + " (" + paramString + ")");
            response = response(method, url, paramString);

            String string = responseToString(response);
            Logger.d("RESULT(sync): " + string);

            T t = parse(parser, string, clazz);
            return new ApiResponse<T>(response, t, clazz);
        } catch (IOException e) {
            return handleException(clazz, response, 10, e);
        } catch (JsonSyntaxException e) {
            return handleException(clazz, response, 11, e);
        } catch (Exception e) {
            return handleException(clazz, response, 12, e);
        }
    }

    /**
     * Methods other than GET and DELETE use postParams as the body, so Parameters made by get()
     * and sent with POST throw NullPointerException, which the request methods report with code
     * 12.
     */
    static String parameterAsString(String method, Parameters parameter) {

        // Stays null when no parameters are given, which request reads as no query and an empty
        // body.
        String paramString = null;
        if(parameter != null) {
            if( !method.equals("GET") && !method.equals("DELETE")) {
                paramString = parameter.postParams.toString();
            } else {
                paramString = params(method, parameter.getParams);
            }
        }
        return paramString;
    }

    static Response response(String method, String url, String paramString) throws IOException {
        return call(method, url, paramString);
    }

    static String responseToString(Response response) throws IOException {
        return response.body().string();
    }

    /**
     * Joins the non-null entries as "?k1=v1&k2=v2" in the map's iteration order and cuts the last
     * '&', e.g. {page=2, q=null} gives "?page=2&" and then "?page=2". If every value is null only
     * "?" remains, which does not end with '&', so null is returned.
     */
    protected static String params(String method, Map<String, Object> map) {
        if(map == null) return null;
        if(method.equals("GET") || method.equals("DELETE")) {
            StringBuilder builder = new StringBuilder();
            builder.append("?");
            for(String key : map.keySet()) {
                Object value = map.get(key);
                if(value != null) {
                    builder.append(key).append("=").append(value);
                    builder.append("&");
                }
            }
            String url = builder.toString();
            if(url.endsWith("&")) {
                return url.substring(0, url.length() - 1);
            }
            return null;
        } else if(method.equals("POST")) {
            return null;
        } else {
            return null;
        }
    }

    /**
     * A null or empty map yields null, so the request is sent without a query.
     */
    protected static Parameters makeParams(Map<String, Object> map) {
        Parameters parameters = null;
        if(map != null && map.size() != 0) {
            parameters = Parameters.get(map);
        }
        return parameters;
    }

    /**
     * Takes alternating keys and values, e.g. ("page", "2", "q", "") gives {page=2}, because pairs
     * with an empty or null value are skipped. An odd count or no arguments yields null, while
     * all-empty values yield Parameters with an empty map, for which params returns null.
     */
    protected static Parameters makeParams(String... map) {
        Parameters parameters = null;
        if(map != null && map.length != 0 && map.length % 2 == 0) {
            Map<String, Object> m = new HashMap<String, Object>();
            for(int i=1;i<map.length;i=i+2) {
                if(!TextUtils.isEmpty(map[i])) {
                    // 파라매터가 null이 아니어야 한다.
                    m.put(map[i-1], map[i]);
                }
            }
            parameters = Parameters.get(m);
        }
        return parameters;
    }

    /**
     * Creates the error body with clazz's no-argument constructor; if that fails or the instance
     * is not a BaseApi, null is returned.
     */
    private static <T> BaseApi exceptionError(Class<T> clazz, int error, Exception e) {
        try {
            T t = clazz.newInstance();
            if( t instanceof BaseApi) {
                BaseApi baseApi = (BaseApi)t;
                if (e != null) {
                    baseApi.text = e.getMessage();
                }
                return baseApi;
            }
        } catch (InstantiationException e1) {
            Logger.e(e1);
        } catch (IllegalAccessException e1) {
            Logger.e(e1);
        }
        return null;
    }

    private static <T> ApiResponse<T> handleException(Class<T> clazz, Response response, int error, Exception e) {
        return handleException(clazz, response, error, e, null);
    }
    /**
     * Logs the exception and wraps the error body with whatever response was received. It posts
     * the result to the callback when one is given and returns the same ApiResponse for the
     * synchronous path.
     */
    private static <T> ApiResponse<T> handleException(Class<T> clazz, Response response, int error, Exception e, ApiCallback<T> callback) {
        Logger.e(e);
        BaseApi errored = exceptionError(clazz, error, e);
        ApiResponse<T> apiResponse = new ApiResponse<T>(response, (T) errored, clazz);
        if(callback != null) ApiHandler.callback(apiResponse, callback);
        return apiResponse;
    }

    /**
     * Non-final, so subclasses can override it; here every response counts as successful.
     */
    protected boolean isSuccess() {
        return true;
    }
}
