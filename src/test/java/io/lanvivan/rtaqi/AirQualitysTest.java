/*
 * Checks how AirQualitys maps an AQI value to its summary, detail, tip, colour, icons and
 * notification type, comparing resource ids and, once, a resolved colour. The bands depend on the
 * rule type kept in AppPref. The WHO test sets that type to 1 before its lookups, and the other
 * tests expect the default bands.
 */
package io.lanvivan.rtaqi;

import android.content.Context;

import io.lanvivan.rtaqi.AirQualitys.NotiType;
import io.lanvivan.rtaqi.ui.AppPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AirQualitysTest {

    @Test
    public void usEpaThresholdsAreInclusiveUpperBounds() {
        // A negative value falls into the lowest band. 50 and 51 land in different bands, so each
        // bound belongs to the band below it.
        assertEquals(R.string.aqi_0_50, AirQualitys.getSummary(-3));
        assertEquals(R.string.aqi_0_50, AirQualitys.getSummary(50));
        assertEquals(R.string.aqi_51_100, AirQualitys.getSummary(51));
        // 300 still gets the 201–300 detail while 301 already gets the tip for values above 300.
        assertEquals(R.string.aqi_201_300_detail, AirQualitys.getDescription(300));
        assertEquals(R.string.aqi_300_detail_tip, AirQualitys.getTip(301));
    }

    @Test
    public void whoRuleHasItsOwnThresholds() {
        // Rule type 1 gives its own bands: 15 is still in the first, 20 is already in the second,
        // 51 jumps to the fourth and 101 is in the top band.
        AppPref.setRuleType(1);
        assertEquals(R.string.aqi_0_50, AirQualitys.getSummary(15));
        assertEquals(R.string.aqi_51_100, AirQualitys.getSummary(20));
        assertEquals(R.string.aqi_151_200, AirQualitys.getSummary(51));
        assertEquals(R.string.aqi_300, AirQualitys.getSummary(101));
    }

    @Test
    public void eachLevelHasItsColourAndIcons() {
        Context context = RuntimeEnvironment.getApplication();
        // The one-argument getColor returns a colour resource id, while the Context overload
        // returns the resolved colour, so the next check compares against context.getColor.
        assertEquals(R.color.levelNoGood, AirQualitys.getColor(120));
        assertEquals(context.getColor(R.color.levelDanger), AirQualitys.getColor(context, 400));
        assertEquals(R.drawable.ic_bad, AirQualitys.getLevelIcon(200));
        assertEquals(R.drawable.ic_soso_big, AirQualitys.getLevelBigIcon(75));
        assertEquals(R.drawable.ic_mood_bad_white_48dp, AirQualitys.getLevelEmoticonIcon(250));
    }

    @Test
    public void notificationTypeIsValueByDefaultAndMatchedIgnoringCase() {
        Context context = RuntimeEnvironment.getApplication();
        // With nothing stored, the stored type resolves to VALUE, and so does the empty string.
        assertEquals(NotiType.VALUE, NotiType.whatType(AirQualitys.getNotificationType(context)));
        assertEquals(NotiType.VALUE, NotiType.whatType(""));
        // The value is stored in lower case yet resolves to LEVEL_BIG, and "Level" resolves to
        // LEVEL, so matching ignores case. Unknown text falls back to ICON, not to VALUE.
        AirQualitys.setNotificationType(context, "level_big");
        assertEquals(NotiType.LEVEL_BIG, NotiType.whatType(AirQualitys.getNotificationType(context)));
        assertEquals(NotiType.LEVEL, NotiType.whatType("Level"));
        assertEquals(NotiType.ICON, NotiType.whatType("anything else"));
    }
}
