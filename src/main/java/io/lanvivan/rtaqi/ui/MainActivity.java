/*
 * Builds the three pages and connects them to RealTimeAqiService. onCreate registers one receiver
 * for the service's refresh and failure broadcasts, then start() starts and binds the service. The
 * binding fills the service field, and requestPost and requestReload act only while it is
 * non-null, so calls made before the connection arrives or after stop() are dropped. Each refresh
 * broadcast replaces data and passes it to the air-quality page. A location lookup stores the
 * found position, turns location use on and asks the service to reload.
 */
package io.lanvivan.rtaqi.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import io.lanvivan.LanvivanUtils;
import io.lanvivan.base.BaseActivity;
import io.lanvivan.rtaqi.App;
import io.lanvivan.rtaqi.Locations;
import io.lanvivan.rtaqi.R;
import io.lanvivan.rtaqi.RealTimeAqiService;
import io.lanvivan.rtaqi.provider.AqiData;
import io.lanvivan.rtaqi.ui.fragment.AirQualityFragment;
import io.lanvivan.rtaqi.ui.fragment.SearchFragment;
import io.lanvivan.rtaqi.ui.fragment.SettingFragment;

/**
 * The app's screen: search, air quality (page 1, shown first) and settings on a ViewPager. It
 * starts and binds RealTimeAqiService and shows what the service broadcasts.
 */
public class MainActivity extends BaseActivity {

    /**
     * Set in onCreate; getViewPager returns null before then.
     */
    private ViewPager viewPager;
    /**
     * Each fragment is made once with the activity, so the activity can call it directly; the
     * adapter hands them out by position.
     */
    private final SearchFragment searchFragment = new SearchFragment();
    private final AirQualityFragment airQualityFragment = new AirQualityFragment();
    private final SettingFragment settingFragment = new SettingFragment();
    /**
     * Set by the connection once bound, and cleared on disconnect or by stop().
     */
    private RealTimeAqiService service;
    /**
     * The place now shown; null until the first result arrives.
     */
    private AqiData data;

    /**
     * The binder is cast to RtAqiServiceBind, so this connection only suits the RealTimeAqiService
     * that start() binds.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((RealTimeAqiService.RtAqiServiceBind) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this when the bound service's process goes away, not on an unbind this
            // activity asks for.
            service = null;
        }
    };

    /**
     * Only ACTION_REFRESH and ACTION_REFRESH_FAIL are registered, so any action other than refresh
     * is the failure case.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (App.ACTION_REFRESH.equals(intent.getAction())) {
                // This becomes the place that saveLocation() pins.
                data = (AqiData) intent.getSerializableExtra("data");
                airQualityFragment.onResultApi(data);
            } else {
                Toast.makeText(MainActivity.this, R.string.fail_to_load, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        viewPager = findViewById(R.id.viewPager);
        // The index in this array is the page position: 0 search, 1 air quality, 2 settings.
        final Fragment[] pages = new Fragment[] {searchFragment, airQualityFragment, settingFragment};
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        // All three pages stay alive, so the hooks below and the fragments' callers always reach a
        // page with its views.
        viewPager.setOffscreenPageLimit(pages.length - 1);
        viewPager.setCurrentItem(1);
        // Added after the first page is set, since no page has its views yet at this point.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The air-quality page rechecks its location lock and resets its scroll, the
                // settings page resets its scroll, and the search page gets no call.
                if (position == 1) {
                    airQualityFragment.isLockedLocation();
                    airQualityFragment.scrollInit();
                } else if (position == 2) {
                    settingFragment.scrollInit();
                }
            }
        });

        // The receiver is unregistered in onDestroy, so each onCreate pairs with one registration.
        IntentFilter filter = new IntentFilter(App.ACTION_REFRESH);
        filter.addAction(App.ACTION_REFRESH_FAIL);
        registerReceiver(receiver, filter);
        start();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        // Unbinds only: the started service keeps its notification up.
        unbindService(connection);
        super.onDestroy();
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * startService keeps the service running past this activity, and BIND_AUTO_CREATE creates it
     * if needed; the connection callback then sets service.
     */
    public void start() {
        Intent intent = new Intent(this, RealTimeAqiService.class);
        startService(intent);
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public void stop() {
        unbindService(connection);
        stopService(new Intent(this, RealTimeAqiService.class));
        // Cleared here because Android does not call onServiceDisconnected for an unbind the
        // client asks for.
        service = null;
    }

    /**
     * Without the location permissions this asks for them, and the lookup runs once they are
     * granted (onRequestPermissionsResult).
     */
    public void tryToFindLocation() {
        if (!Locations.hasPermission(this)) {
            return;
        }
        Locations.getInstance().findLocation(new Locations.OnFoundMyLocation() {
            @Override
            public void onSuccessFoundMyLocation(Location location) {
                // The found position is stored and location use turned on before the reload, so
                // the service reloads for it; the settings page then redraws its GPS setting.
                AppPref.saveLocation(location);
                AppPref.setUsingLocation(true);
                requestReload();
                settingFragment.refreshGPSSetting();
            }

            @Override
            public void onFailFoundMyLocation() {
                Toast.makeText(MainActivity.this, R.string.location_get_fail, Toast.LENGTH_SHORT).show();
                // On failure location use is switched off, and the settings page is redrawn to
                // show that.
                AppPref.setUsingLocation(false);
                settingFragment.refreshGPSSetting();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // True only when every listed permission is now granted, so a partial grant leaves the
        // lookup undone. An empty array passes this check, but tryToFindLocation checks the
        // permissions again.
        if (LanvivanUtils.hasPermission(this, permissions)) {
            tryToFindLocation();
        }
    }

    /**
     * Pins the place now shown, if any.
     */
    public void saveLocation() {
        if (data != null) {
            saveLocation(data);
        }
    }

    public void saveLocation(AqiData data) {
        // The Location built here carries only the latitude and longitude of the given AqiData.
        Location location = new Location("");
        location.setLatitude(data.lat);
        location.setLongitude(data.lon);
        AppPref.saveLocation(location);
    }

    public void requestPost(AqiData data) {
        if (service != null) {
            service.postNotification(data);
        }
    }

    public void requestReload() {
        if (service != null) {
            service.reload();
        }
    }
}
