/*
 * Robolectric tests of the VPN screen against ApiServer and the bound OpenVPNService. openMain
 * signs in and waits for the profile, template and server list. It then relaunches from the
 * launcher, so MainActivity starts as on a later app start with a stored token. Progress is read
 * from tvConnectedStatus, and the engine's own report from the message its state listener
 * receives. The "server" preferences carry the template, the chosen server, protocol, port and
 * last state across screens and recreations.
 */
package co.velbera.goonvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.velbera.goonvpn.activity.LocationActivity;
import co.velbera.goonvpn.activity.MainActivity;
import co.velbera.goonvpn.dao.ServerListItemDao;
import co.velbera.goonvpn.manager.ServerListManager;
import co.velbera.goonvpn.view.ServerListItem;

import de.blinkt.openvpn.core.VpnStatus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class VpnTest {

    /**
     * Seconds in one day, because end times are Unix seconds. For example, 30 * DAY is 2,592,000.
     */
    private static final long DAY = 24 * 60 * 60;
    private ApiServer api;
    /**
     * Last message a VPN state change carried, compared against the server, port, protocol and
     * user the engine reports.
     */
    private String engineMessage;

    @Before
    public void setUp() throws Exception {
        api = AppHost.start();
        // The engine's state and the server list live as long as the process; each test starts anew.
        VpnStatus.updateStateString("NOPROCESS", "", VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
        // A null list makes openMain wait for a freshly loaded server list instead of accepting
        // one left by an earlier test.
        ServerListManager.getInstance().setServerListItemDaoList(null);
        VpnStatus.addStateListener((state, message, resId, level) -> engineMessage = message);
    }

    /** Signs in, waits for the profile, then opens the app again from its launcher, as a user would. */
    private ActivityController<MainActivity> openMain(String username, long secondsLeft) {
        // Zero keeps ApiServer's own end time, which the tests use for the already expired "demo"
        // account.
        if (secondsLeft > 0) {
            // For example, 30 * DAY puts the end 2,592,000 seconds after now.
            api.setEndTime(username, System.currentTimeMillis() / 1000 + secondsLeft);
        }
        // The first MainActivity is dropped. It is used only to make the app fetch and store
        // everything.
        AppHost.openMain(username, username + "-pass");
        // All three must be stored: endTime from the profile, config from the template and the
        // list in ServerListManager.
        AppHost.waitFor(() -> AppHost.prefs("user").contains("endTime") && !AppHost.prefs("server").getString("config", "").isEmpty()
                && ServerListManager.getInstance().getServerListItemDaoList() != null);
        // With a token now stored, LandingActivity finishes at once and starts MainActivity, and
        // that Intent builds the screen under test.
        Intent main = shadowOf(AppHost.launch().get()).getNextStartedActivity();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        // Waits until the new screen shows the idle status before any test acts on it.
        waitForState(controller, "NOPROCESS");
        return controller;
    }

    private static View view(ActivityController<MainActivity> main, int id) {
        return main.get().findViewById(id);
    }

    private static String text(ActivityController<MainActivity> main, int id) {
        return ((TextView) view(main, id)).getText().toString();
    }

    private static void waitForState(ActivityController<MainActivity> main, String state) {
        // Every state other than CONNECTED maps to status_disconnected, so "NOPROCESS" here stands
        // for any idle or failed state.
        int text = state.equals("CONNECTED") ? R.string.status_connected : R.string.status_disconnected;
        AppHost.waitFor(() -> text(main, R.id.tvConnectedStatus).equals(main.get().getString(text)));
    }

    private static int resId(ImageView image) {
        // Reads the resource id the drawable was created from, via its shadow, because the view
        // keeps only the Drawable object.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void mainLoadsServersAndKeepsTheTemplate() {
        openMain("demo", 0);
        List<ServerListItemDao> servers = ServerListManager.getInstance().getServerListItemDaoList();
        // The list ApiServer sends has three entries, and the third uses the flag name "do".
        assertEquals(3, servers.size());
        assertEquals("Thailand - Bangkok", servers.get(0).getTitle());
        assertEquals("do", servers.get(2).getImageTitle());
        assertEquals("198.51.100.20", servers.get(2).getIp());
        // The template is stored with its placeholders still in it, so it can be filled for
        // whichever server is chosen later.
        assertTrue(AppHost.prefs("server").getString("config", "").contains("remote {1} {2} {0}"));
    }

    @Test
    public void keptTemplateIsNotFetchedAgain() {
        // A config stored beforehand must come through sign-in unchanged, because a non-empty
        // template is not requested again.
        AppHost.prefs("server").edit().putString("config", "remote {1} {2} {0}\n# kept").commit();
        openMain("demo", 0);
        assertEquals("remote {1} {2} {0}\n# kept", AppHost.prefs("server").getString("config", ""));
    }

    @Test
    public void chosenLocationShowsAndConnects() {
        ActivityController<MainActivity> main = openMain("newcomer", 30 * DAY);
        view(main, R.id.btnChooseLocation).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), next.getComponent().getClassName());
        // Pausing lets the later resume run the refresh that returning from LocationActivity would
        // run.
        main.pause();

        LocationActivity location = Robolectric.buildActivity(LocationActivity.class, next).setup().get();
        ListView list = location.findViewById(R.id.lvServer);
        assertEquals(3, list.getAdapter().getCount());
        // Row 2 is the server with flag name "do", so the row must show the renamed dom drawable.
        ServerListItem row = (ServerListItem) list.getAdapter().getView(2, null, list);
        assertEquals("Dominican Republic - Santo Domingo", ((TextView) row.findViewById(R.id.tvTitle)).getText());
        assertEquals(R.drawable.dom, resId(row.findViewById(R.id.ivFlag)));
        shadowOf(list).performItemClick(2);
        assertTrue(location.isFinishing());

        // Resume reads the stored choice, updates the location card and, because the connect flag
        // is set, starts connecting.
        main.resume();
        assertEquals("Dominican Republic - Santo Domingo", text(main, R.id.tvLocation));
        assertEquals(R.drawable.dom, resId((ImageView) view(main, R.id.icon_flag)));
        waitForState(main, "CONNECTED");
        // With no protocol or port stored, the engine reports udp on 53.
        assertEquals("Connected to 198.51.100.20 53 udp as newcomer", engineMessage);
    }

    @Test
    public void powerButtonConnectsAndDisconnects() {
        // A stored protocol and port replace those values, so the engine's message must name tcp
        // and 443.
        AppHost.prefs("server").edit().putString("protocol", "tcp").putString("port", "443").commit();
        ActivityController<MainActivity> main = openMain("newcomer", 30 * DAY);
        view(main, R.id.btnToggleActive).performClick();
        waitForState(main, "CONNECTED");
        assertTrue(engineMessage.startsWith("Connected to 203.0.113.10 443 tcp as newcomer"));
        // The connected state recolours the status text, swaps the power icon, hides the location
        // button and shows the disconnect button.
        assertEquals(main.get().getColor(R.color.colorSecondaryBAccent), ((TextView) view(main, R.id.tvConnectedStatus)).getCurrentTextColor());
        ImageView b = (ImageView) view(main, R.id.btnToggleActive);
        assertEquals(R.drawable.ic_power_active_5, resId((ImageView) view(main, R.id.btnToggleActive)));
        assertEquals(View.GONE, view(main, R.id.btnChooseLocation).getVisibility());
        assertEquals(main.get().getString(R.string.btn_disconnect), text(main, R.id.btnDisconnect));

        // Pressing the power button again while connected disconnects and restores the idle icon
        // and the location button.
        view(main, R.id.btnToggleActive).performClick();
        waitForState(main, "NOPROCESS");
        assertEquals(R.drawable.ic_power_inactive, resId((ImageView) view(main, R.id.btnToggleActive)));
        assertEquals(View.VISIBLE, view(main, R.id.btnChooseLocation).getVisibility());

        // btnDisconnect is a second way out, and afterwards it hides itself again.
        view(main, R.id.btnToggleActive).performClick();
        waitForState(main, "CONNECTED");
        view(main, R.id.btnDisconnect).performClick();
        waitForState(main, "NOPROCESS");
        assertEquals(View.GONE, view(main, R.id.btnDisconnect).getVisibility());
        assertEquals(View.VISIBLE, view(main, R.id.btnChooseLocation).getVisibility());
    }

    @Test
    public void failedStatesLeaveThePowerButtonUsable() {
        ActivityController<MainActivity> main = openMain("newcomer", 30 * DAY);
        // Each entry pairs a state string with its level: an authentication failure, then a
        // refused VPN permission reported at the not-connected level.
        Object[][] failures = {{"AUTH_FAILED", VpnStatus.ConnectionStatus.LEVEL_AUTH_FAILED},
                {"USER_VPN_PERMISSION_CANCELLED", VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED}};
        for (Object[] failure : failures) {
            view(main, R.id.btnToggleActive).performClick();
            waitForState(main, "CONNECTED");
            // The failure goes straight into VpnStatus, as the engine would report it. The screen
            // must return to idle with the button still clickable, so the user can retry.
            VpnStatus.updateStateString((String) failure[0], "", (VpnStatus.ConnectionStatus) failure[1]);
            waitForState(main, "NOPROCESS");
            assertTrue(view(main, R.id.btnToggleActive).isClickable());
            assertEquals(View.VISIBLE, view(main, R.id.btnChooseLocation).getVisibility());
        }
    }

    @Test
    public void failedTemplateIsFetchedAgainBeforeConnecting() {
        api.setEndTime("newcomer", System.currentTimeMillis() / 1000 + 30 * DAY);
        // With the template down, sign-in stores the profile but no config.
        api.setTemplateDown(true);
        ActivityController<MainActivity> main = AppHost.openMain("newcomer", "newcomer-pass");
        AppHost.waitFor(() -> AppHost.prefs("user").contains("endTime"));
        waitForState(main, "NOPROCESS");
        api.setTemplateDown(false);
        // This first press only fetches the template. The wait stops once config is stored, and
        // the empty message shows that the engine was not started.
        view(main, R.id.btnToggleActive).performClick();
        AppHost.waitFor(() -> !AppHost.prefs("server").getString("config", "").isEmpty());
        assertEquals("", engineMessage);
        // A second press, with the template now kept, connects.
        view(main, R.id.btnToggleActive).performClick();
        waitForState(main, "CONNECTED");
    }

    @Test
    public void closedScreenLetsGoOfTheServiceAndLateStates() {
        ActivityController<MainActivity> main = AppHost.openMain("demo", "demo-pass");
        waitForState(main, "NOPROCESS");
        List<Runnable> stateTasks = new ArrayList<>();
        // Collects AsyncTask work instead of running it, so work posted for the CONNECTED update
        // below is held until after destroy.
        ShadowPausedAsyncTask.overrideExecutor(stateTasks::add);
        VpnStatus.updateStateString("CONNECTED", "", VpnStatus.ConnectionStatus.LEVEL_CONNECTED);
        main.pause().stop().destroy();
        // Destroy must unbind the engine service, leaving no bound connection.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        // The held tasks and a second of looper time run against the destroyed screen. The test
        // passes only if none of them throws.
        stateTasks.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void expiredAccountDoesNotConnect() {
        ActivityController<MainActivity> main = openMain("demo", 0);
        view(main, R.id.btnToggleActive).performClick();
        // A single looper pass lets any work from the click run. An expired account must leave the
        // status at disconnected.
        AppHost.waitFor(() -> true);
        assertEquals(main.get().getString(R.string.status_disconnected), text(main, R.id.tvConnectedStatus));
        // An empty message matches the one setUp posted, so no connection attempt reached the
        // engine.
        assertEquals("", engineMessage);
    }

    @Test
    public void timeLeftCard() {
        // 30 days left hides the card. 5 * DAY + DAY / 2 is 475,200 seconds, which must show "5
        // days", so partial days are dropped. 0 uses the expired "demo" account and must show the
        // expired text.
        Object[][] cases = {{30 * DAY, View.INVISIBLE, null}, {5 * DAY + DAY / 2, View.VISIBLE, "5 days"}, {0L, View.VISIBLE, "Your account has expired"}};
        for (Object[] c : cases) {
            // Both files are cleared so each case signs in again and waits for its own profile
            // instead of the previous case's end time.
            AppHost.prefs("login").edit().clear().commit();
            AppHost.prefs("user").edit().clear().commit();
            ActivityController<MainActivity> main = openMain(c[0].equals(0L) ? "demo" : "newcomer", (Long) c[0]);
            // A null expected text means only the card's visibility is checked.
            AppHost.waitFor(() -> view(main, R.id.cardView).getVisibility() == (int) c[1]
                    && (c[2] == null || text(main, R.id.tvTimeLeft).equals(c[2])));
        }
    }

    @Test
    public void connectionStateOutlivesPauseAndRecreation() {
        ActivityController<MainActivity> main = openMain("newcomer", 30 * DAY);
        view(main, R.id.btnToggleActive).performClick();
        waitForState(main, "CONNECTED");
        main.pause();
        // Pausing stores the last engine state in the "server" preferences.
        assertEquals("CONNECTED", AppHost.prefs("server").getString("state", null));
        main.resume();
        // recreate destroys and rebuilds the activity, so the buttons below must be restored by
        // the new instance, not carried over in the old views.
        main.recreate();
        assertEquals(View.VISIBLE, view(main, R.id.btnDisconnect).getVisibility());
        assertEquals(View.GONE, view(main, R.id.btnChooseLocation).getVisibility());
    }
}
