/*
 * Runs the app under Robolectric against loopback account and push servers, then acts as the
 * Flutter side of MainActivity. It listens on two event channels and invokes the method-channel
 * methods named in the calls system property, one at a time. After each call it lets the host
 * settle, pumping started services through Services, then prints the result, new events, new stat
 * events, new toasts and any screens the call opened. Teardown stops push first and settles so
 * that stop reaches the push service, then destroys services and stops both servers.
 */
package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.qihoo.pumpkinapp.MainActivity;
import com.qihoo.pushsdk.cx.PushService;
import com.qihoo.sdk.report.QHStatAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterView;
import loopback.AccountServer;
import loopback.PushServer;

/**
 * The start: Robolectric is the Android host. It starts the loopback stand-ins and points the
 * settings at them, lets Android's part create App (from the manifest) and MainActivity, then
 * plays the Dart side: it listens to both event channels and makes the method-channel calls named
 * by -Dcalls (for example -Dcalls=getDeviceId,sendLog,getUserInfo,login), printing each result,
 * each event and the screen a call opened. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Same channel name as Dart.METHODS.
     */
    private static final String METHODS = "com.qihoo.pumpkinapp/methodchannel";

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // The account server also writes the app's server address and RSA key; Env.pushServer then
        // clears the dispatcher singleton and points discovery at the push server.
        AccountServer accounts = Env.accountServer(app);
        PushServer push = Env.pushServer();
        Services services = new Services(app);
        System.out.println("[start] " + app.getClass().getName() + " created; account stand-in " + accounts.url()
                + ", push dispatch " + push.dispatchUrl(false));
        // setup carries the activity through create, start and resume before its FlutterView is
        // used.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FlutterView dart = activity.getFlutterView();
        System.out.println("[start] " + activity.getClass().getName() + " shown");
        // Listeners are attached before the first settle so events sent during start-up are
        // printed too.
        dart.listen("com.qihoo.pumpkinapp/eventchannel", sink("eventchannel"));
        dart.listen("com.qihoo.pumpkinapp/qpush", sink("qpush"));
        settle(services);
        screens(activity, "start-up");

        // Counts taken before the calls mark how many stat events and toasts were already seen;
        // the loops after each call print only those added since.
        int stats = QHStatAgent.events().size();
        int toasts = ShadowToast.shownToastCount();
        // With no property the string is empty, which splits into one empty entry and is skipped;
        // "getDeviceId, login" gives two calls after trimming.
        String calls = System.getProperty("calls", "");
        for (String call : calls.split(",")) {
            if (call.trim().isEmpty()) {
                continue;
            }
            final String method = call.trim();
            Map<String, Object> arguments = null;
            // Only sendLog gets arguments, a map holding eventId and a nested params map; every
            // other method is invoked with null.
            if (method.equals("sendLog")) {
                arguments = new HashMap<String, Object>();
                arguments.put("eventId", "start_demo");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("source", "start");
                arguments.put("params", params);
            }
            System.out.println("[call] " + method + (arguments == null ? "" : " " + arguments));
            // The result may arrive during invokeMethod or later while settling; either way it is
            // printed with the method name, which is final so the callback can capture it.
            dart.invokeMethod(METHODS, method, arguments, new MethodChannel.Result() {
                public void success(Object result) {
                    System.out.println("[result] " + method + " -> " + result);
                }

                public void error(String code, String message, Object details) {
                    System.out.println("[result] " + method + " -> error " + code + " " + message);
                }

                public void notImplemented() {
                    System.out.println("[result] " + method + " -> not implemented");
                }
            });
            settle(services);
            screens(activity, method);
            // Prints each stat event added since the previous step and leaves the counter at the
            // current size.
            for (; stats < QHStatAgent.events().size(); stats++) {
                System.out.println("[stat] " + QHStatAgent.events().get(stats));
            }
            // One line per toast shown since the previous step, each printing the latest toast
            // text.
            for (; toasts < ShadowToast.shownToastCount(); toasts++) {
                System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
            }
        }
        // Stopping push is followed by a settle so its service intent is delivered through
        // Services before stopAll destroys the running services.
        PushService.stopPush(app);
        settle(services);
        services.stopAll();
        push.stop();
        accounts.stop();
    }

    /** Prints the screens the activity opened since the last look. */
    private static void screens(MainActivity activity, String by) {
        // Drains the queue of activities started for result, so each opened screen is printed
        // once, named by its explicit component class or else its action, plus the first-page
        // extra when set.
        ShadowActivity.IntentForResult opened;
        while ((opened = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            Intent intent = opened.intent;
            String screen = intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
            String page = intent.getStringExtra("qihoo_account_first_page");
            System.out.println("[screen] " + by + " opened " + screen + (page != null ? " on page " + page : ""));
        }
    }

    /** Lets the host run for a moment: the main looper, started services and network answers. */
    private static void settle(Services services) {
        // Runs for 1.5 s of wall time, pumping every 20 ms so answers arriving from network
        // threads get posted and run; an interrupt ends the wait early.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            services.pump();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Prints each event, error and end of stream tagged with the channel's short name.
     */
    private static EventChannel.EventSink sink(final String channel) {
        return new EventChannel.EventSink() {
            public void success(Object event) {
                System.out.println("[event] " + channel + ": " + event);
            }

            public void error(String code, String message, Object details) {
                System.out.println("[event] " + channel + " error " + code + " " + message);
            }

            public void endOfStream() {
                System.out.println("[event] " + channel + " ended");
            }
        };
    }
}
