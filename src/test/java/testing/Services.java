package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays Android's part for started services: each intent the app starts goes to the one live
 * instance of its service (created on first use, destroyed when it stops itself).
 */
public final class Services {
    private final Application mApp;
    private final Map<String, ServiceController<? extends Service>> mRunning = new HashMap<>();
    /**
     * Start ids rise across all services, beginning at 1.
     */
    private int mStartId;

    public Services(Application app) {
        mApp = app;
    }

    /** Runs the main looper and every service start, until nothing is left to do. */
    public void pump() {
        while (true) {
            // Idles first, because work posted by the last start may queue further starts. Returns
            // only when the looper is idle and no start is pending.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent intent = shadowOf(mApp).getNextStartedService();
            if (intent == null) {
                return;
            }
            start(intent);
        }
    }

    /** Runs the main looper and service starts until the condition holds (10 s at most). */
    public void until(java.util.function.BooleanSupplier condition) {
        Env.until(() -> {
            pump();
            return condition.getAsBoolean();
        });
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = mRunning.get(name);
        try {
            if (controller == null) {
                // The first start of a class builds and creates it. Later starts reuse that
                // instance, so onCreate runs once per life.
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                mRunning.put(name, controller);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        controller.withIntent(intent).startCommand(0, ++mStartId);
        // A service that stopped itself is destroyed and forgotten, so its next start creates a
        // new instance.
        if (shadowOf(controller.get()).isStoppedBySelf()) {
            controller.destroy();
            mRunning.remove(name);
        }
    }

    /** Destroys every running service. */
    public void stopAll() {
        for (ServiceController<? extends Service> c : mRunning.values()) {
            c.destroy();
        }
        mRunning.clear();
    }
}
