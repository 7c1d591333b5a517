/*
 * Robolectric tests of the account flow. Each test signs in through AppHost against its local
 * ApiServer, then polls the main looper with AppHost.waitFor until the asynchronous reply has
 * reached the views or the preferences. Assertions check both what the screen shows and what the
 * app persisted, because later launches read the private "login", "user" and "server" preferences
 * rather than the views.
 */
package co.velbera.goonvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import co.velbera.goonvpn.activity.LandingActivity;
import co.velbera.goonvpn.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        // start reuses the one ApiServer but rebinds the engine service, because every test runs
        // in a fresh application.
        AppHost.start();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void signInStoresTheLoginAndOpensMain() {
        // signIn returns the Intent that LandingActivity started, so checking its class proves the
        // success branch ran.
        Intent next = AppHost.signIn("demo", "demo-pass");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Only non-emptiness is checked, because the token's value comes from the server.
        assertFalse(AppHost.prefs("login").getString("token", "").isEmpty());
        assertEquals("demo", AppHost.prefs("login").getString("username", null));
        assertEquals("demo-pass", AppHost.prefs("login").getString("password", null));
    }

    @Test
    public void refusedSignInShowsTheErrorAndStays() {
        LandingActivity landing = AppHost.launch().get();
        ((TextView) landing.findViewById(R.id.etUsername)).setText("demo");
        ((TextView) landing.findViewById(R.id.etPassword)).setText("wrong");
        // The password "wrong" makes ApiServer refuse this account.
        landing.findViewById(R.id.btnLogin).performClick();
        TextView error = landing.findViewById(R.id.tvError);
        AppHost.waitFor(() -> error.getVisibility() == View.VISIBLE);
        // login_failed is set only in onResponse's non-2xx branch, so matching it proves the
        // server answered with an error status rather than the call failing.
        assertEquals(landing.getString(R.string.login_failed), error.getText().toString());
        // The screen must stay open and start nothing, and the token key must not exist, so a
        // later launch still shows sign-in.
        assertFalse(landing.isFinishing());
        assertNull(shadowOf(landing).getNextStartedActivity());
        assertFalse(AppHost.prefs("login").contains("token"));
    }

    @Test
    public void headerShowsTheProfileAndKeepsIt() {
        MainActivity main = AppHost.openMain("demo", "demo-pass").get();
        // Waits on tvUsername because the profile arrives asynchronously. The other header fields
        // are read after that same wait.
        AppHost.waitFor(() -> !text(main, R.id.tvUsername).isEmpty());
        assertEquals("demo@example.com", text(main, R.id.tvEmail));
        assertEquals("2024-01-01", text(main, R.id.tvExpireDate));
        assertEquals(main.getString(R.string.status_email_verified), text(main, R.id.tvStatus));
        // The "user" preferences keep the profile under the keys userName, email and endTime, so
        // it can be read without another request.
        assertEquals("demo", AppHost.prefs("user").getString("userName", null));
        assertEquals("demo@example.com", AppHost.prefs("user").getString("email", null));
        assertEquals(1704067200L, AppHost.prefs("user").getLong("endTime", 0));
    }

    @Test
    public void statusLabels() {
        // Each pair is an ApiServer account and the status label its status code must produce.
        String[][] cases = {{"newcomer", "Not verified"}, {"mobile", "Mobile verified"}, {"closed", "Deactivated"}};
        for (String[] c : cases) {
            // The token must be cleared, or launch would skip sign-in without a layout and signIn
            // could not type into the missing fields.
            AppHost.prefs("login").edit().clear().commit();
            MainActivity main = AppHost.openMain(c[0], c[0] + "-pass").get();
            AppHost.waitFor(() -> !text(main, R.id.tvStatus).isEmpty());
            assertEquals(c[1], text(main, R.id.tvStatus));
        }
    }

    /** Waits for the drawer to settle open or shut; a device's draw pass runs computeScroll. */
    private static void settle(DrawerLayout drawer, boolean open) {
        AppHost.waitFor(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START) == open;
        });
    }

    @Test
    public void homeButtonTogglesTheDrawerAndBackClosesIt() {
        MainActivity main = AppHost.openMain("demo", "demo-pass").get();
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        RoboMenuItem home = new RoboMenuItem(android.R.id.home);
        // onOptionsItemSelected must report the home item as handled. The drawer animates, so its
        // state is checked only after it settles.
        assertTrue(main.onOptionsItemSelected(home));
        settle(drawer, true);
        main.onOptionsItemSelected(home);
        settle(drawer, false);

        main.onOptionsItemSelected(home);
        settle(drawer, true);
        // The first Back only closes the open drawer and leaves the activity running. The second,
        // with the drawer shut, finishes it.
        main.onBackPressed();
        settle(drawer, false);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void logOutEmptiesThePrefsAndShowsSignIn() {
        MainActivity main = AppHost.openMain("demo", "demo-pass").get();
        AppHost.waitFor(() -> AppHost.prefs("user").contains("userName"));
        // Seeds a "server" entry so the test shows that logout empties that file as well as the
        // login and user files.
        AppHost.prefs("server").edit().putString("serverTitle", "Thailand - Bangkok").commit();
        NavigationView navigation = main.findViewById(R.id.navigation);
        // performIdentifierAction fires the navigation menu's selection handling, as a tap on the
        // logout entry would.
        navigation.getMenu().performIdentifierAction(R.id.menu_logout, 0);
        AppHost.waitFor(main::isFinishing);
        // Logout must hand over to the sign-in screen, and all three preference files must end up
        // empty.
        assertEquals(LandingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppHost.prefs("login").getAll().isEmpty());
        assertTrue(AppHost.prefs("user").getAll().isEmpty());
        assertTrue(AppHost.prefs("server").getAll().isEmpty());
    }
}
