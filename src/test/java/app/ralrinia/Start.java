package app.ralrinia;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.ralrinia.activity.DemoActivity;
import app.ralrinia.vpn.R;
import app.utils.UserDefaults;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Opens the app in its host, Robolectric, on the account in stubs/account.json: mvn test -Dtest=Start */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static JSONObject account() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/account.json")), "UTF-8"));
    }

    /** Stores the account as a sign-in server would have left it in the app's preferences. */
    public static void load(JSONObject account) throws Exception {
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences(UserDefaults.PREFS, 0).edit();
        for (Iterator<String> keys = account.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = account.get(key);
            if (value instanceof Integer)
                editor.putInt(key, (Integer) value);
            else if (value instanceof Boolean)
                editor.putBoolean(key, (Boolean) value);
            else
                editor.putString(key, value.toString());
        }
        editor.commit();
    }

    @Test
    public void start() throws Exception {
        load(account());
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(((Toolbar) demo.findViewById(R.id.toolbar)).getTitle());
        System.out.println(((TextView) demo.findViewById(R.id.tv_remaining_days)).getText());
        System.out.println(((TextView) demo.findViewById(R.id.tv_status)).getText());
        RecyclerView rows = demo.findViewById(R.id.recycleView);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.tv_server_name);
            System.out.println("[" + (((android.widget.Checkable) rows.getChildAt(i).findViewById(R.id.switch_server)).isChecked() ? "on" : "off") + "] " + name.getText());
        }
    }
}
