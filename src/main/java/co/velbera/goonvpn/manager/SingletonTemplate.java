/*
 * Lazily creates one shared instance that captures the context from Contextor on first use and
 * offers nothing beyond getInstance.
 */
package co.velbera.goonvpn.manager;

import android.content.Context;

public class SingletonTemplate {

    private static SingletonTemplate instance = null;
    private Context mContext;

    private SingletonTemplate() {
        this.mContext = Contextor.getInstance().getContext();
    }

    public static SingletonTemplate getInstance() {
        if (instance == null) {
            instance = new SingletonTemplate();
        }
        return instance;
    }
}
