/*
 * Maps an AQI reading to a severity band and returns the color, text and icon resources for that
 * band. Every lookup goes through aqiToIndex, which picks one of two threshold tables from the
 * stored rule preference and yields an index from 0 to 5 into the resource tables, so those tables
 * must stay aligned and hold six entries each. Resolved colors are kept in a static map that init
 * fills at startup. The notification display type is also stored and read here.
 */
package io.lanvivan.rtaqi;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import io.lanvivan.rtaqi.ui.AppPref;

import java.util.HashMap;
import java.util.Map;

public class AirQualitys {

    private static final int[] COLORS = new int[] {
        R.color.levelGood,
        R.color.levelSoso,
        R.color.levelNoGood,
        R.color.levelBad ,
        R.color.levelVeryBad,
        R.color.levelDanger
    };

    /**
     * The first five bands end at these values; anything above the last one falls in the sixth
     * band.
     */
    private static final int[] RULE = new int[] {50, 100, 150, 200, 300};
    private static final int[] RULE_WHO = new int[] {15, 25, 50, 51, 100};
    private static final int[] SUMMARY = new int[] {
            R.string.aqi_0_50,
            R.string.aqi_51_100,
            R.string.aqi_101_150,
            R.string.aqi_151_200,
            R.string.aqi_201_300,
            R.string.aqi_300,
    };
    private static final int[] DESCRIPTION = new int[] {
            R.string.aqi_0_50_detail,
            R.string.aqi_51_100_detail,
            R.string.aqi_101_150_detail,
            R.string.aqi_151_200_detail,
            R.string.aqi_201_300_detail,
            R.string.aqi_300_detail,
    };
    private static final int[] TIP = new int[] {
            R.string.aqi_0_50_detail_tip,
            R.string.aqi_51_100_detail_tip,
            R.string.aqi_101_150_detail_tip,
            R.string.aqi_151_200_detail_tip,
            R.string.aqi_201_300_detail_tip,
            R.string.aqi_300_detail_tip,
    };
    private static final int[] LEVEL_ICON = new int[] {
            R.drawable.ic_good,
            R.drawable.ic_soso,
            R.drawable.ic_nogood,
            R.drawable.ic_bad,
            R.drawable.ic_very_bad,
            R.drawable.ic_danger,
    };
    private static final int[] LEVEL_ICON_BIG = new int[] {
            R.drawable.ic_good_big,
            R.drawable.ic_soso_big,
            R.drawable.ic_nogood_big,
            R.drawable.ic_bad_big,
            R.drawable.ic_very_bad_big,
            R.drawable.ic_danger_big,
    };
    private static final int[] LEVEL_ICON_EMOTICON = new int[] {
            R.drawable.ic_sentiment_very_satisfied_white_48dp,
            R.drawable.ic_sentiment_satisfied_white_48dp,
            R.drawable.ic_sentiment_neutral_white_48dp,
            R.drawable.ic_sentiment_dissatisfied_white_48dp,
            R.drawable.ic_mood_bad_white_48dp,
            R.drawable.ic_sentiment_very_dissatisfied_white_48dp,
    };

    /**
     * Keys are color resource IDs and values are the resolved color ints; the map is static and
     * shared by every caller.
     */
    private static Map<Integer, Integer> COLOR_MAP = new HashMap<>();

    public static void init(Context context) {
        for (int color : COLORS) COLOR_MAP.put(color, context.getResources().getColor(color));
    }

    public static int getTip(int aqi) {
        return TIP[aqiToIndex(aqi)];
    }

    public static int getSummary(int aqi) {
        return SUMMARY[aqiToIndex(aqi)];
    }

    public static int getDescription(int aqi) {
        return DESCRIPTION[aqiToIndex(aqi)];
    }

    public static int getColor(int aqi) {
        // Returns the resource ID, not a resolved color, so callers must resolve it themselves.
        return COLORS[aqiToIndex(aqi)];
    }

    public static int getColor(Context context, int aqi) {
        // On a cache miss the color is resolved and stored, and the recursive call then returns it
        // from the cache.
        if (COLOR_MAP.containsKey(COLORS[aqiToIndex(aqi)])) return COLOR_MAP.get(COLORS[aqiToIndex(aqi)]).intValue();
        int color = context.getResources().getColor(COLORS[aqiToIndex(aqi)]);
        COLOR_MAP.put(COLORS[aqiToIndex(aqi)], color);
        return getColor(context, aqi);
    }

    public static int getLevelBigIcon(int aqi) {
        return LEVEL_ICON_BIG[aqiToIndex(aqi)];
    }

    public static int getLevelIcon(int aqi) {
        return LEVEL_ICON[aqiToIndex(aqi)];
    }

    public static int getLevelEmoticonIcon(int aqi) {
        return LEVEL_ICON_EMOTICON[aqiToIndex(aqi)];
    }

    /**
     * Counts how many thresholds the value strictly exceeds, stopping at the first one it does
     * not. With the standard table, 120 passes 50 and 100 but not 150, giving index 2; exactly 50
     * gives 0; 301 gives 5; zero or negative values give 0. With the other table, 51 passes 15, 25
     * and 50 but not 51, giving 3.
     */
    private static int aqiToIndex(int aqi) {
        int rule[];
        if (AppPref.getRuleType() == 0) {
            rule = RULE;
        } else {
            rule = RULE_WHO;
        }
        int index = 0;
        for (int level : rule) {
            if (aqi > level) index++;
            else break;
        }
        return index;
    }

    public static void setNotificationType(Context context, String type) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("type", type);
        edit.commit();
    }

    public static String getNotificationType(Context context) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to the VALUE name when nothing has been stored.
        return p.getString("type", NotiType.VALUE.toString());
    }

    public enum NotiType {
        VALUE, LEVEL, ICON, LEVEL_BIG;
        /**
         * Matching ignores case. Empty or null input gives VALUE, and any name that matches
         * nothing, including unknown ones, gives ICON.
         */
        public static NotiType whatType(String name) {
            if (TextUtils.isEmpty(name)) return VALUE;
            if (name.toUpperCase().equals(LEVEL.toString())) return LEVEL;
            else if (name.toUpperCase().equals(LEVEL_BIG.toString())) return LEVEL_BIG;
            else if (name.toUpperCase().equals(VALUE.toString())) return VALUE;
            else return ICON;
        }
    }

}
