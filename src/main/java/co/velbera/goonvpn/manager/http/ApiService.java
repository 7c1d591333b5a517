/*
 * Declares the REST endpoints that Retrofit turns into calls, each resolved against the base URL
 * of the client that creates it.
 */
package co.velbera.goonvpn.manager.http;

import co.velbera.goonvpn.VPNDataModel.DataModel;
import co.velbera.goonvpn.dao.RequestLogin;
import co.velbera.goonvpn.dao.ServerListCollectionDao;
import co.velbera.goonvpn.dao.UserCollection;
import co.velbera.goonvpn.dao.UserProfileCollection;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * Sends the login request serialized as a JSON body and decodes the reply as a user
     * collection.
     */
    @Headers({
            "content-type: application/json"
    })
    @POST("authen/login")
    Call<UserCollection> login(@Body RequestLogin requestLogin);

    @GET("server/template")
    Call<DataModel> getTemplate();

    /**
     * No leading slash, so the path stays under the base URL's path.
     */
    @GET("server-list")
    Call<List<ServerListCollectionDao>> loadServerCollection();

    /**
     * The token becomes a query parameter, so token abc requests user?access-token=abc.
     */
    @GET("user")
    Call<UserProfileCollection> getProfile(@Query("access-token") String token);
}
