/*
 * Shows the user's VPN server list, lets the user pick a server, and connects through either an
 * OpenVPN profile or an OpenConnect profile depending on the server's type, then mirrors
 * connection state back into the list and a status label. The list comes from a JSON string held
 * in UserDefaults, which parseServers filters into the shared servers list that the adapter
 * displays. Picking a row goes through onServerChanged, which stops whatever tunnel is running,
 * saves the chosen position and sets Application.isOpenConnect, so that only one of the two state
 * paths (updateOpenConnectUI for OpenConnect, updateState for OpenVPN) redraws the screen.
 * onResume must run before onPause, because it creates the VPNConnector and binds the OpenVPN
 * service that onPause releases. A menu offers credential copy, mail and info screens, and a
 * background POST reports the stored user details until it has once completed.
 */
package app.ralrinia.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.openconnect.VpnProfile;
import app.openconnect.core.VPNConnector;
import app.ralrinia.Application;
import app.ralrinia.adapter.ServerListAdapter;
import app.ralrinia.model.OurUtility;
import app.ralrinia.model.Server;
import app.ralrinia.service.OpenVpnService;
import app.ralrinia.vpn.R;
import app.utils.UserDefaults;

import com.rbuild.mushroom.injector.phcyber.ssl.SSLHelper;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DemoActivity extends AppCompatActivity implements View.OnClickListener, ServerListAdapter.ServerCheckedChangedListener, VpnStatus.ByteCountListener, VpnStatus.StateListener {

    Toolbar toolbar;
    /**
     * Set by both state paths: true only in their connected branches, false in every other branch.
     */
    boolean vpnConnected;
    /**
     * Shared with the adapter. After a successful parse in onCreate this field and the adapter's
     * list are the same object, so the flag changes made in the state callbacks show up once
     * setData is called.
     */
    ArrayList<Server> servers = new ArrayList<>();
    ServerListAdapter serverAdapter;
    private RecyclerView mRecyclerView;
    /**
     * OpenConnect service connector, created anew in each onResume and unbound in onPause; null
     * before the first onResume.
     */
    private VPNConnector mConn;

    private TextView tvRemainingDays, tvStatus;

    /**
     * Remote interface of the bound OpenVPN service; null until onServiceConnected runs and again
     * after onServiceDisconnected, so callers must check it.
     */
    private IOpenVPNServiceInternal mService;

    @Override
    public void onClick(View v) {
        int id = v.getId();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }
        tvRemainingDays = findViewById(R.id.tv_remaining_days);
        tvStatus = findViewById(R.id.tv_status);
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        // Shows the stored day count, e.g. 30 gives "Expiry 30 Days".
        tvRemainingDays.setText("Expiry " + userDefaults.getRemainingDays() + " Days");
        // parseServers also reassigns the servers field to the list it returns on success, so this
        // local and the field refer to one list.
        ArrayList<Server> servers = parseServers(userDefaults.getServerList());

        mRecyclerView = findViewById(R.id.recycleView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setClipToPadding(true);
        serverAdapter = new ServerListAdapter(this, servers, this);
        mRecyclerView.setAdapter(serverAdapter);

        // Sends the user report only until the sent flag is set; handleResult sets that flag when
        // the task finishes.
        if (!userDefaults.isUserDataSent())
            initDefaults();
        try {
            // A failure here is only logged; the activity still finishes creating.
            OurUtility.checkAndExtract(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void copyCredential() {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        // Username and password go to the clipboard as plain text, one per line.
        String msg = "Username : " + userDefaults.getUserName() + "\nPassword : " + userDefaults.getPassword();
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Login Credential", msg);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getApplicationContext(), "Credential Copied !!!", Toast.LENGTH_SHORT).show();

    }


    /**
     * Binding a ServerSocket on the port succeeds only if nothing else holds it. The socket is
     * closed at once, so the result only says the port was free at that moment.
     */
    private boolean isLocalPortFree(int port) {
        try {
            new ServerSocket(port).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies the stream in 512-byte chunks and decodes the bytes with the platform default
     * charset. On an IOException the text read so far is returned, which may be empty.
     */
    private String readTextFile(InputStream inputStream) {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        byte[] buf = new byte[512];
        int len;
        try {
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return outputStream.toString();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.customer_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true. Unknown ids go to the superclass so that system items
        // still work.
        switch (item.getItemId()) {
            case R.id.menu_policy:
                showPrivacyPolicy();
                break;
            case R.id.menu_mail:
                sendCredentialViaMail();
                break;
            case R.id.menu_terms:
                showTerms();
                break;
            case R.id.menu_account:
                showAccountInfo();
                break;
            case R.id.menu_copy:
                copyCredential();
                break;
            case R.id.menu_disclaimer:
                showDisclaimer();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void sendCredentialViaMail() {
        try {
            UserDefaults userDefaults = new UserDefaults(getApplicationContext());
            // Same text as copyCredential, with the remaining days added as a third line.
            String msg = "Username : " + userDefaults.getUserName() + "\nPassword : " + userDefaults.getPassword()
                    + "\nRemaining Days : " + userDefaults.getRemainingDays();
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, "");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Login Credential");
            emailIntent.putExtra(Intent.EXTRA_TEXT, msg);
            emailIntent.setType("text/html");
            // The intent is limited to the Gmail package. Any exception from building or starting
            // it is only logged.
            emailIntent.setPackage("com.google.android.gm");
            startActivity(Intent.createChooser(emailIntent, "Send mail"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showAccountInfo() {
        Intent intent = new Intent(DemoActivity.this, AccountInfoActivity.class);
        startActivity(intent);
    }

    private void showDisclaimer() {
        //show disclaimer
        Intent intent = new Intent(DemoActivity.this, HtmlActivity.class);
        // HtmlActivity picks its page from the "value" extra; the disclaimer, privacy and terms
        // items each pass their own number.
        intent.putExtra("value", 1002);
        startActivity(intent);
    }

    private void showPrivacyPolicy() {
        //show privacy policy
        Intent intent = new Intent(DemoActivity.this, HtmlActivity.class);
        intent.putExtra("value", 1001);
        startActivity(intent);

    }

    private void showTerms() {
        //show terms
        Intent intent = new Intent(DemoActivity.this, HtmlActivity.class);
        intent.putExtra("value", 1003);
        startActivity(intent);
    }

    /**
     * Keeps mService in step with the OpenVPN service binding that onResume makes and onPause
     * releases.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Wraps the raw binder in the AIDL interface so that disconnectVpn can call stopVPN
            // across processes.
            mService = IOpenVPNServiceInternal.Stub.asInterface(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mService = null;
        }
    };


    @Override
    protected void onPause() {
        // Closes any dialog the connector has open before it is unbound, since a new connector is
        // built on the next resume.
        mConn.stopActiveDialog();
        mConn.unbind();
        super.onPause();
        // Stops OpenVPN state callbacks while paused, matching addStateListener in onResume.
        VpnStatus.removeStateListener(this);
        unbindService(mConnection);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The subclass forwards each service update to the UI thread, because updateOpenConnectUI
        // touches views.
        mConn = new VPNConnector(this, true) {
            @Override
            public void onUpdate(OpenVpnService service) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateOpenConnectUI();
                    }
                });
            }
        };

        Intent intent = new Intent(this, OpenVPNService.class);
        // Binds with the service's START_SERVICE action, so that mConnection receives the internal
        // control interface that disconnectVpn uses.
        intent.setAction("de.blinkt.openvpn.START_SERVICE");
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        // Registration makes updateState run for OpenVPN state changes until onPause removes this
        // listener.
        VpnStatus.addStateListener(this);

    }

    private void startOpenConnectVPN(VpnProfile profile) {
        Intent connectIntent = new Intent(this, GrantPermissionsActivity.class);
        // The profile UUID is passed under the extra key of this package's name followed by
        // ".UUID".
        connectIntent.putExtra(getPackageName() + ".UUID", profile.getUUID().toString());
        connectIntent.setAction(Intent.ACTION_MAIN);
        startActivity(connectIntent);
    }

    private void updateOpenConnectUI() {

        // OpenVPN sessions are drawn by updateState instead, so this path only runs for
        // OpenConnect.
        if (!Application.isOpenConnect)
            return;

        if (mConn == null || mConn.service == null)
            return;

        int state = mConn.service.getConnectionState();
        Log.e("log", "--" + state);

        // Clears every row first, so at most the saved selected row is marked after the switch.
        for (int i = 0; i < servers.size(); i++) {
            servers.get(i).isConnected = false;
        }

        // Each branch indexes servers by the saved selected position, which must lie within the
        // current list. Any state not listed leaves the label as it was, with all rows cleared.
        switch (state) {
            case OpenVpnService.CONNECTING:
                tvStatus.setText(R.string.connecting);
                tvStatus.setTextColor(getResources().getColor(R.color.green_400));
                vpnConnected = false;
                servers.get(new UserDefaults(getApplicationContext()).getSelectedServerPosition()).isConnected = true;
                break;
            // The literal states 3 and 4 get the same connecting display as CONNECTING.
            case 3:
                tvStatus.setText(R.string.connecting);
                tvStatus.setTextColor(getResources().getColor(R.color.green_400));
                vpnConnected = false;
                servers.get(new UserDefaults(getApplicationContext()).getSelectedServerPosition()).isConnected = true;
                break;
            case 4:
                tvStatus.setText(R.string.connecting);
                tvStatus.setTextColor(getResources().getColor(R.color.green_400));
                vpnConnected = false;
                servers.get(new UserDefaults(getApplicationContext()).getSelectedServerPosition()).isConnected = true;
                break;
            case OpenVpnService.CONNECTED:
                tvStatus.setText(R.string.connected);
                tvStatus.setTextColor(getResources().getColor(R.color.green_400));
                vpnConnected = true;
                servers.get(new UserDefaults(getApplicationContext()).getSelectedServerPosition()).isConnected = vpnConnected;
                break;
            case OpenVpnService.DISCONNECTED:
                tvStatus.setText(R.string.disconnected);
                tvStatus.setTextColor(getResources().getColor(R.color.red_400));
                vpnConnected = false;
                servers.get(new UserDefaults(getApplicationContext()).getSelectedServerPosition()).isConnected = vpnConnected;
                break;
        }
        serverAdapter.setData(servers);

    }


    @Override
    public void onServerChanged(int pos, boolean status) {
        // A true status means a row was switched on: mark only that row, tear down any running
        // tunnel, save the position, then connect by server type.
        if (status) {
            for (int i = 0; i < servers.size(); i++) {
                servers.get(i).isConnected = false;
            }
            servers.get(pos).isConnected = true;
            serverAdapter.setData(servers);
            disconnectVpn();
            UserDefaults userDefaults = new UserDefaults(getApplicationContext());
            userDefaults.setSelectedServerPosition(pos);
            userDefaults.save();
            Server server = servers.get(pos);
            // Type 1 uses OpenVPN; every other type uses OpenConnect. The flag decides which state
            // callback updates the screen from now on.
            if (server.type == 1) {
                Application.isOpenConnect = false;
                connectOpenVpn(server);
            } else {
                Application.isOpenConnect = true;
                connectOpenConnect(server);
            }
        } else {
            //call disconnect
            for (int i = 0; i < servers.size(); i++) {
                servers.get(new UserDefaults(getApplicationContext()).getSelectedServerPosition()).isConnected = false;
            }
            disconnectVpn();
        }
    }

    /**
     * Builds Server objects from a JSON array. A missing key or wrong type anywhere throws, and
     * the whole call then returns an empty list.
     */
    ArrayList<Server> parseServers(String strServer) {
        servers = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(strServer);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                if (obj != null) {
                    String ip = obj.getString("ip");
                    String bundleName = obj.getString("bundleName");
                    String ipName = obj.getString("ipName");
                    String note = obj.getString("note");
                    String typeTxt = obj.getString("typeTxt");
                    String priority = obj.getString("priority");
                    String config = obj.getString("config");
                    int type = obj.getInt("type");
                    int network = obj.getInt("network");
                    int connectionType = obj.getInt("connection_type");
                    String sslIP = obj.getString("ssl_ip");
                    Server server = new Server();
                    server.ip = ip;
                    server.bundleName = bundleName;
                    server.ipName = ipName;
                    server.note = note;
                    server.typeTxt = typeTxt;
                    server.priority = priority;
                    server.type = type;
                    server.config = config;
                    server.network = network;
                    server.connectType = connectionType;
                    server.sslIP = sslIP;

                    //for networks 0 and 1 only SSL hosts are listed
                    if (network == 0 || network == 1) {
                        if (connectionType == 2) {
                            servers.add(server);
                        }
                    } else {
                        servers.add(server);
                    }

                }
            }
            return servers;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    void connectOpenVpn(Server server) {
        try {
            // Removes any earlier profile with this name first, so each connection saves exactly
            // one profile under that name.
            ProfileManager pm = ProfileManager.getInstance(this);
            de.blinkt.openvpn.VpnProfile profile = pm.getProfileByName("sym-vpn");
            if (profile != null)
                pm.removeProfile(this, profile);
            // The server's config is base64 text that decodes to an OpenVPN config in UTF-8.
            byte[] data = Base64.decode(server.config, Base64.DEFAULT);
            String text = new String(data, "UTF-8");
            UserDefaults userDefaults = new UserDefaults(getApplicationContext());
            userDefaults.setOpenvpnServer(server.ip);
            userDefaults.save();
            String ip = server.ip;
            ip = ip.contains(":") ? ip.replace(":", " ") : ip;
            // Every occurrence of the text remoteIP in the config is replaced with that address.
            text = text.replace("remoteIP", ip);
            BufferedReader reader = new BufferedReader(new StringReader(text));
            ConfigParser cp = new ConfigParser();
            cp.parseConfig(reader);
            de.blinkt.openvpn.VpnProfile vp = cp.convertProfile();
            vp.mName = "sym-vpn";
            // Credentials come from UserDefaults, not from the decoded config.
            vp.mUsername = userDefaults.getUserName();
            vp.mPassword = userDefaults.getPassword();
            pm.addProfile(vp);
            pm.saveProfile(this, vp);
            pm.saveProfileList(this);
            launchOpenVpn(vp);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    void launchOpenVpn(de.blinkt.openvpn.VpnProfile profile) {
        Intent connectIntent = new Intent(getApplicationContext(), LaunchVPN.class);
        // LaunchVPN finds the profile by this UUID extra, so the profile must already be added and
        // saved, as the lines above do.
        connectIntent.putExtra("de.blinkt.openvpn.shortcutProfileUUID", profile.getUUID().toString());
        connectIntent.setAction(Intent.ACTION_MAIN);
        startActivity(connectIntent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that view inflation passes through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    void initDefaults() {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        // The empty String array matters: doInBackground casts its parameter array to String[],
        // which only works when the varargs array passed here has that runtime type.
        new CallAPI(userDefaults.getReportUrl(), userDefaults.getUserName(), userDefaults.getEmail(),
                userDefaults.getMobile(), userDefaults.getRemarks(), getApplicationContext()).execute(new String[0]);
    }

    void connectOpenConnect(Server server) {
        //filling openconnect profile
        final UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        // The plain server address is saved first. The SSL branch below overwrites it with the
        // local tunnel address.
        userDefaults.setAnyConnectServer(server.ip);
        userDefaults.save();
        VpnProfile openConnectProfile;
        // Reuses the first stored OpenConnect profile, or creates one when none exist.
        if (app.openconnect.core.ProfileManager.getProfiles().size() > 0) {
            openConnectProfile = app.openconnect.core.ProfileManager.getProfiles().iterator().next();
        } else {
            openConnectProfile = app.openconnect.core.ProfileManager.create("1.1.1.1");
        }
        // Connection type 2 tunnels through a local SSL relay; any other type connects to the
        // saved address directly.
        if (server.connectType == 2) {
            //ssl connections
            try {
                Log.e("---", "--expected--");
                // Picks a free local port in 11999 to 12998 for the relay to listen on.
                int localPort = nextFreePort();
                SSLHelper.runSSL(DemoActivity.this, localPort, server.sslIP.split(":")[0],
                        Integer.valueOf(server.sslIP.split(":")[1]), userDefaults.getSni());
                // Points OpenConnect at the relay: the getEncServer value joined with the chosen
                // port, e.g. port 12345 gives "<encServer>:12345".
                userDefaults.setAnyConnectServer(userDefaults.getEncServer() + ":" + localPort);
                userDefaults.save();
                startOpenConnectVPN(openConnectProfile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            startOpenConnectVPN(openConnectProfile);
        }
    }

    void disconnectVpn() {
        // Stops the OpenConnect service if one is connected; both checks are needed, because mConn
        // is null before the first resume.
        if (mConn != null && mConn.service != null)
            mConn.service.stopVPN();
        try {
            // Errors from this stop call are only logged, so the OpenVPN teardown below still
            // runs.
            OurUtility.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (VpnStatus.isVPNActive()) {
            // Marks the OpenVPN profile as disconnected before asking the bound service to stop.
            // When the service is not bound, only the mark is applied.
            ProfileManager.setConntectedVpnProfileDisconnected(this);
            if (mService != null) {
                try {
                    mService.stopVPN(false);
                } catch (RemoteException e) {
                    VpnStatus.logException(e);
                }
            }
        }
    }

    @Override
    public void updateByteCount(long in, long diffIn, long out, long diffOut) {

    }

    @Override
    public void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level) {
        // OpenConnect sessions are drawn by updateOpenConnectUI, so this callback only redraws for
        // OpenVPN.
        if (Application.isOpenConnect)
            return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reads VpnStatus.mLastLevel, not the level argument. Rows are cleared first, then
                // the branch for the current level marks the saved selected row.
                for (int i = 0; i < servers.size(); i++) {
                    servers.get(i).isConnected = false;
                }
                if (VpnStatus.mLastLevel == ConnectionStatus.LEVEL_AUTH_FAILED) {
                    tvStatus.setText(R.string.state_auth_failed);
                    tvStatus.setTextColor(getResources().getColor(R.color.red_400));
                    vpnConnected = false;
                    // An auth failure shows a red label but keeps the selected row marked.
                    servers.get(new UserDefaults(getApplicationContext()).getSelectedServerPosition()).isConnected = true;
                } else if (VpnStatus.mLastLevel == ConnectionStatus.LEVEL_CONNECTED) {
                    tvStatus.setText(R.string.connected);
                    tvStatus.setTextColor(getResources().getColor(R.color.green_400));
                    vpnConnected = true;
                    servers.get(new UserDefaults(getApplicationContext()).getSelectedServerPosition()).isConnected = vpnConnected;
                }
                if (VpnStatus.mLastLevel == ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET) {
                    tvStatus.setText(R.string.connecting);
                    tvStatus.setTextColor(getResources().getColor(R.color.green_400));
                    vpnConnected = false;
                    servers.get(new UserDefaults(getApplicationContext()).getSelectedServerPosition()).isConnected = true;
                }
                if (VpnStatus.mLastLevel == ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED) {
                    tvStatus.setText(R.string.connecting);
                    tvStatus.setTextColor(getResources().getColor(R.color.green_400));
                    vpnConnected = false;
                    servers.get(new UserDefaults(getApplicationContext()).getSelectedServerPosition()).isConnected = true;
                }
                // No network also keeps the row marked but shows a red "NO INTERNET" label.
                if (VpnStatus.mLastLevel == ConnectionStatus.LEVEL_NONETWORK) {
                    tvStatus.setText("NO INTERNET");
                    tvStatus.setTextColor(getResources().getColor(R.color.red_400));
                    vpnConnected = false;
                    servers.get(new UserDefaults(getApplicationContext()).getSelectedServerPosition()).isConnected = true;
                }
                // Only the not-connected level unmarks the selected row; paused and start are
                // shown as connecting.
                if (VpnStatus.mLastLevel == ConnectionStatus.LEVEL_NOTCONNECTED) {
                    tvStatus.setText(R.string.disconnected);
                    tvStatus.setTextColor(getResources().getColor(R.color.red_400));
                    vpnConnected = false;
                    servers.get(new UserDefaults(getApplicationContext()).getSelectedServerPosition()).isConnected = false;
                }
                if (VpnStatus.mLastLevel == ConnectionStatus.LEVEL_VPNPAUSED) {
                    tvStatus.setText(R.string.connecting);
                    tvStatus.setTextColor(getResources().getColor(R.color.green_400));
                    vpnConnected = false;
                    servers.get(new UserDefaults(getApplicationContext()).getSelectedServerPosition()).isConnected = true;
                }
                if (VpnStatus.mLastLevel == ConnectionStatus.LEVEL_START) {
                    tvStatus.setText(R.string.connecting);
                    tvStatus.setTextColor(getResources().getColor(R.color.green_400));
                    vpnConnected = false;
                    servers.get(new UserDefaults(getApplicationContext()).getSelectedServerPosition()).isConnected = true;
                }
                serverAdapter.setData(servers);
            }
        });

    }

    @Override
    public void setConnectedVPN(String uuid) {

    }

    /**
     * Posts the user's details once in the background and records that they were sent. It is
     * created only by initDefaults.
     */
    class CallAPI extends AsyncTask {

        Context context;
        String url, username, email, mobile, remarks;

        public CallAPI(String _url, String _username, String _email, String _mobile, String _remarks, Context _context) {
            this.username = _username;
            this.email = _email;
            this.remarks = _remarks;
            this.mobile = _mobile;
            this.context = _context;
            this.url = _url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The arguments are ignored; the form uses the fields set in the constructor. Connect and
         * read timeouts are both 5000 ms, and any failure leaves the result as an empty string.
         */
        protected String postCredentials(String... arg0) {
            BasicHttpParams httpParameters = new BasicHttpParams();
            int timeoutConnection = 5000;
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    timeoutConnection);
            int timeoutSocket = 5000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpPost httppost = new HttpPost(url);

            String res = "";

            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                        4);

                nameValuePairs.add(new BasicNameValuePair("username", username));
                nameValuePairs.add(new BasicNameValuePair("u_email", email));
                nameValuePairs.add(new BasicNameValuePair("u_mobile", mobile));
                nameValuePairs.add(new BasicNameValuePair("u_remarks", remarks));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                // The whole response body is read as a string and is only logged by handleResult.
                res = EntityUtils.toString(entity);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return res;

        }

        /**
         * Runs on the UI thread after the post. The sent flag is set even when the post failed and
         * the result is empty, so onCreate does not send it again.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);
            Log.e("result", "--" + (result));
            UserDefaults userDefaults = new UserDefaults(getApplicationContext());
            userDefaults.setUserDataSent(true);
            userDefaults.save();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return postCredentials((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((String) result);
        }

    }


    /**
     * nextInt(1000) gives 0 to 999, so ports fall in 11999 to 12998. It keeps drawing random ports
     * until one binds, so it returns only once a port in that range is free.
     */
    public int nextFreePort() {
        int port = new Random().nextInt(1000) + 11999;
        while (true) {
            if (isLocalPortFree(port)) {
                return port;
            } else {
                port = new Random().nextInt(1000) + 11999;
            }
        }
    }
}
