/*
 * Drives the VPN main screen: it binds to OpenVPNService, keeps a connection-state string in step
 * with VpnStatus callbacks, and shows the chosen server, its flag, the subscription time left and
 * the connect and disconnect buttons. The server list and a config template are fetched over HTTP
 * with Retrofit. The template is Base64-decoded, cached in the "server" preferences, and later
 * filled with protocol, address and port before OpenVpnApi.startVpn is called. States from
 * updateState pass through a StateAsyncTask, whose main-thread callbacks repaint the UI. onPause
 * and onSaveInstanceState persist the state, and onResume re-reads the chosen location and
 * reconnects when the location screen flagged a new choice.
 */
package co.velbera.goonvpn.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import co.velbera.goonvpn.R;
import co.velbera.goonvpn.VPNDataModel.DataModel;
import co.velbera.goonvpn.activity.LocationActivity;
import co.velbera.goonvpn.dao.ServerListCollectionDao;
import co.velbera.goonvpn.dao.ServerListItemDao;
import co.velbera.goonvpn.manager.Contextor;
import co.velbera.goonvpn.manager.HttpVpnManager;
import co.velbera.goonvpn.manager.ServerListManager;

import com.wang.avi.AVLoadingIndicatorView;

import de.blinkt.openvpn.OpenVpnApi;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceConfigurationError;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainFragment extends Fragment implements View.OnClickListener,
      VpnStatus.StateListener, VpnStatus.ByteCountListener,
      DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
   /**
    * Request code checked in onActivityResult; a RESULT_OK reply for it registers this fragment as
    * a VpnStatus state listener.
    */
   private static final int START_VPN_PROFILE = 70;

   private Button btnChooseLocation;
   private Button btnDisconnect;
   private TextView tvLocation;
   private TextView tvConnectedStatus;
   private TextView tvTimeLeft;

   private String serverTitle;
   private String serverImage;
   /**
    * Last known VPN state name such as "CONNECTED" or "NOPROCESS". It starts from the "state"
    * preference, or an empty string if none was saved, and is then overwritten by saved instance
    * state, updateState and StateAsyncTask. onClick and disconnect call equals on it, so it must
    * be non-null when they run.
    */
   private String connectionState;
   private ImageButton btnActive;
   private ImageView iconFlag;
   private CardView cardView;
   private AVLoadingIndicatorView avi;
   /**
    * Copy of the "isLocationConnect" preference; true asks refresh to reconnect, and onPause and
    * onDestroy write it back as false.
    */
   private Boolean isLocationConnect;

   private List<ServerListItemDao> serverListItemDaoList;
   /**
    * Non-null only while the binding made in init is live; the binding completes asynchronously,
    * so disconnect checks for null first.
    */
   protected OpenVPNService mService;
   private String timeLeft;
   /**
    * Both hold seconds since the epoch; getUnixTime fills them, and callers compare them right
    * after calling it.
    */
   private Long unixTime;
   private Long endTime;
   private SharedPreferences loginPrefs;
   private SharedPreferences userDataPrefs;
   private SharedPreferences serverPrefs;
   private SharedPreferences.Editor serverEditor;
   private SharedPreferences.Editor userEditor;
   /**
    * Decoded OpenVPN template with "{0}", "{1}" and "{2}" placeholders, or empty until getTemplate
    * succeeds; it is cached under "config", so later launches skip the download.
    */
   private String mConfig;
   /**
    * Tracks the bound service: the binder is cast to OpenVPNService.LocalBinder to reach the
    * service instance, and a disconnect clears it.
    */
   private ServiceConnection mConnection = new ServiceConnection() {

      @Override
      public void onServiceConnected(ComponentName className,
                                     IBinder service) {
         OpenVPNService.LocalBinder binder = (OpenVPNService.LocalBinder) service;
         mService = binder.getService();
      }

      @Override
      public void onServiceDisconnected(ComponentName className) {
         mService = null;
      }
   };

