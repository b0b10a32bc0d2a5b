package testing;

import com.qihoo.pumpkinapp.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

/**
 * Plays the Dart side of MainActivity's channels.
 */
public final class Dart {
    static final String METHODS = "com.qihoo.pumpkinapp/methodchannel";

    private Dart() {
    }

    /** Plays Dart: invokes the method and returns what it answered ("<none>" when it did not). */
    public static Object call(MainActivity activity, String method, Object arguments) {
        final Object[] answer = {"<none>"};
        activity.getFlutterView().invokeMethod(METHODS, method, arguments, new MethodChannel.Result() {
            public void success(Object result) {
                answer[0] = result;
            }

            public void error(String code, String message, Object details) {
                answer[0] = "error " + code;
            }

            public void notImplemented() {
                answer[0] = "not implemented";
            }
        });
        // Only an answer given during invokeMethod is returned here.
        return answer[0];
    }

    /** Plays Dart: listens to an event channel and collects its events. */
    public static List<Object> listen(MainActivity activity, String channel) {
        // Synchronized so adds from another thread stay consistent while the caller reads the
        // list.
        final List<Object> events = Collections.synchronizedList(new ArrayList<Object>());
        activity.getFlutterView().listen(channel, new EventChannel.EventSink() {
            public void success(Object event) {
                events.add(event);
            }

            public void error(String code, String message, Object details) {
                // Errors are kept in order with the events, as "error <code>".
                events.add("error " + code);
            }

            public void endOfStream() {
            }
        });
        return events;
    }

}
