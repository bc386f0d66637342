/*
 * Stand-in for the Android host, which this machine doesn't have: under Robolectric it launches the
 * real App and MainActivity as Android would, does Android's part for RealTimeAqiService (creates
 * the service that MainActivity starts and hands its binder to the activity), against the stub
 * server of stubs/server, and prints what the screen and the notification show.
 */
package host;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.lanvivan.rtaqi.R;
import io.lanvivan.rtaqi.RealTimeAqiService;
import io.lanvivan.rtaqi.ui.LabelTextView;
import io.lanvivan.rtaqi.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

public class Start {

    private static StubServer server;

    public static void main(String[] args) {
        serveStubs();
        Result result = JUnitCore.runClasses(Run.class);
        server.stop();
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void start() {
            MainActivity activity = launch();
            if (!waitFor(() -> notification() != null)) {
                System.out.println("No reading arrived from " + System.getProperty("rtaqi.api"));
                return;
            }
            idle(Duration.ofSeconds(1)); // the value's animation
            View page = activity.findViewById(R.id.scrollView);
            System.out.println("Place:   " + text(page, R.id.fragment_aqi_summary_add));
            System.out.println("AQI:     " + text(page, R.id.fragment_airquality_value));
            System.out.println("Summary: " + text(page, R.id.fragment_airquality_summary));
            printReadings(page);
            Notification notification = notification();
            Context context = RuntimeEnvironment.getApplication();
            System.out.println("Notification icon:  "
                    + context.getResources().getResourceEntryName(notification.getSmallIcon().getResId()));
            System.out.println("Notification title: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE));
            System.out.println("Notification text:  " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    /**
     * Starts the stub server, once, and points the app's services at it.
     */
    public static void serveStubs() {
        if (server == null) {
            server = StubServer.start(0);
        }
        System.setProperty("rtaqi.api", server.url());
    }

    /**
     * Launches MainActivity the way Android does, with a RealTimeAqiService created and bound for
     * it.
     */
    public static MainActivity launch() {
        ServiceController<RealTimeAqiService> service = serve();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        service.create();
        service.bind();
        idle(Duration.ZERO);
        return activity;
    }

    /**
     * A new service whose binder the next bindService gets; the caller creates it.
     */
    public static ServiceController<RealTimeAqiService> serve() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<RealTimeAqiService> service = Robolectric.buildService(RealTimeAqiService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RealTimeAqiService.class),
                service.get().new RtAqiServiceBind());
        return service;
    }

    /**
     * Runs the main looper until the condition holds, for 10 s at most: the app's HTTP calls finish
     * on a background thread and hand their result to the main thread.
     */
    public static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    public static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * The ongoing notification, or null while none is posted.
     */
    public static Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(0);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void printReadings(View view) {
        if (view instanceof LabelTextView) {
            if (view.getVisibility() == View.VISIBLE) {
                System.out.println("  " + text(view, R.id.view_label_textview_label) + ": "
                        + text(view, R.id.view_label_textview_value));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printReadings(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
