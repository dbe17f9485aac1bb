/*
 * Wraps one private preferences file. Getters read committed values and fall back to a default for
 * absent keys. Setters only stage into the single Editor made with the instance, so even this
 * instance's getters see nothing until save() commits.
 */
package app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The account data and settings in SharedPreferences: setters stage, save() writes. */
public class UserDefaults {

    /**
     * Other code that seeds these preferences directly opens the file by this same name.
     */
    public static final String PREFS = "user_defaults";

    private final SharedPreferences prefs;
    private final SharedPreferences.Editor editor;

    public UserDefaults(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // One editor per instance: staging on an instance that is dropped without save() is lost,
        // and save() on another instance does not include it.
        editor = prefs.edit();
    }

    public void save() {
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        editor.commit();
    }

    public String getUserName() {
        return prefs.getString("user_name", "");
    }

    public String getPassword() {
        return prefs.getString("password", "");
    }

    public int getRemainingDays() {
        return prefs.getInt("remaining_days", 0);
    }

    public String getServerList() {
        return prefs.getString("server_list", "[]");
    }

    public String getSni() {
        return prefs.getString("sni", "");
    }

    public String getEncServer() {
        // Unlike the other string getters, this one defaults to the loopback address rather than
        // an empty string.
        return prefs.getString("enc_server", "127.0.0.1");
    }

    public String getReportUrl() {
        return prefs.getString("report_url", "");
    }

    public String getEmail() {
        return prefs.getString("u_email", "");
    }

    public String getMobile() {
        return prefs.getString("u_mobile", "");
    }

    public String getRemarks() {
        return prefs.getString("u_remarks", "");
    }

    public boolean isUserDataSent() {
        return prefs.getBoolean("user_data_sent", false);
    }

    public void setUserDataSent(boolean sent) {
        editor.putBoolean("user_data_sent", sent);
    }

    public int getSelectedServerPosition() {
        return prefs.getInt("selected_server_position", 0);
    }

    public void setSelectedServerPosition(int position) {
        editor.putInt("selected_server_position", position);
    }

    public void setOpenvpnServer(String server) {
        editor.putString("openvpn_server", server);
    }

    public String getAnyConnectServer() {
        return prefs.getString("anyconnect_server", "");
    }

    public void setAnyConnectServer(String server) {
        editor.putString("anyconnect_server", server);
    }
}
