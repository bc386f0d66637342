/*
 * Holds the process-wide OkHttp client and the two places the API layer runs code: background work
 * in an AsyncTask and results through a Handler. init must run before any request, since get() and
 * mainThreadHandler are null until then.
 */
package io.lanvivan.api;

import android.os.AsyncTask;
import android.os.Handler;

import io.lanvivan.api.callback.ApiCallback;
import io.lanvivan.api.callback.ApiResponse;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

public class ApiHandler {
    private static ApiHandler instance;
    private static Handler mainThreadHandler;
    private OkHttpClient httpClient;
    public static void init(){
        instance = new ApiHandler();
        // new Handler() binds to the looper of the calling thread, so init must be called on the
        // main thread for callbacks to run there.
        mainThreadHandler = new Handler();
    }

    public ApiHandler() {
        // Connect and read each time out after 5 seconds, which shows up as an IOException, error
        // code 10 in Api.
        this.httpClient = new OkHttpClient().newBuilder()
                .connectionPool(new ConnectionPool())
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
    }

    public static ApiHandler get() {
        return instance;
    }

    public static OkHttpClient getHttpClient() {
        return get().httpClient;
    }

    public static void post(final Runnable work) {
        (new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                work.run();
                return null;
            }
        }).execute();
    }

    public static void postDelayed(Runnable runnable, long delay) {
        mainThreadHandler.postDelayed(runnable, delay);
    }

    /**
     * A null callback is accepted; the posted runnable then does nothing.
     */
    public static <T> void callback(final ApiResponse<T> apiResponse, final ApiCallback<T> callback) {
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if(callback != null) {
                    callback.onResult(apiResponse);
                }
            }
        });
    }

    public static Handler getMainThreadHandler() {
        return mainThreadHandler;
    }
}
