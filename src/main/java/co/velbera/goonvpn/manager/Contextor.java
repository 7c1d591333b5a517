/*
 * Lazily created singleton that stores whatever Context init last received. getContext returns
 * null before the first init, and a later init replaces the earlier value.
 */
package co.velbera.goonvpn.manager;

import android.content.Context;

/**
 * Holds the application Context, set once by MainApplication when the process starts.
 */
public class Contextor {

    private static Contextor instance = null;
    private Context mContext;

    private Contextor() {
    }

    public static Contextor getInstance() {
        if (instance == null) {
            instance = new Contextor();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
