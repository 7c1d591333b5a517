/*
 * Sign-in screen backed by the private "login" preferences. A stored token sends the user straight
 * on without inflating a layout. Otherwise a button click posts the typed credentials
 * asynchronously through HttpLogin's Retrofit service. A 2xx reply stores the token and
 * credentials and moves on. An error status or a network failure shows a message in tvError and
 * keeps the screen open.
 */
package co.velbera.goonvpn.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.velbera.goonvpn.R;
import co.velbera.goonvpn.dao.RequestLogin;
import co.velbera.goonvpn.dao.UserCollection;
import co.velbera.goonvpn.manager.HttpLogin;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The sign-in screen. A stored token skips it and opens MainActivity at once.
 */
public class LandingActivity extends AppCompatActivity implements View.OnClickListener {

    private SharedPreferences loginPrefs;
    private EditText etUsername;
    private EditText etPassword;
    private TextView tvError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginPrefs = getSharedPreferences("login", Context.MODE_PRIVATE);
        // The empty-string default means a missing key and an empty stored token both count as
        // signed out.
        if (!loginPrefs.getString("token", "").equals("")) {
            goToMain();
            // The return stops onCreate from inflating the layout after finish, so the view fields
            // stay null on this path.
            return;
        }
        setContentView(R.layout.activity_landing);
        etUsername = findViewById(R.id.etUsername);
        etPassword = findViewById(R.id.etPassword);
        tvError = findViewById(R.id.tvError);
        findViewById(R.id.btnLogin).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        final String username = etUsername.getText().toString();
        final String password = etPassword.getText().toString();
        // Hides the message left by an earlier attempt, so a retry starts with no error shown.
        tvError.setVisibility(View.GONE);
        Call<UserCollection> call = HttpLogin.getInstance().getServices().login(new RequestLogin(username, password));
        // enqueue runs the request off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread, so they can touch views.
        call.enqueue(new Callback<UserCollection>() {
            @Override
            public void onResponse(Call<UserCollection> call, Response<UserCollection> response) {
                if (response.isSuccessful()) {
                    // MainActivity reads the token; MainFragment hands username and password to the VPN.
                    loginPrefs.edit()
                            .putString("token", response.body().getAccessToken())
                            .putString("username", username)
                            .putString("password", password)
                            .apply();
                    goToMain();
                } else {
                    // Any non-2xx status, such as a refused password, lands here and stores
                    // nothing, so the next launch still shows this screen.
                    tvError.setVisibility(View.VISIBLE);
                    tvError.setText(R.string.login_failed);
                }
            }

            @Override
            public void onFailure(Call<UserCollection> call, Throwable t) {
                // Transport or parse failures show the exception's own message instead of
                // login_failed.
                tvError.setVisibility(View.VISIBLE);
                tvError.setText(t.getMessage());
            }
        });
    }

    /**
     * finish drops this screen from the back stack, so Back from MainActivity does not return to
     * sign-in.
     */
    private void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(R.anim.from_right, R.anim.to_left);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy wraps the base context so the custom fonts reach this activity's inflated
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
