/*
 * Bound service that keeps an ongoing notification showing the current AQI. On creation or binding
 * it registers a receiver for clock and screen events and starts a load. The load uses the
 * IP-based lookup, or the stored location when fixed location or GPS is enabled. A successful load
 * records the update time, reposts notification 0 and broadcasts the data; a failed load
 * broadcasts the fail action. Later loads are triggered by the receiver according to the
 * auto-update preferences.
 */
package io.lanvivan.rtaqi;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.widget.Toast;

import io.lanvivan.api.Logger;
import io.lanvivan.api.callback.ApiCallback;
import io.lanvivan.api.callback.ApiResponse;
import io.lanvivan.rtaqi.api.AirQualityCNApi;
import io.lanvivan.rtaqi.provider.AqiData;
import io.lanvivan.rtaqi.ui.AppPref;
import io.lanvivan.rtaqi.ui.MainActivity;

import java.util.Date;

public class RealTimeAqiService extends Service {

    public class RtAqiServiceBind extends Binder {
        public RealTimeAqiService getService() {
            return RealTimeAqiService.this;
        }
    }

    private final IBinder binder = new RtAqiServiceBind();

    @Override
    public IBinder onBind(Intent intent) {
        Logger.x("onBind: " + intent.toString());
        init();
        reload();
        return binder;
    }

    public void reload() {
        // Three cases: with neither fixed location nor GPS enabled, the IP lookup is used;
        // otherwise a stored location is used; with no stored location, location use is switched
        // off and the user is told, and nothing is broadcast.
        if (!AppPref.isFixedLocation() && !AppPref.isUsingGps()) {
            reloadByIp();
        } else if (!TextUtils.isEmpty(AppPref.getLocation())) {
            App.getProvider().onLoadApiByLocation(response -> {
                if (response.isSuccess()) {
                    onResultApi(App.getProvider().convertData(response.result));
                } else {
                    onFailedApi();
                }
            });
        } else {
            AppPref.setUsingLocation(false);
            Toast.makeText(this, R.string.location_get_fail, Toast.LENGTH_SHORT).show();
        }
    }

    public void reloadByIp() {
        App.getProvider().onLoadApiByIP(new ApiCallback<AirQualityCNApi>() {
            @Override
            public void onResult(ApiResponse<AirQualityCNApi> response) {
                if (response != null && response.isSuccess()) {
                    onResultApi(App.getProvider().convertData(response.result));
                } else {
                    onFailedApi();
                }
            }
        });
    }

    private void onResultApi(AqiData data) {
        // Only a success sets the update time, so after a failure the timer check keeps reloading
        // on every tick until a load succeeds.
        AppPref.setLastUpdateTime(System.currentTimeMillis());
        postNotification(data);
        sendBroadcast(new Intent(App.ACTION_REFRESH).putExtra("data", data));
    }

    private void onFailedApi() {
        sendBroadcast(new Intent(App.ACTION_REFRESH_FAIL));
    }

    BroadcastReceiver receiver;

    private void init() {
        // Both onCreate and onBind call this, and the null check keeps the receiver from being
        // registered twice.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (Intent.ACTION_TIME_TICK.equals(action)
                            || Intent.ACTION_TIME_CHANGED.equals(action)) {
                        // Date.getMinutes gives the minute of the hour in local time, so with auto
                        // update on, a reload happens once an hour at ten past.
                        int minute = new Date().getMinutes();
                        if (AppPref.isUsingAutoUpdate()) {
                            if (minute == 10) {
                                reload();
                            }
                        } else {
                            final int autoUpdateTermMinutes = AppPref.getAutoUpdateTermMinutes();
                            final long lastUpdateTime = AppPref.getLastUpdateTime();
                            // Reloads once more than the term has passed since the last success:
                            // with a 30-minute term and a success at 12:00, the first tick after
                            // 12:30 reloads.
                            if ((System.currentTimeMillis() - autoUpdateTermMinutes * 1000 * 60) > lastUpdateTime) {
                                reload();
                            }
                        }
                    } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                        // Screen-on reloads only in auto-update mode; timer mode waits for the
                        // next tick.
                        if (AppPref.isUsingAutoUpdate()) {
                            reload();
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels notification 0, the same ID that postNotification uses.
        unregisterReceiver(receiver);
        Logger.x("onDestroy");
        NotificationManagerCompat.from(this).cancel(0);
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init();
        reload();
    }

