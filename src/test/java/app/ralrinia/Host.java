/*
 * The constructor seeds preferences from the account JSON, registers both VPN services as the
 * binders that bindService will return, then builds DemoActivity and idles it. Tests drive it
 * through flip, runStarted and runStartedService, and poll the status text with await, which idles
 * the main looper between checks so posted UI work runs. close resets static state so the next
 * test starts from the defaults.
 */
package app.ralrinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ralrinia.activity.DemoActivity;
import app.ralrinia.service.OpenVpnService;
import app.ralrinia.vpn.R;

import com.rbuild.mushroom.injector.phcyber.ssl.SSLHelper;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Does the host's part for the tests: opens DemoActivity on an account and runs what it starts. */
class Host {

    final android.app.Application app = RuntimeEnvironment.getApplication();
    /**
     * Both services are created up front, so their binders exist before DemoActivity binds.
     */
    final OpenVPNService openVpn = Robolectric.buildService(OpenVPNService.class).create().get();
    final OpenVpnService openConnect = Robolectric.buildService(OpenVpnService.class).create().get();
    final ActivityController<DemoActivity> controller;
    final DemoActivity demo;

    Host(JSONObject account) throws Exception {
        Start.load(account);
        // Robolectric hands a binder only to a bindService call whose intent matches one
        // registered here.
        bind(new Intent(app, OpenVPNService.class).setAction(OpenVPNService.START_SERVICE), openVpn);
        bind(new Intent(app, OpenVpnService.class), openConnect);
        controller = Robolectric.buildActivity(DemoActivity.class).setup();
        demo = controller.get();
        idle();
    }

    /**
     * Starts from the base account and replaces its server list. user_data_sent is true, so an
     * open here posts no report.
     */
    static JSONObject account(JSONObject... servers) throws Exception {
        return Start.account().put("server_list", new JSONArray(Arrays.asList(servers))).put("user_data_sent", true);
    }

    /**
     * Every key is filled in, because ScreenTest shows that one missing key empties the whole
     * list. The connectionType parameter is stored under connection_type.
     */
    static JSONObject server(String ipName, String ip, int type, int network, int connectionType) throws Exception {
        return new JSONObject().put("ipName", ipName).put("ip", ip).put("type", type).put("network", network)
                .put("connection_type", connectionType).put("bundleName", "").put("note", "").put("typeTxt", "")
                .put("priority", "").put("ssl_ip", "").put("config", "");
    }

    private void bind(Intent intent, Service service) {
        // Calls onBind directly to get the binder the service returns for this intent.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(Callable<Boolean> done) throws Exception {
        // Polls up to 400 times at 25 ms each, about ten seconds. The final assert makes a timeout
        // fail with the condition still false.
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(done.call());
    }

    String status() {
        return ((TextView) demo.findViewById(R.id.tv_status)).getText().toString();
    }

    void awaitStatus(final String status) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return status.equals(status());
            }
        });
        idle();
    }

    List<String> rows() {
        RecyclerView list = demo.findViewById(R.id.recycleView);
        List<String> names = new ArrayList<>();
        // Only attached children are counted, so rows off screen are not listed.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_server_name)).getText().toString());
        }
        return names;
    }

    CompoundButton row(int position) {
        RecyclerView list = demo.findViewById(R.id.recycleView);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.switch_server);
    }

    void flip(int position) {
        // performClick toggles the switch as a user tap does, so the adapter's listener fires.
        row(position).performClick();
        idle();
    }

    <T extends Activity> T runStarted(Class<T> activity) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Fails when the next started activity is a different class, so calls must follow the
        // order in which activities were started.
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    // binds are recorded among the started services too, without extras
    void runStartedService(Service service) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (intent.getExtras() == null);
        service.onStartCommand(intent, 0, 1);
    }

    // the statics outlive a test in this JVM
    void close() throws Exception {
        controller.pause();
        Application.isOpenConnect = false;
        VpnStatus.mLastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;
        SSLHelper.stop();
    }
}
