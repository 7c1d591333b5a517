/*
 * Checks the start-up wiring end to end. The manifest's application class runs, its onCreate hands
 * the application to Contextor, the launcher shows the sign-in button, and a successful sign-in
 * leads to a MainActivity that has added MainFragment under the tag "MainFragment".
 */
package co.velbera.goonvpn;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import co.velbera.goonvpn.activity.LandingActivity;
import co.velbera.goonvpn.activity.MainActivity;
import co.velbera.goonvpn.fragment.MainFragment;
import co.velbera.goonvpn.manager.Contextor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void launcherOpensSignInThroughTheApplicationClass() throws Exception {
        AppHost.start();
        LandingActivity landing = AppHost.launch().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        // assertSame holds because an Application's application context is the Application itself.
        assertSame(RuntimeEnvironment.getApplication(), Contextor.getInstance().getContext());
        assertNotNull(landing.findViewById(R.id.btnLogin));

        MainActivity main = AppHost.openMain("demo", "demo-pass").get();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("MainFragment") instanceof MainFragment);
    }
}
