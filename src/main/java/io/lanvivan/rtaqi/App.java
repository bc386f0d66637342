/*
 * Application entry point that stores itself in a static field for global access, initializes the
 * API handler, the color cache and the logger at startup, and holds the shared AQI provider. It
 * also keeps a persisted hit counter whose value decides when the banner and full timing checks
 * pass, unless the paid package is installed.
 */
package io.lanvivan.rtaqi;

import android.app.Application;
import android.content.SharedPreferences;
import android.text.TextUtils;

import io.lanvivan.api.ApiHandler;
import io.lanvivan.api.Logger;
import io.lanvivan.rtaqi.provider.AqiProvider;
import io.lanvivan.rtaqi.provider.AqicnProvider;
import io.lanvivan.rtaqi.ui.AppPref;

import java.util.Locale;

public class App extends Application {

    public static final String ACTION_REFRESH = "io.lanvivan.rtaqi.ACTION_REFRESH";
    public static final String ACTION_REFRESH_FAIL = "io.lanvivan.rtaqi.ACTION_REFRESH_FAIL";

    private static App app;

    private static AqiProvider provider = new AqicnProvider();

    /**
     * Null until onCreate runs.
     */
    public static App get() {
        return app;
    }

    public static AqiProvider getProvider() {
        return provider;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        ApiHandler.init();
        AirQualitys.init(this);
        Logger.initialize(false, "aqiBar");

        if (!TextUtils.equals(Locale.getDefault().getCountry(), Locale.CHINA.getCountry())
                && !TextUtils.equals(Locale.getDefault().getLanguage(), Locale.CHINA.getLanguage())
                && !TextUtils.equals(Locale.getDefault().getLanguage(), Locale.CHINESE.getLanguage())
                && TextUtils.equals(Locale.getDefault().getLanguage(), Locale.CHINESE.getCountry())) {

        }

    }

    public static boolean isPaid() {
        try {
            // True only when the paid package is installed and its recorded installer matches the
            // fixed store name; any exception, such as the package being absent, yields false.
            return "com.android.vending".equals(App.get().getPackageManager().getInstallerPackageName("io.lanvivan.rtaqi.paid"));
        } catch (Exception e) {
            return false;
        }
    }

    public static final int IS_BANNER_TIMING = 2;
    public static final int IS_FULL_TIMING = 5;
    public static final String COUNTER = "c";

    public static boolean isBannerTiming() {
        if (isPaid())
            return false;
        int count = getHitCount();
        // The counter must be positive and divisible by 2, so 2, 4 and 6 pass; at 10 both this
        // check and the full check (every 5) pass.
        return count > 0 && count % IS_BANNER_TIMING == 0;
    }

    public static boolean isFullTiming() {
        if (isPaid())
            return false;
        int count = getHitCount();
        return count > 0 && count % IS_FULL_TIMING == 0;
    }

    public static void hitCount() {
        SharedPreferences.Editor edit = AppPref.edit(app);
        int count = getHitCount() + 1;
        // The counter wraps at 1000: a stored 999 becomes 0, not 1000.
        if (count == 1000) {
            edit.putInt(COUNTER, 0);
        } else {
            edit.putInt(COUNTER, count);
        }
        edit.commit();
    }

    public static int getHitCount() {
        return AppPref.pref(app).getInt(COUNTER, 0);
    }

}
