/*
 * Wraps android.util.Log with a global tag and an on/off switch, both set by initialize. Most
 * methods log only when ENABLED is true; l, force and f log regardless. The t variants log at
 * error level and prefix the current thread id in brackets.
 */
package io.lanvivan.api;

import android.content.Context;
import android.util.Log;

public class Logger {
    /**
     * Defaults to this class's package name until initialize replaces it.
     */
    private static String TAG = Logger.class.getPackage().getName();
    /**
     * Set only by initialize, and l divides by it, so initialize must run before l.
     */
    private static int MAX_LOG_SIZE;
    private static boolean ENABLED = true;

    public static void initialize(boolean enabled, String tag) {
        initialize(enabled, tag, 1000);
    }

    public static void initialize(boolean enabled, String tag, int maxsize) {
        ENABLED = enabled;
        TAG  = tag;
        MAX_LOG_SIZE  = maxsize;
    }

    // Logs a long message split into chunks of MAX_LOG_SIZE characters
    public static void l(String msg){
        // Emits length/MAX_LOG_SIZE + 1 chunks, e.g. 2500 characters with size 1000 gives 0-1000,
        // 1000-2000 and 2000-2500; a length that is an exact multiple ends with one empty chunk.
        for(int i=0;i<=msg.length()/MAX_LOG_SIZE;i++){
            int start = i*MAX_LOG_SIZE;
            int end = (i+1)*MAX_LOG_SIZE;
            end = end > msg.length() ? msg.length() : end;
            Log.v(TAG, msg.substring(start, end));
        }
    }

    public static void i(String msg) {
        if(ENABLED) Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if(ENABLED) Log.i(tag, msg);
    }

    public static void d(String msg) {
        if(ENABLED) Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if(ENABLED) Log.d(tag, msg);
    }

    public static void e(String msg) {
        if(ENABLED) Log.e(TAG, msg);
    }

    public static void e(Throwable e) {
        if(ENABLED) {
            // Prints to standard error as well as to logcat.
            e.printStackTrace();
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    public static void e(String tag, String msg) {
        if(ENABLED) Log.e(tag, msg);
    }

    public static void e(String tag, Throwable e) {
        if(ENABLED) Log.e(tag, Log.getStackTraceString(e));
    }

    public static void e(Object obj) {
        // Passes an empty tag, so the log tag becomes TAG followed by "_".
        e("", obj);
    }

    public static void e(Object clazz, Object msg) {
        // The tag joins TAG and the object, e.g. TAG "app" and an Activity of class MainActivity
        // give "app_MainActivity"; the message is msg.toString().
        if(ENABLED) Log.e(TAG + "_" + tagToString(clazz), msg.toString());
    }

    public static void t(String msg) {
        if(ENABLED) Log.e(TAG, "[" + Thread.currentThread().getId() + "] " + msg);
    }

    public static void t(Throwable e) {
        if(ENABLED) Log.e(TAG, "[" + Thread.currentThread().getId() + "] " + Log.getStackTraceString(e));
    }

    public static void t(String tag, String msg) {
        if(ENABLED) Log.e(tag, "[" + Thread.currentThread().getId() + "] " + msg);
    }

    public static void t(String tag, Throwable e) {
        if(ENABLED) Log.e(tag, "[" + Thread.currentThread().getId() + "] " + Log.getStackTraceString(e));
    }

    public static void x(Object value) {
        if(ENABLED) Log.e(TAG, value.toString());
    }

    public static void force(Object value) {
        Log.d(TAG, value.toString());
    }

    public static void f(Object value) {
        force(value);
    }

    public static void printStackTrace() {
        // Lists only method names, innermost call first, joined by " - ".
        StackTraceElement[] elms = Thread.currentThread().getStackTrace();
        StringBuilder builder = new StringBuilder();
        if (elms != null) {
            for (int i=0;i< elms.length;i++) {
                builder.append(elms[i].getMethodName() + " - ");
            }
        }
        t("trace " + builder.toString());
    }

    public static String tagToString(Object clazz) {
        // A Context is named by its simple class name, any other object by its toString().
        if(clazz instanceof Context) {
            return clazz.getClass().getSimpleName();
        } else {
            return clazz.toString();
        }
    }
}