public MainFragment() {
   // Required empty public constructor
}
public static MainFragment newInstance() {
   MainFragment fragment = new MainFragment();
   // The arguments bundle is empty; it is attached so that every instance has arguments set before
   // it is added.
   Bundle args = new Bundle();
   fragment.setArguments(args);
   return fragment;
}

@Override
public void onCreate(@Nullable Bundle savedInstanceState) {
   super.onCreate(savedInstanceState);
   // init runs before any view exists, so it only reads preferences, reads the cached config and
   // binds the service; views are looked up later in initInstances.
   init(savedInstanceState);
   if(savedInstanceState != null) {
         onRestoreInstanceState(savedInstanceState);
   }
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {
   // Inflate the layout for this fragment
   View rootView = inflater.inflate(R.layout.fragment_main, container, false);
   initInstances(rootView, savedInstanceState);
   return rootView;
}

@Override
public void onActivityCreated(@Nullable Bundle savedInstanceState) {
   super.onActivityCreated(savedInstanceState);
   // The saved bundle's state overrides the preference value read in init. "CONNECTED" then shows
   // Disconnect, and any other value, including null, shows Choose Location.
   if (savedInstanceState != null) {
      connectionState = savedInstanceState.getString("state");
   }
   if (connectionState != null) {
      if (connectionState.equals("CONNECTED")) {
         btnChooseLocation.setVisibility(View.GONE);
         btnDisconnect.setVisibility(View.VISIBLE);
      } else if (!connectionState.equals("CONNECTED")) {
         btnChooseLocation.setVisibility(View.VISIBLE);
         btnDisconnect.setVisibility(View.GONE);
      }
   } else {
      btnChooseLocation.setVisibility(View.VISIBLE);
      btnDisconnect.setVisibility(View.GONE);
   }

}

@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
   if (requestCode == START_VPN_PROFILE) {
      if (resultCode == Activity.RESULT_OK) {
         VpnStatus.addStateListener(this);
      }
   }
   super.onActivityResult(requestCode, resultCode, data);
}

private void init(Bundle savedInstanceState) {
   timeLeft = "0";
   isLocationConnect = false;
   serverListItemDaoList = new ArrayList<>();
   // getContext needs the fragment to be attached, which holds by the time onCreate runs.
   loginPrefs = getContext().getSharedPreferences("login", Context.MODE_PRIVATE);
   userDataPrefs =
         getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
   serverPrefs =
         getContext().getSharedPreferences("server", Context.MODE_PRIVATE);
   serverEditor = serverPrefs.edit();
   // With the empty default, a first launch has a state that is neither "NOPROCESS" nor
   // "CONNECTED", so the power button reacts only after a VpnStatus callback sets a state.
   connectionState = serverPrefs.getString("state", "");
   serverTitle = serverPrefs.getString("serverTitle", "Thailand");
   serverImage = serverPrefs.getString("serverImage", "th");
   mConfig = serverPrefs.getString("config", "");

   // The service is bound through the Contextor context, and onDestroy unbinds through the same
   // context with the same connection; BIND_AUTO_CREATE creates the service if it is not running.
   Intent intent = new Intent(Contextor.getInstance().getContext(),
         OpenVPNService.class);
   intent.setAction("de.blinkt.openvpn.START_SERVICE");
   Contextor.getInstance().getContext()
         .bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

}

