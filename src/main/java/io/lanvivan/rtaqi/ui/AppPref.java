/*
 * Reads and writes app settings as keys in the default SharedPreferences, and each setter writes
 * synchronously with commit(). Locations are stored as two floats and read back as a "lat;lon"
 * string, with Float.MAX_VALUE marking an unset coordinate. Some settings pair by key rather than
 * by method name: isUsingGps reads what setUsingLocation writes, and isItFirstLaunch stays true
 * until welcome() stores false.
 */
package io.lanvivan.rtaqi.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import io.lanvivan.rtaqi.App;
import io.lanvivan.rtaqi.R;

public class AppPref {

    public static void saveInstanceLocation(float lat, float lon) {
        SharedPreferences.Editor edit = edit(App.get());
        edit.putFloat("ilat", lat);
        edit.putFloat("ilon", lon);
        edit.commit();
    }

    public static String getInstanceLocation() {
        SharedPreferences pref = pref(App.get());
        // Float.MAX_VALUE is the default for a missing key, so an unset latitude or longitude
        // yields null.
        float lat = pref.getFloat("ilat", Float.MAX_VALUE);
        if(lat == Float.MAX_VALUE) return null;
        float lon = pref.getFloat("ilon", Float.MAX_VALUE);
        if(lon == Float.MAX_VALUE) return null;
        // Example: stored values 37.5665 and 126.978 give "37.5665;126.978".
        return String.format("%s;%s", String.valueOf(lat), String.valueOf(lon));
    }

    public static void saveLocation(Location location) {
        SharedPreferences.Editor edit = edit(App.get());
        // Latitude and longitude are narrowed from double to float, which keeps about seven
        // significant digits.
        edit.putFloat("lat", (float) location.getLatitude());
        edit.putFloat("lon", (float) location.getLongitude());
        edit.commit();
    }

    public static String getLocation() {
        SharedPreferences pref = pref(App.get());
        float lat = pref.getFloat("lat", Float.MAX_VALUE);
        if(lat == Float.MAX_VALUE) return null;
        float lon = pref.getFloat("lon", Float.MAX_VALUE);
        if(lon == Float.MAX_VALUE) return null;
        return String.format("%s;%s", String.valueOf(lat), String.valueOf(lon));
    }

    public static void clearLocation() {
        // Clearing writes the sentinel instead of removing the keys, and getLocation reads that
        // back as null. The ilat/ilon pair is left untouched.
        SharedPreferences.Editor edit = edit(App.get());
        edit.putFloat("lat", Float.MAX_VALUE);
        edit.putFloat("lon", Float.MAX_VALUE);
        edit.commit();
    }

    public static boolean isUsingGps() {
        return pref(App.get()).getBoolean("usingloc", false);
    }

    public static void setUsingLocation(boolean use) {
        SharedPreferences.Editor edit = edit(App.get());
        edit.putBoolean("usingloc", use);
        edit.commit();
    }

    public static void fixedLocation(boolean isFixed) {
        SharedPreferences.Editor edit = edit(App.get());
        edit.putBoolean("fixedloc", isFixed);
        edit.commit();
    }

    public static boolean isFixedLocation() {
        return pref(App.get()).getBoolean("fixedloc", false);
    }

    public static boolean isItFirstLaunch() {
        return pref(App.get()).getBoolean("first", true);
    }

    public static void setUsingAutoUpdate(boolean use) {
        SharedPreferences.Editor edit = edit(App.get());
        edit.putBoolean("autoupdate", use);
        edit.commit();
    }

    public static boolean isUsingAutoUpdate() {
        // Auto-update defaults to on when it has never been set.
        return pref(App.get()).getBoolean("autoupdate", true);
    }

    public static void setAutoUpdateTerm(int term) {
        SharedPreferences.Editor edit = edit(App.get());
        edit.putInt("autoupdateterm", term);
        edit.commit();
    }

    public static int getAutoUpdateTermIndex() {
        // The stored value is a position in the interval list, not a number of minutes, and it is
        // 0 when unset.
        return pref(App.get()).getInt("autoupdateterm", 0);
    }

    public static int getAutoUpdateTermMinutes() {
        // Maps positions 0 to 5 to 60, 90, 120, 180, 240 and 300 minutes, and any other value
        // falls back to 60. For example, index 3 gives three hours.
        switch (getAutoUpdateTermIndex()) {
            case 0:
                return 60;
            case 1:
                return 90;
            case 2:
                return 120;
            case 3:
                return 180;
            case 4:
                return 240;
            case 5:
                return 300;
            default:
                return 60;
        }
    }

    public static String getAutoUpdateTermLabel() {
        String[] term = App.get().getResources().getStringArray(R.array.interval_term);
        int index = getAutoUpdateTermIndex();
        // Unlike the minutes mapping, this has no fallback, so the stored index must lie within
        // the interval_term array.
        return term[index];
    }

    public static long getLastUpdateTime() {
        // Returns 0 when no update has been recorded.
        return pref(App.get()).getLong("lastupdatetime", 0);
    }

    public static void setLastUpdateTime(long timestamp) {
        SharedPreferences.Editor edit = edit(App.get());
        edit.putLong("lastupdatetime", timestamp);
        edit.commit();
    }

    public static void welcome() {
        SharedPreferences.Editor edit = edit(App.get());
        edit.putBoolean("first", false);
        edit.commit();
    }

    public static SharedPreferences pref(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Each call makes a new editor, so values put on it persist only after that editor's own
     * commit() or apply().
     */
    public static SharedPreferences.Editor edit(Context context) {
        return pref(context).edit();
    }

    public static int getRuleType() {
        return pref(App.get()).getInt("ruletype", 0);
    }

    public static void setRuleType(int type) {
        SharedPreferences.Editor edit = edit(App.get());
        edit.putInt("ruletype", type);
        edit.commit();
    }
}