    private int getIcon(int aqi) {
        // Above 300 the large level icon is used, whatever the stored type.
        if (aqi > 300) {
            return AirQualitys.getLevelBigIcon(aqi);
        }

        AirQualitys.NotiType type = AirQualitys.NotiType.whatType(AirQualitys.getNotificationType(this));
        if (type == AirQualitys.NotiType.LEVEL) {
            return AirQualitys.getLevelIcon(aqi);
        } else if (type == AirQualitys.NotiType.LEVEL_BIG) {
            return AirQualitys.getLevelBigIcon(aqi);
        } else if (type == AirQualitys.NotiType.ICON) {
            return AirQualitys.getLevelEmoticonIcon(aqi);
        } else {
            // The VALUE type looks up a drawable named from the reading padded to three digits, so
            // 7 becomes ic_007 and 42 becomes ic_042; getIdentifier yields 0 when no such drawable
            // exists.
            String name = "";
            if (aqi < 10) name = "00" + aqi;
            else if (aqi < 100) name = "0" + aqi;
            else name = String.valueOf(aqi);
            return getResources().getIdentifier("ic_" + name, "drawable", getPackageName());
        }
    }

    public void postNotification(AqiData data) {
        int aqi = data.aqi;
        String dominant = data.dominent;
        // The known pollutant codes pm25, pm10 and o3 are replaced by localized labels, other
        // codes are shown as received, and an empty code falls back to the PM2.5 label.
        if (!TextUtils.isEmpty(dominant)) {
            if (dominant.equals("pm25")) dominant = getString(R.string.noti_pm25);
            if (dominant.equals("pm10")) dominant = getString(R.string.noti_pm10);
            else if (dominant.equals("o3")) dominant = getString(R.string.noti_o3);
        } else {
            dominant = getString(R.string.noti_pm25); // default
        }

        // On newer releases the channel must exist before posting; its ID matches the rtaqi ID
        // given to the builder.
        createNotificationChannel();

        // The title format is filled with the band summary, the pollutant label and the reading;
        // getColor returns a resource ID, which is resolved here.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "rtaqi")
                .setSmallIcon(getIcon(aqi))
                .setContentTitle(String.format(getString(R.string.noti_api), getString(AirQualitys.getSummary(aqi)),
                        dominant, String.valueOf(aqi)))
                .setContentText(getString(AirQualitys.getDescription(aqi)))
                .setColor(getResources().getColor(AirQualitys.getColor(aqi)))
                .setOngoing(true)
                .setTicker(getString(R.string.noti_api_ticker))
                ;
        String detail = getString(AirQualitys.getTip(aqi));
        // The tip is shown as expandable text only when it is non-empty.
        if (!TextUtils.isEmpty(detail)) {
            builder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(detail));
        }

        Intent contentIntent = new Intent(this, MainActivity.class);
        contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across reposts;
        // CLEAR_TOP closes screens above an existing main screen instead of stacking another one.
        builder.setContentIntent(PendingIntent.getActivity(this, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        Notification notification = builder.build();
        // Posting with the fixed ID 0 replaces the previous notification instead of adding a
        // second one.
        NotificationManagerCompat.from(this).notify(0, notification);
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only on API 26+
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String CHANNEL_ID = "rtaqi";
            String CHANNEL_NAME = "rtaqi";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("rtaqi");
            channel.enableVibration(false);
            // Calling this on every post is fine, because creating a channel that already exists
            // does not duplicate it.
            mNotificationManager.createNotificationChannel(channel);
        }
    }

}