private void initInstances(View rootView, Bundle savedInstanceState) {
   // Loading indicator
   avi = rootView.findViewById(R.id.avi);
   avi.hide();
   tvConnectedStatus = rootView.findViewById(R.id.tvConnectedStatus);
   // Init 'btnActive' Button
   btnActive = rootView.findViewById(R.id.btnToggleActive);
   btnChooseLocation = rootView.findViewById(R.id.btnChooseLocation);
   btnDisconnect = rootView.findViewById(R.id.btnDisconnect);
   
   tvLocation = rootView.findViewById(R.id.tvLocation);
   iconFlag = rootView.findViewById(R.id.icon_flag);
   tvTimeLeft = rootView.findViewById(R.id.tvTimeLeft);
   cardView = rootView.findViewById(R.id.cardView);
   // Set onClick listener
   btnActive.setOnClickListener(this);
   btnChooseLocation.setOnClickListener(this);
   btnDisconnect.setOnClickListener(this);
   tvLocation.setText(serverTitle);
   // Set Flag icon
   setIcon(serverImage);
   // Load Server list data
   loadData();
   getTemplate();

   // The Handler is created on the main thread, so after about one second the runnable runs there.
   // The isAdded check keeps it from touching views after the fragment is detached, and the label
   // shows "0" if getUnixTime left timeLeft unchanged.
   Handler handler = new Handler();
   handler.postDelayed(new Runnable() {

      @Override
      public void run() {
         if (!isAdded()) {
            return;
         }
         getUnixTime();
         tvTimeLeft.setText(timeLeft);
      }
   }, 1000);

}

/**
 * Compares now with the stored "endTime", which is 0 if absent. More than seven days (604800 s)
 * left hides the card; otherwise it shows whole days, e.g. 200000 s left gives 200000/86400 = 2
 * days. A past end shows the expiry text, and exact equality changes nothing.
 */
private void getUnixTime() {
   unixTime = System.currentTimeMillis() / 1000L;
   endTime = userDataPrefs.getLong("endTime", 0);
   if (unixTime < endTime) {
      if ((endTime - unixTime) > (60 * 60 * 24 * 7)) {
         cardView.setVisibility(View.INVISIBLE);
      } else {
         cardView.setVisibility(View.VISIBLE);
         timeLeft =
               ((endTime - unixTime)/60/60/24) + " " + getString(R.string.days);
      }
   } else if (unixTime > endTime) {
      cardView.setVisibility(View.VISIBLE);
      timeLeft = getString(R.string.user_expire);
   }
}

@Override
public void onResume() {
   super.onResume();
   refresh();
}

@Override
public void onPause() {
   // Clearing the reconnect flag makes a later resume reconnect only if the location screen sets
   // it again; the state saved here is what init reads at the next creation.
   serverEditor.putBoolean("isLocationConnect", false);
   serverEditor.putString("state", connectionState);
   serverEditor.apply();
   super.onPause();
}

@Override
public void onDestroy() {
   serverEditor.putBoolean("isLocationConnect", false);
   serverEditor.apply();
   // Removes the listeners added by refresh and onActivityResult and ends the binding made in
   // init.
   VpnStatus.removeStateListener(this);
   VpnStatus.removeByteCountListener(this);
   Contextor.getInstance().getContext().unbindService(mConnection);
   super.onDestroy();
}

@Override
public void onSaveInstanceState(Bundle outState) {
   super.onSaveInstanceState(outState);
   outState.putString("state", connectionState);

}

private void onRestoreInstanceState(Bundle savedInstanceState) {
   connectionState = savedInstanceState.getString("state");
}

@Override
public void onClick(View view) {
   // Connect if not connected, disconnect if connected
   if (view == btnActive) {
      // Connects only from "NOPROCESS" and only while the subscription end lies ahead; taps in any
      // other state, such as mid-connection, are ignored.
      if (connectionState.equals("NOPROCESS")) {
         getUnixTime();
         if (unixTime < endTime) {
            connectToVPN();
         }
      } else if (connectionState.equals("CONNECTED")) {
         disconnect();
      }
   }
   if (view == btnChooseLocation) {
      goToLocationFragment();
   }
   if (view == btnDisconnect) {
      disconnect();
      // INVISIBLE keeps the button's space in the layout; the next state update sets it GONE or
      // VISIBLE again.
      btnDisconnect.setVisibility(View.INVISIBLE);
   }
}

