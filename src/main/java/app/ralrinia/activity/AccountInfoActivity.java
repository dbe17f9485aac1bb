/*
 * Shows the stored account: username, password and remaining days, each read from UserDefaults
 * behind a fixed label. A key absent from preferences shows as an empty string or 0, the defaults
 * those getters return.
 */
package app.ralrinia.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ralrinia.vpn.R;
import app.utils.UserDefaults;

public class AccountInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_info);
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        ((TextView) findViewById(R.id.tv_username)).setText("Username : " + userDefaults.getUserName());
        ((TextView) findViewById(R.id.tv_password)).setText("Password : " + userDefaults.getPassword());
        ((TextView) findViewById(R.id.tv_remaining_days)).setText("Remaining Days : " + userDefaults.getRemainingDays());
    }
}
