package co.velbera.goonvpn.manager;

import android.content.Context;

import co.velbera.goonvpn.manager.http.ApiService;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Same base URL and ApiService as HttpLogin, but this class builds its own Retrofit client and
 * keeps its own instance.
 */
public class HttpVpnManager {
    private static HttpVpnManager instance = null;
    private ApiService services;
    private Context mContext;

    private HttpVpnManager() {
        this.mContext = Contextor.getInstance().getContext();

        // The trailing slash is required by Retrofit and keeps the v1/ segment, so "server-list"
        // resolves under v1/.
        // The system property "api.baseUrl" points a run at another server.
        Retrofit client = new Retrofit.Builder().baseUrl(System.getProperty("api.baseUrl", "https://www.api-host.example/api/index.php/v1/")).addConverterFactory(GsonConverterFactory.create()).build();
        this.services = client.create(ApiService.class);
    }

    public ApiService getServices() {
        return services;
    }

    public static HttpVpnManager getInstance() {
        if (instance == null) {
            instance = new HttpVpnManager();
        }
        return instance;
    }
}