private void goToLocationFragment() {
   // Disabled so repeated taps can't open the location screen twice; refresh re-enables it on
   // resume.
   btnChooseLocation.setClickable(false);
   Intent intent = new Intent(getActivity(), LocationActivity.class);
   startActivity(intent);
   getActivity().overridePendingTransition(R.anim.from_right, R.anim.to_left);
}

private void disconnect() {
   // Skipped while the state is "VPN_GENERATE_CONFIG". Otherwise the status shows disconnecting
   // and the VPN is stopped through the management interface, if the service is bound. The idle UI
   // comes later, when updateState reports not connected.
   if (!connectionState.equals("VPN_GENERATE_CONFIG")) {
      tvConnectedStatus.setText(R.string.status_disconnecting);
      if (mService != null && mService.getManagement() != null) {
         try {
            mService.getManagement().stopVPN(false);
         } catch (ServiceConfigurationError e) {
            e.printStackTrace();
         }
      }
   }
}


private void setIcon(String src) {
   if (src == null) {
      src = "th";
   }
   // "do" is a reserved word, so that flag's drawable is named "dom"
   if ("do".equals(src)) {
      src = "dom";
   }
   Resources res = getResources();
   String packageName =
         Contextor.getInstance().getContext().getPackageName();
   // getIdentifier returns 0 when no drawable has that name, so an unknown code falls back to the
   // "th" flag.
   int resourceValues = res.getIdentifier(src, "drawable", packageName);
   if (resourceValues == 0) {
      resourceValues = R.drawable.th;
   }
   iconFlag.setImageResource(resourceValues);
}

private void loadData() {
   // Flattens the data list of every collection into serverListItemDaoList, in response order, and
   // hands that list to ServerListManager; the list is the one created in init.
   final Call<List<ServerListCollectionDao>> call =
         HttpVpnManager.getInstance().getServices().loadServerCollection();
   call.enqueue(new Callback<List<ServerListCollectionDao>>() {
      @Override
      public void onResponse(
            Call<List<ServerListCollectionDao>> call,
            Response<List<ServerListCollectionDao>> response) {

         if (response.isSuccessful()) {
            // Insertion starts at index 0, so new items keep their response order and go ahead of
            // any entries already in the list.
            int saveIndex = 0;
            List<ServerListCollectionDao> dao = response.body();
            for (int i = 0; i < dao.size(); i++) {

               for (int j = 0; j < dao.get(i).getData().size(); j++) {
                  try {
                     serverListItemDaoList
                           .add(saveIndex, dao.get(i).getData().get(j));
                     saveIndex = saveIndex + 1;
                  } catch (NullPointerException e) {
                     e.printStackTrace();
                  }
               }
            }
            ServerListManager.getInstance()
                  .setServerListItemDaoList(serverListItemDaoList);
         } else {
            // A non-success response is only logged; the shared server list is left unchanged.
            Log.e("response",
                  "onResponse: " + response.errorBody());

         }
      }

      @Override
      public void onFailure(Call<List<ServerListCollectionDao>> call,
                            Throwable t) {
         t.printStackTrace();
      }
   });
}

private void getTemplate() {
   // Fetches only when no config is cached. The response's template is Base64 text, decoded to
   // UTF-8 and stored both in mConfig and under "config". A failed request leaves mConfig empty,
   // so connectToVPN requests it again.
   if (mConfig.equals("")) {
      Call<DataModel> call =
            HttpVpnManager.getInstance().getServices().getTemplate();
      call.enqueue(new Callback<DataModel>() {
         @Override
         public void onResponse(Call<DataModel> call,
                                Response<DataModel> response) {
            if (response.isSuccessful()) {
               DataModel dataModel = response.body();
               byte[] data = Base64
                     .decode(dataModel.getData().getTemplate(),
                           Base64.DEFAULT);
               try {
                  mConfig = new String(data, "UTF-8");
                  serverEditor.putString("config", mConfig);
                  serverEditor.apply();
               } catch (UnsupportedEncodingException e) {
                  e.printStackTrace();
               }
            }
         }

         @Override
         public void onFailure(Call<DataModel> call, Throwable t) {
            t.printStackTrace();
         }
      });
   }
}

