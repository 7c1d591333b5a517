/*
 * Main screen that hosts MainFragment under a toolbar with a navigation drawer whose header shows
 * the user's profile. At creation it sends the saved token with a Retrofit profile request, caches
 * a successful reply in the "user" preferences and writes it into the header. The drawer's logout
 * item clears the "server", "login" and "user" preferences and replaces this screen with
 * LandingActivity. The drawer toggle is kept in step through the create, menu and back callbacks.
 */
package co.velbera.goonvpn.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import co.velbera.goonvpn.R;
import co.velbera.goonvpn.dao.UserProfileCollection;
import co.velbera.goonvpn.fragment.MainFragment;
import co.velbera.goonvpn.manager.HttpLogin;

import de.blinkt.openvpn.core.OpenVPNService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private DrawerLayout drawerLayout;
    private SharedPreferences loginPrefs;
    private SharedPreferences.Editor loginEditor;
    private SharedPreferences userDataPrefs;
    private SharedPreferences.Editor userDataEditor;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private String userName;
    private String email;
    private String userStatus;
    private Long endTime;
    private String expireDate;
    protected OpenVPNService mService;
    private Toolbar toolbar;
    private View headerView;
    private TextView tvUsername;
    private TextView tvEmail;
    private TextView tvExpireDate;
    private TextView tvStatus;

    private NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on a fresh start: after recreation the fragment manager restores MainFragment by
        // itself, and adding it again would stack a second copy in contentContainer.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.contentContainer, MainFragment.newInstance(), "MainFragment").commit();
        }
        initInstances();
    }

    private void initInstances() {
        loginPrefs = this.getSharedPreferences("login", Context.MODE_PRIVATE);
        userDataPrefs = this.getSharedPreferences("user", Context.MODE_PRIVATE);
        // Defaults to an empty string when no token was saved, and the value is passed to
        // getProfile unchanged.
        String token = loginPrefs.getString("token", "");
        userDataEditor = userDataPrefs.edit();
        loginEditor = loginPrefs.edit();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawerLayout);
        // The toggle animates the home icon as the drawer slides, and syncState sets that icon to
        // the drawer's current state.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open_drawer, R.string.close_drawer);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        // The action bar is non-null because setSupportActionBar ran just above, and these calls
        // let home-icon taps reach onOptionsItemSelected.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        navigationView = findViewById(R.id.navigation);
        headerView = navigationView.getHeaderView(0);
        tvUsername = headerView.findViewById(R.id.tvUsername);
        tvEmail = headerView.findViewById(R.id.tvEmail);
        tvExpireDate = headerView.findViewById(R.id.tvExpireDate);
        tvStatus = headerView.findViewById(R.id.tvStatus);
        Call<UserProfileCollection> call = HttpLogin.getInstance().getServices().getProfile(token);
        // The request runs in the background, and Retrofit on Android delivers these callbacks on
        // the main thread, so the views can be set directly.
        call.enqueue(new Callback<UserProfileCollection>() {
            @Override
            public void onResponse(Call<UserProfileCollection> call, Response<UserProfileCollection> response) {
                // Only 2xx replies update anything; other replies and network failures leave the
                // cached data and the header unchanged.
                if (response.isSuccessful()) {
                    UserProfileCollection userProfileCollection = response.body();
                    userName = userProfileCollection.getUserProfile().getUsername();
                    email = userProfileCollection.getUserProfile().getEmail();
                    endTime = userProfileCollection.getUserProfile().getEndTime();
                    expireDate = userProfileCollection.getUserProfile().getExpireDate();
                    // Status codes map to labels: 10 is not verified, 11 is email verified and 12
                    // is mobile verified. Any other code, for example 13, shows as deactivated.
                    switch (userProfileCollection.getUserProfile().getStatus()){
                        case 10:
                            userStatus = getResources().getString(R.string.status_not_verified);
                            break;
                        case 11:
                            userStatus = getResources().getString(R.string.status_email_verified);
                            break;
                        case 12:
                            userStatus = getResources().getString(R.string.status_mobile_verified);
                            break;
                        default:
                            userStatus = getResources().getString(R.string.status_deactivated);
                            break;
                    }
                    // Only name, email and end time are cached; the status label and expiry text
                    // are shown but not stored.
                    userDataEditor.putString("userName", userName);
                    userDataEditor.putString("email", email);
                    userDataEditor.putLong("endTime", endTime);
                    userDataEditor.apply();
                    Log.e("End Time", "onResponse: " + endTime);
                    tvStatus.setText(userStatus);
                    tvUsername.setText(userName);
                    tvEmail.setText(email);
                    tvExpireDate.setText(expireDate);
                }
            }

            @Override
            public void onFailure(Call<UserProfileCollection> call, Throwable t) {

            }
        });

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                // Returning true marks the tapped item as selected. Only the logout item is
                // handled, so other ids return false and change nothing.
                boolean itemSelected = false;
                int id = item.getItemId();
                switch (id) {

                    case R.id.menu_logout:
                        drawerLayout.closeDrawer(GravityCompat.START);
                        // Logout waits 300 ms after the close animation starts, so the drawer is
                        // seen sliding shut before the activity finishes.
                        drawerLayout.postOnAnimationDelayed(new Runnable() {
                            @Override
                            public void run() {
                                logOut();
                            }
                        }, 300);
                        itemSelected = true;
                        break;
                }

                return itemSelected;
            }
        });
    }

    /**
     * Clears the server, login and user preference files, then opens LandingActivity and finishes
     * this one so Back cannot return to the signed-in screen.
     */
    private void logOut() {
        SharedPreferences serverPrefs = this.getSharedPreferences("server", Context.MODE_PRIVATE);
        SharedPreferences.Editor serverEditor = serverPrefs.edit();
        serverEditor.clear().apply();
        loginEditor.clear().apply();
        userDataEditor.clear().apply();
        Intent intent = new Intent(MainActivity.this, LandingActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.from_left, R.anim.to_right);
        finish();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the system restores saved state, so the toggle icon matches a drawer that the
        // restore reopened.
        actionBarDrawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        actionBarDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the home icon by opening or closing the drawer; other items
        // fall through to the default handling.
        if (actionBarDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, and only with the drawer closed does it take the
        // default action and leave the screen.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its configured fonts to views inflated
        // by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
