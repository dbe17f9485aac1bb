/*
 * Serves the other tests with the base account and with preference seeding. Its own test prints
 * the title, expiry text, status and server names of the opened screen.
 */
package app.ralrinia;

import android.content.SharedPreferences;
import android.widget.TextView;

import app.ralrinia.vpn.R;
import app.utils.UserDefaults;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Opens the app in its host, Robolectric, on the account in stubs/account.json: mvn test -Dtest=Start */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static JSONObject account() throws Exception {
        // The path is relative to the working directory, so it resolves only when tests run from
        // the module root.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/account.json")), "UTF-8"));
    }

    /** Stores the account as a sign-in server would have left it in the app's preferences. */
    public static void load(JSONObject account) throws Exception {
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences(UserDefaults.PREFS, 0).edit();
        for (Iterator<String> keys = account.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = account.get(key);
            // JSON numbers that fit an int go in as ints and booleans as booleans, matching the
            // getInt and getBoolean reads. Anything else, such as a long, a double or the
            // server_list array, is stored as its toString text.
            if (value instanceof Integer)
                editor.putInt(key, (Integer) value);
            else if (value instanceof Boolean)
                editor.putBoolean(key, (Boolean) value);
            else
                editor.putString(key, value.toString());
        }
        // commit rather than apply, so the write has finished before Host goes on.
        editor.commit();
    }

    @Test
    public void start() throws Exception {
        Host host = new Host(account());
        System.out.println(host.demo.getSupportActionBar().getTitle());
        System.out.println(((TextView) host.demo.findViewById(R.id.tv_remaining_days)).getText());
        System.out.println(host.status());
        for (String row : host.rows()) {
            System.out.println(row);
        }
    }
}