private void refresh() {
   // Reconnect if a new location was chosen, then update the UI
   isLocationConnect = serverPrefs.getBoolean("isLocationConnect", false);
   if (isLocationConnect && !mConfig.equals("")) {
      getUnixTime();
      if (unixTime < endTime) {
         connectToVPN();
      }
   }
   if (connectionState != null) {
      if (connectionState.equals("CONNECTED")) {
         btnChooseLocation.setVisibility(View.GONE);
         btnDisconnect.setVisibility(View.VISIBLE);
      } else if (!connectionState.equals("CONNECTED")) {
         btnChooseLocation.setVisibility(View.VISIBLE);
         btnDisconnect.setVisibility(View.GONE);
      }
   } else {
      btnChooseLocation.setVisibility(View.VISIBLE);
      btnDisconnect.setVisibility(View.GONE);
   }
   // Undoes the disable done in goToLocationFragment once the user is back on this screen.
   btnChooseLocation.setClickable(true);

   serverTitle = serverPrefs.getString("serverTitle", "Thailand");
   serverImage = serverPrefs.getString("serverImage", "th");
   tvLocation.setText(serverTitle);
   // Set Flag icon
   setIcon(serverImage);
   // Listeners are added on every resume; onDestroy removes them.
   VpnStatus.addStateListener(this);
   VpnStatus.addByteCountListener(this);
}

public void connectToVPN() {
   // No template yet (its download failed): fetch it again instead of starting without a config
   if (mConfig.equals("")) {
      getTemplate();
      return;
   }
   String inlineConfig = mConfig;
   // Fills the template from the "server" preferences: "{0}" takes the protocol, "{1}" the address
   // and "{2}" the port. With the defaults, a line "remote {1} {2}" becomes the default address
   // followed by 53, and "proto {0}" becomes "proto udp". String.replace changes every occurrence.
   String IPv4 = serverPrefs.getString("serverIP", "203.0.113.10");
   String protocol = serverPrefs.getString("protocol", "udp");
   String port = serverPrefs.getString("port", "53");
   String username = loginPrefs.getString("username", "");
   String password = loginPrefs.getString("password", "");
   inlineConfig = inlineConfig.replace("{0}", protocol);
   inlineConfig = inlineConfig.replace("{1}", IPv4);
   inlineConfig = inlineConfig.replace("{2}", port);

   // Putting the string into a JSONObject and reading it back returns the same text; if that
   // fails, inlineConfig keeps the filled template.
   JSONObject vpnConfig = new JSONObject();
   try {
      vpnConfig.put("config", inlineConfig);
      inlineConfig = vpnConfig.getString("config");
   } catch (JSONException e) {
      e.printStackTrace();
   }

   try {
      // The spinner shows until onPostExecute sees "CONNECTED" or "NOPROCESS". The credentials
      // come from the "login" preferences and are empty if absent.
      avi.smoothToShow();
      OpenVpnApi.startVpn(getContext(), inlineConfig, username, password);
   } catch (RemoteException e) {
      e.printStackTrace();
   }
}

@Override
public void onCancel(DialogInterface dialogInterface) {
   // Cancelling a dialog that uses this fragment as its listener stops the connection.
   disconnect();
}

@Override
public void onClick(DialogInterface dialogInterface, int which) {

}

@Override
public void updateState(String state, String logmessage, int localizedResId,
                        VpnStatus.ConnectionStatus level) {
   // A not-connected or failed-authentication level is mapped to "NOPROCESS", and any other level
   // passes its raw state name. The AsyncTask moves the UI work onto the main thread through
   // onProgressUpdate and onPostExecute.
   if (isAdded()) {
      // A failed or cancelled connection is no process: the screen offers connecting again
      connectionState = level == VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED
            || level == VpnStatus.ConnectionStatus.LEVEL_AUTH_FAILED ? "NOPROCESS" : state;
      StateAsyncTask stateUpdate = new StateAsyncTask();
      stateUpdate.execute(connectionState);
   }
}

