/*
 * Runs the whole app through Start.launch against StubServer, with a RealTimeAqiService created
 * and bound as Android would do it. Each test begins once the IP lookup shows Seoul and the value
 * animation has had a second. The @After drains the serial AsyncTask executor and the main looper,
 * so one test's replies never land in the next. Tests act through clicks, key events and
 * broadcasts. They read the outcome from views, AppPref, toasts and the posted notification.
 */
package io.lanvivan.rtaqi.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.widget.NestedScrollView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import io.lanvivan.rtaqi.AirQualitys;
import io.lanvivan.rtaqi.App;
import io.lanvivan.rtaqi.Locations;
import io.lanvivan.rtaqi.R;
import io.lanvivan.rtaqi.RealTimeAqiService;
import io.lanvivan.rtaqi.provider.AqiData;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import host.Start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The activity is expected to request exactly these two permissions in this order, since
     * assertArrayEquals compares by position.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    private Application app;
    private MainActivity activity;

    @BeforeClass
    public static void serve() {
        // Once per class; serveStubs would not start a second server anyway.
        Start.serveStubs();
    }

    @Before
    public void launch() {
        // Locations keeps the LocationManager of the first App it met.
        ReflectionHelpers.setStaticField(Locations.class, "instance", null);
        // launch creates and binds the service, so the first load goes through the IP lookup.
        app = RuntimeEnvironment.getApplication();
        activity = Start.launch();
        assertTrue(Start.waitFor(() -> "Seoul".equals(text(R.id.fragment_aqi_summary_add))));
        // Lets the value's animation finish before the test reads the value.
        Start.idle(Duration.ofSeconds(1));
    }

    /**
     * Waits out the app's HTTP calls, which AsyncTask runs one at a time, and runs what they hand
     * to the main thread, so that none reaches the next test's looper.
     */
    @After
    public void settle() throws Exception {
        while (true) {
            // A no-op task queued behind the app's calls. SERIAL_EXECUTOR runs tasks in order, so
            // when get returns, every earlier call has finished. A call stuck past 10 s throws
            // TimeoutException instead of hanging.
            FutureTask<Void> last = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(last);
            last.get(10, TimeUnit.SECONDS);
            // Running the posted results can queue further calls, so the loop repeats until the
            // looper has nothing left.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            Start.idle(Duration.ZERO);
        }
    }

    @Test
    public void startsOnTheAirQualityPageWithTheReadingOfTheIpCity() {
        // Page 1 is the air-quality page. 75 falls in the 51–100 band, and in the default VALUE
        // type the notification icon is ic_075.
        assertEquals(1, activity.getViewPager().getCurrentItem());
        assertEquals("75", text(R.id.fragment_airquality_value));
        assertEquals(app.getString(R.string.aqi_51_100), text(R.id.fragment_airquality_summary));
        assertEquals("ic_075", app.getResources().getResourceEntryName(Start.notification().getSmallIcon().getResId()));
    }

    @Test
    public void myPositionAsksForThePermissionThenReloadsByTheFix() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider enabled, the lookup's request is expected on GPS.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity.findViewById(R.id.search_my_position).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(LOCATION, request.requestedPermissions);

        shadowOf(app).grantPermissions(LOCATION);
        // 0 is PERMISSION_GRANTED, given for both permissions.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0, 0});
        // The lookup starts after 1 s; Play services is absent, so it asks the LocationManager.
        assertTrue(Start.waitFor(() -> !shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty()));
        // The test expects this fix at 31.5, 74.4 to resolve to Lahore. The fix is saved as
        // "31.5;74.4", GPS use is switched on and the GPS option is checked.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.5);
        fix.setLongitude(74.4);
        shadowOf(manager).simulateLocation(fix);

        assertTrue(Start.waitFor(() -> "Lahore".equals(text(R.id.fragment_aqi_summary_add))));
        assertTrue(AppPref.isUsingGps());
        assertEquals("31.5;74.4", AppPref.getLocation());
        Start.idle(Duration.ofSeconds(1));
        assertEquals("350", text(R.id.fragment_airquality_value));
        assertTrue(((RadioButton) activity.findViewById(R.id.settingLocationAccGps)).isChecked());
    }

    @Test
    public void noFixReportsTheFailureAndFallsBackToIp() {
        // The permission is granted but both providers are off, so choosing GPS fails. A toast
        // appears, GPS use stays off and the IP option is checked again once the looper has run.
        shadowOf(app).grantPermissions(LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        activity.findViewById(R.id.settingLocationAccGps).performClick();

        assertTrue(Start.waitFor(() -> app.getString(R.string.location_get_fail).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(AppPref.isUsingGps());
        Start.idle(Duration.ZERO);
        assertTrue(((RadioButton) activity.findViewById(R.id.settingLocationAccIp)).isChecked());
    }

    @Test
    public void searchShowsTheFirstPlaceFound() {
        search("beijing");
        assertTrue(Start.waitFor(() -> "Beijing".equals(text(R.id.fragment_aqi_summary_add))));
        // Not fixed: nothing is pinned.
        assertNull(AppPref.getLocation());
    }

    @Test
    public void searchIgnoresAnEmptyFieldReportsNoMatchAndPinsWhenFixed() {
        // An empty field starts no search, so no toast appears even after the looper runs.
        search("");
        Start.idle(Duration.ZERO);
        assertNull(ShadowToast.getLatestToast());

        // A name the geocoder does not match ends in the fail_to_load toast.
        search("Atlantis");
        assertTrue(Start.waitFor(() -> app.getString(R.string.fail_to_load).equals(ShadowToast.getTextOfLatestToast())));

        // In fixed mode the searched place's coordinates are saved, and the notification follows
        // its reading, ic_250.
        AppPref.fixedLocation(true);
        search("Delhi");
        assertTrue(Start.waitFor(() -> "Delhi".equals(text(R.id.fragment_aqi_summary_add))));
        assertEquals("28.6139;77.209", AppPref.getLocation());
        assertEquals("ic_250", app.getResources().getResourceEntryName(Start.notification().getSmallIcon().getResId()));
    }

    @Test
    public void fixedChoicePinsTheShownPlaceAndTheServiceReloadsIt() {
        // Page 2 holds the settings. Choosing Fixed saves Seoul's shown coordinates, returns to
        // page 1, shows the lock icon and disables the GPS option.
        activity.getViewPager().setCurrentItem(2);
        activity.findViewById(R.id.settingLocationUpdateFixed).performClick();

        assertTrue(AppPref.isFixedLocation());
        assertEquals("37.5665;126.978", AppPref.getLocation());
        assertEquals(1, activity.getViewPager().getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.locationLockIcon).getVisibility());
        assertFalse(activity.findViewById(R.id.settingLocationAccGps).isEnabled());

        // After an empty reading is broadcast, requestReload is expected to show Seoul again.
        app.sendBroadcast(new Intent(App.ACTION_REFRESH).putExtra("data", new AqiData()));
        activity.requestReload();
        assertTrue(Start.waitFor(() -> "Seoul".equals(text(R.id.fragment_aqi_summary_add))));
    }

    @Test
    public void notificationTypeChangeRestartsTheService() {
        // The new service's binder is registered before the click, so the rebind after the stop
        // gets it. Creating it then posts the LEVEL icon, ic_soso.
        ServiceController<RealTimeAqiService> restarted = Start.serve();
        activity.findViewById(R.id.settingTypeNotiLevel).performClick();
        assertEquals("LEVEL", AirQualitys.getNotificationType(app));
        assertEquals(RealTimeAqiService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        restarted.create();
        assertTrue(Start.waitFor(() -> Start.notification().getSmallIcon().getResId() == R.drawable.ic_soso));
    }

    @Test
    public void settingsStoreTheRuleTermAndSendNoToTheStore() {
        // The WHO rule stores type 1.
        activity.findViewById(R.id.settingLocationRuleWho).performClick();
        assertEquals(1, AppPref.getRuleType());

        // Manual update reveals the term row. Its dialog's item 3 stores 180 minutes and shows the
        // matching interval_term label.
        activity.findViewById(R.id.settingUpdateIntervalManual).performClick();
        assertFalse(AppPref.isUsingAutoUpdate());
        TextView term = activity.findViewById(R.id.settingUpdateIntervalManual_term);
        assertEquals(View.VISIBLE, term.getVisibility());
        term.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(3);
        assertEquals(180, AppPref.getAutoUpdateTermMinutes());
        assertEquals(app.getResources().getStringArray(R.array.interval_term)[3], term.getText().toString());

        assertEquals("1.0", text(R.id.settingAppVersion));
        // Answering no to ads opens the store page of the paid package, while the Yes option stays
        // checked.
        activity.findViewById(R.id.settingAdNo).performClick();
        assertEquals("market://details?id=io.lanvivan.rtaqi.paid", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(((RadioButton) activity.findViewById(R.id.settingAdYes)).isChecked());
    }

    @Test
    public void screenTakesTheLevelColourHidesZeroReadingsAndFadesOnScroll() {
        // 180 falls in the levelBad band. pm25 is non-zero and shown, pm10 is 0 and hidden, and no
        // dominant pollutant hides that row.
        AqiData data = new AqiData();
        data.aqi = 180;
        data.pm25 = 180;
        data.t = 0;
        app.sendBroadcast(new Intent(App.ACTION_REFRESH).putExtra("data", data));
        Start.idle(Duration.ofSeconds(1));

        assertEquals("180", text(R.id.fragment_airquality_value));
        assertEquals(app.getColor(R.color.levelBad),
                ((GradientDrawable) activity.findViewById(R.id.fragment_airquality_circle).getBackground()).getColor().getDefaultColor());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_airquality_pm25).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_airquality_pm10).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_aqi_dominentpol).getVisibility());
        // A temperature of 0 is a reading, not a missing one.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_airquality_temp).getVisibility());
        assertEquals(app.getColor(R.color.summaryShadow),
                ((ColorDrawable) activity.findViewById(R.id.fragment_airquality_summary_shadow).getBackground()).getColor());

        NestedScrollView scroll = activity.findViewById(R.id.scrollView);
        // Scrolling by the content's height fades layout_for_hide out and brings the summary
        // shadow to full alpha.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        assertTrue(scroll.getScrollY() > 0);
        assertTrue(activity.findViewById(R.id.layout_for_hide).getAlpha() <= 0);
        assertEquals(1f, activity.findViewById(R.id.fragment_airquality_summary_shadow).getAlpha(), 0.01f);
    }

    private void search(String place) {
        // An Enter key-up in the city field starts the search.
        EditText input = activity.findViewById(R.id.input_city);
        input.setText(place);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /**
     * Reads a TextView's text by id from the activity.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
