/*
 * Test harness shared by every Robolectric test. Tests call start first, then go through the app's
 * own launcher. launch feeds signIn, which feeds openMain, so MainActivity always starts from the
 * Intent the app itself produced. waitFor joins these steps by advancing the main looper, where
 * the asynchronous replies land, until a condition holds or ten seconds pass.
 */
package co.velbera.goonvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import co.velbera.goonvpn.activity.LandingActivity;
import co.velbera.goonvpn.activity.MainActivity;

import de.blinkt.openvpn.core.OpenVPNService;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.ApiServer;

/**
 * The host's part of a run, as a device and the backend would do it: the API stand-in on this
 * machine behind the app's "api.baseUrl" setting, and the engine's service bound as Android binds
 * a declared service. Then the app joins itself from its launcher.
 */
public class AppHost {

    /**
     * Held in a static field so later calls to start reuse the same server instead of opening
     * another.
     */
    private static ApiServer api;

    public static ApiServer start() throws IOException {
        if (api == null) {
            api = new ApiServer();
            // The property is set only with the first server, so every later test reaches the same
            // base URL.
            System.setProperty("api.baseUrl", api.baseUrl());
        }
        // Each test gets a new application whose shadow has no service binding yet, so the binding
        // is set on every call.
        Application app = RuntimeEnvironment.getApplication();
        // Later bindService calls for OpenVPNService receive the binder of a service set up in
        // this same process.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVPNService.class),
                Robolectric.setupService(OpenVPNService.class).onBind(null));
        return api;
    }

    public static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Opens the manifest's launcher activity. */
    public static ActivityController<LandingActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails at once if the manifest's launcher entry does not point at LandingActivity.
        assertEquals(LandingActivity.class.getName(), launcher.getComponent().getClassName());
        // setup drives create, start, postCreate, resume and visible, so the screen is ready for
        // clicks.
        return Robolectric.buildActivity(LandingActivity.class, launcher).setup();
    }

    /** Signs in on the launcher and follows it to the activity that it opens. */
    public static Intent signIn(String username, String password) {
        final LandingActivity landing = launch().get();
        ((EditText) landing.findViewById(R.id.etUsername)).setText(username);
        ((EditText) landing.findViewById(R.id.etPassword)).setText(password);
        // The click only enqueues the request. The reply arrives later on the main looper.
        landing.findViewById(R.id.btnLogin).performClick();
        // Stops on either sign of success. On a refused login neither happens, and waitFor throws
        // after its timeout.
        waitFor(() -> landing.isFinishing() || shadowOf(landing).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the Intent from the shadow's queue, so the caller holds
        // the only copy.
        return shadowOf(landing).getNextStartedActivity();
    }

    public static ActivityController<MainActivity> openMain(String username, String password) {
        Intent main = signIn(username, password);
        assertNotNull(main);
        // Building from the started Intent gives MainActivity whatever extras and flags
        // LandingActivity chose.
        return Robolectric.buildActivity(MainActivity.class, main).setup();
    }

    /**
     * Runs the main looper, its clock a tenth of a second on at a time, until the condition holds:
     * network replies, AsyncTasks and animations land there.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline uses wall-clock time because replies come from real network threads, while
        // idleFor moves only the looper's own clock.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Each pass moves the paused looper's clock 100 ms and runs whatever became due, so
            // posted delays and animations progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The short sleep gives background threads real time to deliver replies before the
                // next check.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Ten seconds without the condition fails the test instead of hanging it.
        throw new AssertionError("timed out");
    }
}