@Override
public void updateByteCount(long in, long out, long diffIn, long diffOut) {

}

/**
 * doInBackground only echoes the state. publishProgress then runs onProgressUpdate on the main
 * thread, and onPostExecute follows with the same string.
 */
class StateAsyncTask extends AsyncTask<String, String, String> {

   @Override
   protected String doInBackground(String... strings) {
      publishProgress(strings[0]);
      return strings[0];
   }

   @Override
   protected void onProgressUpdate(String... values) {
      if (!isAdded()) {
         return;
      }
      String connectionProgress = values[0];
      connectionState = values[0];
      // True for every state except "CONNECTED": it shows the connecting look and turns Disconnect
      // into a cancel button. The connecting text is set for every state; onPostExecute replaces
      // it only for "CONNECTED" and "NOPROCESS".
      if (connectionProgress.equals("NOPROCESS") || !connectionProgress.equals("CONNECTED")) {
         btnActive.setBackgroundResource(
               R.drawable.selector_vpn_connecting);
         btnActive.setClickable(false);
         btnChooseLocation.setVisibility(View.GONE);
         btnDisconnect.setText(R.string.btn_cancel);
         btnDisconnect.setVisibility(View.VISIBLE);
      }
      tvConnectedStatus
            .setText(getString(R.string.status_connecting));
      // The getColor overload that takes a theme exists from API 23 (M); older devices use
      // ContextCompat.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         tvConnectedStatus
               .setTextColor(
                     getResources().getColor(R.color.colorSecondaryAAccent,
                           getContext().getTheme()));
      } else {
         tvConnectedStatus.setTextColor(ContextCompat
               .getColor(getContext(), R.color.colorSecondaryAAccent));
      }
   }

   @Override
   protected void onPreExecute() {
      super.onPreExecute();
   }

   @Override
   protected void onPostExecute(String s) {
      if (!isAdded()) {
         return;
      }
      // A connected state hides the spinner, shows the connected colour and icon, and re-enables
      // the power button so that a tap disconnects.
      if (s.equals("CONNECTED")) {
         avi.smoothToHide();
         tvConnectedStatus.setText(getString(R.string.status_connected));
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tvConnectedStatus
                  .setTextColor(
                        getResources().getColor(R.color.colorSecondaryBAccent,
                              getContext().getTheme()));
         } else {
            tvConnectedStatus.setTextColor(ContextCompat
                  .getColor(getContext(), R.color.colorSecondaryBAccent));
         }
         btnDisconnect.setText(R.string.btn_disconnect);
         btnActive.setImageResource(R.drawable.ic_power_active_5);
         btnActive.clearAnimation();
         btnActive.setBackgroundResource(R.drawable.selector_vpn_connected);
         btnActive.setClickable(true);
         connectionState = s;
      }

      // "NOPROCESS" restores the idle screen: the inactive icon, a clickable power button, a
      // hidden Disconnect and a visible Choose Location.
      if (s.equals("NOPROCESS")) {
         avi.hide();
         tvConnectedStatus.setText(getString(R.string.status_disconnected));
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tvConnectedStatus
                  .setTextColor(
                        getResources().getColor(R.color.shadow_color,
                              getContext().getTheme()));
         } else {
            tvConnectedStatus.setTextColor(ContextCompat
                  .getColor(getContext(), R.color.shadow_color));
         }
         btnActive.setImageResource(R.drawable.ic_power_inactive);
         btnActive.clearAnimation();
         btnActive.setBackgroundResource(R.drawable.selector_vpn_disconnected);
         btnActive.setClickable(true);
         btnDisconnect.setText(R.string.btn_disconnect);
         btnDisconnect.setVisibility(View.GONE);
         btnChooseLocation.setVisibility(View.VISIBLE);
         connectionState = s;
      }
   }
}

}
