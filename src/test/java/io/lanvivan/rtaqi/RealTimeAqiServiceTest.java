/*
 * Drives RealTimeAqiService under Robolectric against the StubServer that Start.serveStubs starts
 * and points rtaqi.api at. The notification tests call postNotification directly with hand-built
 * AqiData and read the result through Start.notification. The loading tests set AppPref first,
 * then create the service, then count the ACTION_REFRESH broadcasts it sends. They wait with
 * Start.waitFor because the HTTP reply arrives on a background thread and is handed to the main
 * looper.
 */
package io.lanvivan.rtaqi;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import io.lanvivan.rtaqi.provider.AqiData;
import io.lanvivan.rtaqi.ui.AppPref;
import io.lanvivan.rtaqi.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import host.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RealTimeAqiServiceTest {
    /**
     * Source of resources, preferences and the recorded broadcasts.
     */
    private Application app;

    @Before
    public void serve() {
        // serveStubs starts the server only once per JVM but sets rtaqi.api again each time, which
        // undoes the unreachable address that failedFetchBroadcastsRefreshFail sets.
        Start.serveStubs();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void restore() {
        // Resets rtaqi.api after each test too, so whatever runs next in the JVM finds the stub
        // server.
        Start.serveStubs();
    }

    @Test
    public void notificationIconFollowsTheTypeAndTheLevel() {
        // The service is built but not created, so no load starts and only postNotification runs.
        RealTimeAqiService service = Robolectric.buildService(RealTimeAqiService.class).get();
        // In the default VALUE type the small icon is named by the value padded to three digits:
        // 42 gives ic_042 and 7 gives ic_007.
        service.postNotification(data(42, null));
        assertIcon("ic_042");
        service.postNotification(data(7, null));
        assertIcon("ic_007");
        // The LEVEL type picks the icon by band. 120 gives ic_nogood, and 350 is expected to give
        // ic_danger_big.
        AirQualitys.setNotificationType(app, "LEVEL");
        service.postNotification(data(120, null));
        assertIcon("ic_nogood");
        service.postNotification(data(350, null));
        assertIcon("ic_danger_big");
        // LEVEL_BIG uses the big icon of the band, so 42 gives ic_good_big. ICON uses the emoticon
        // of the band instead.
        AirQualitys.setNotificationType(app, "LEVEL_BIG");
        service.postNotification(data(42, null));
        assertIcon("ic_good_big");
        AirQualitys.setNotificationType(app, "ICON");
        service.postNotification(data(42, null));
        assertIcon("ic_sentiment_very_satisfied_white_48dp");
    }

    @Test
    public void notificationShowsSummaryPollutantTipAndColourAndOpensTheApp() {
        RealTimeAqiService service = Robolectric.buildService(RealTimeAqiService.class).get();
        // For 120 with dominant o3, the title fills noti_api with the 101–150 summary, the noti_o3
        // label and "120". The text and big text are that band's detail and tip, and the colour is
        // levelNoGood.
        service.postNotification(data(120, "o3"));
        Notification notification = Start.notification();
        assertEquals(String.format(app.getString(R.string.noti_api), app.getString(R.string.aqi_101_150),
                app.getString(R.string.noti_o3), "120"), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.aqi_101_150_detail), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app.getString(R.string.aqi_101_150_detail_tip), notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(app.getColor(R.color.levelNoGood), notification.color);
        // The notification is ongoing, and tapping it opens MainActivity.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // For so2 the title is expected to contain the code itself.
        service.postNotification(data(42, "so2"));
        assertTrue(Start.notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString().contains("so2"));
    }

    @Test
    public void fixedLocationReloadsThatPlace() {
        // Fixed mode with a saved position makes create load the feed for that position. The stub
        // answers with the nearest place. The data is expected to carry the feed's own
        // coordinates, 39.9042 and 116.4074, not the saved 39.9 and 116.4.
        AppPref.fixedLocation(true);
        android.location.Location location = new android.location.Location("");
        location.setLatitude(39.9);
        location.setLongitude(116.4);
        AppPref.saveLocation(location);
        Robolectric.buildService(RealTimeAqiService.class).create();

        assertTrue(Start.waitFor(() -> refreshes() == 1));
        AqiData data = (AqiData) lastBroadcast().getSerializableExtra("data");
        assertEquals("Beijing", data.city);
        assertEquals(180, data.aqi);
        assertEquals(39.9042, data.lat, 1e-9);
        assertEquals(116.4074, data.lon, 1e-9);
    }

    @Test
    public void locationModeWithoutAPlaceTurnsItOffAndFetchesNothing() {
        // Location mode with no saved place: create turns GPS use off and shows location_get_fail.
        // Half a second of looper time then brings no refresh.
        AppPref.setUsingLocation(true);
        Robolectric.buildService(RealTimeAqiService.class).create();
        assertFalse(AppPref.isUsingGps());
        assertEquals(app.getString(R.string.location_get_fail), ShadowToast.getTextOfLatestToast());
        Start.idle(Duration.ofMillis(500));
        assertEquals(0, refreshes());
    }

    @Test
    public void failedFetchBroadcastsRefreshFail() {
        // Nothing listens on port 1 of the loopback address, so the fetch fails and the service
        // broadcasts ACTION_REFRESH_FAIL. The @After restores the stub URL.
        System.setProperty("rtaqi.api", "http://127.0.0.1:1");
        Robolectric.buildService(RealTimeAqiService.class).create();
        assertTrue(Start.waitFor(() -> App.ACTION_REFRESH_FAIL.equals(lastBroadcast().getAction())));
    }

    @Test
    public void manualModeReloadsOnATickOnceTheTermHasPassedAndIgnoresScreenOn() {
        // In manual mode, create loads once. Screen-on and a tick right after are ignored, so this
        // waitFor spends its full 10 s and returns false. A last update time of 0 makes the term
        // look passed, so the next tick reloads.
        AppPref.setUsingAutoUpdate(false);
        Robolectric.buildService(RealTimeAqiService.class).create();
        assertTrue(Start.waitFor(() -> refreshes() == 1));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        assertFalse(Start.waitFor(() -> refreshes() > 1));

        AppPref.setLastUpdateTime(0);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        assertTrue(Start.waitFor(() -> refreshes() == 2));
    }

    @Test
    public void autoModeReloadsWhenTheScreenTurnsOn() {
        // Auto update is the default, and in that mode screen-on alone reloads.
        Robolectric.buildService(RealTimeAqiService.class).create();
        assertTrue(Start.waitFor(() -> refreshes() == 1));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(Start.waitFor(() -> refreshes() == 2));
    }

    /**
     * Builds a reading with only aqi and dominent set; every other field keeps its default.
     */
    private static AqiData data(int aqi, String dominent) {
        AqiData data = new AqiData();
        data.aqi = aqi;
        data.dominent = dominent;
        return data;
    }

    private void assertIcon(String name) {
        // Turns the small icon's resource id back into its entry name, so assertions can name
        // drawables.
        assertEquals(name, app.getResources().getResourceEntryName(Start.notification().getSmallIcon().getResId()));
    }

    private long refreshes() {
        // Counts every ACTION_REFRESH broadcast since the test began, across all service
        // instances.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> App.ACTION_REFRESH.equals(i.getAction())).count();
    }

    private Intent lastBroadcast() {
        // Returns an empty Intent when nothing was broadcast, so getAction inside waitFor yields
        // null instead of throwing.
        return shadowOf(app).getBroadcastIntents().isEmpty() ? new Intent()
                : shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
    }
}
