/*
 * Hands the application Context to the Contextor singleton during process start, before any
 * activity is created.
 */
package co.velbera.goonvpn;

import android.app.Application;

import co.velbera.goonvpn.manager.Contextor;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The managers and MainFragment take the application Context from Contextor.
        Contextor.getInstance().init(getApplicationContext());
    }
}
