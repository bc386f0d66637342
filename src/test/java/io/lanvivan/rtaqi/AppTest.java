/*
 * Covers App's hit counter, which times the ads for an unpaid install, and AppPref's stored
 * location and auto-update term. The counter lives in preferences under App.COUNTER, so a test can
 * preset it through AppPref.edit.
 */
package io.lanvivan.rtaqi;

import android.location.Location;

import io.lanvivan.rtaqi.ui.AppPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void hitsTimeTheBannerEverySecondAndTheFullAdEveryFifthUnpaid() {
        // Starting from 0: after two hits the banner is due. After five hits the full ad is due
        // and the banner is not.
        assertFalse(App.isPaid());
        assertFalse(App.isBannerTiming());
        App.hitCount();
        App.hitCount();
        assertTrue(App.isBannerTiming());
        assertFalse(App.isFullTiming());
        App.hitCount();
        App.hitCount();
        App.hitCount();
        assertTrue(App.isFullTiming());
        assertFalse(App.isBannerTiming());
    }

    @Test
    public void hitCountWrapsToZeroAtAThousand() {
        // Preset to 999, a single hit wraps the count to 0, and at 0 neither the banner nor the
        // full ad is due.
        AppPref.edit(App.get()).putInt(App.COUNTER, 999).commit();
        App.hitCount();
        assertEquals(0, App.getHitCount());
        assertFalse(App.isBannerTiming());
        assertFalse(App.isFullTiming());
    }

    @Test
    public void storedLocationReadsAsLatLngUntilCleared() {
        assertNull(AppPref.getLocation());
        Location location = new Location("");
        location.setLatitude(37.5);
        location.setLongitude(127.25);
        AppPref.saveLocation(location);
        // The position is kept as one "latitude;longitude" string, and clearLocation makes it read
        // as null again.
        assertEquals("37.5;127.25", AppPref.getLocation());
        AppPref.clearLocation();
        assertNull(AppPref.getLocation());
    }

    @Test
    public void termIndexMapsToMinutesAndUnknownIsAnHour() {
        // The default term is 60 minutes and index 5 gives 300. The label comes from the same
        // index of interval_term. Index 9 has no mapping and falls back to 60.
        assertEquals(60, AppPref.getAutoUpdateTermMinutes());
        AppPref.setAutoUpdateTerm(5);
        assertEquals(300, AppPref.getAutoUpdateTermMinutes());
        assertEquals(App.get().getResources().getStringArray(R.array.interval_term)[5], AppPref.getAutoUpdateTermLabel());
        AppPref.setAutoUpdateTerm(9);
        assertEquals(60, AppPref.getAutoUpdateTermMinutes());
    }
}
