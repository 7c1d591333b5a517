package co.velbera.goonvpn.manager;

import android.content.Context;

import co.velbera.goonvpn.manager.http.ApiService;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds one Retrofit-backed ApiService for login calls. The client is built once, in the
 * constructor, on the first getInstance call.
 */
public class HttpLogin {

    private static HttpLogin instance = null;
    private ApiService services;
    private Context mContext;

    private HttpLogin() {
        this.mContext = Contextor.getInstance().getContext();

        // Retrofit rejects a base URL without a trailing slash. The slash also keeps v1/ when
        // relative paths like "authen/login" are appended.
        // The system property "api.baseUrl" points a run at another server.
        Retrofit client = new Retrofit.Builder().baseUrl(System.getProperty("api.baseUrl", "https://www.api-host.example/api/index.php/v1/")).addConverterFactory(GsonConverterFactory.create()).build();
        this.services = client.create(ApiService.class);
    }

    public ApiService getServices() {
        return services;
    }

    public static HttpLogin getInstance() {
        if (instance == null) {
            instance = new HttpLogin();
        }
        return instance;
    }

}
