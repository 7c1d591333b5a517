/*
 * Server picker. It lists the servers and, on a tap, writes the chosen server's title, flag name
 * and IP, plus a connect flag, into the private "server" preferences, then closes. No result
 * Intent is returned: the screen underneath picks the choice up from those preferences when it
 * resumes.
 */
package co.velbera.goonvpn.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import co.velbera.goonvpn.R;
import co.velbera.goonvpn.adapter.ServerListAdapter;
import co.velbera.goonvpn.dao.ServerListItemDao;
import co.velbera.goonvpn.manager.ServerListManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Lists the servers that MainFragment loaded; a tap chooses one for MainFragment to connect to.
 */
public class LocationActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        ListView lvServer = findViewById(R.id.lvServer);
        lvServer.setAdapter(new ServerListAdapter());
        lvServer.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes ServerListManager's list directly, so the rows must be shown in that
        // list's order, or a tap would store a different server than the one displayed.
        ServerListItemDao server = ServerListManager.getInstance().getServerListItemDaoList().get(i);
        // MainFragment.refresh reads these and connects when "isLocationConnect" is set.
        SharedPreferences.Editor serverEditor = getSharedPreferences("server", Context.MODE_PRIVATE).edit();
        serverEditor.putString("serverTitle", server.getTitle());
        serverEditor.putString("serverImage", server.getImageTitle());
        serverEditor.putString("serverIP", server.getIp());
        serverEditor.putBoolean("isLocationConnect", true);
        // apply writes to disk in the background, but the in-memory values change at once, so the
        // resumed screen sees the choice even before the write ends.
        serverEditor.apply();
        finish();
        overridePendingTransition(R.anim.from_left, R.anim.to_right);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Same font wrapping as on the sign-in screen, so list rows use the custom fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
