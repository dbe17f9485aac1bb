/*
 * A one-shot screen with no layout of its own. It runs through onActivityResult once and finishes
 * there, whether consent was given or refused.
 */
package app.ralrinia.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import app.ralrinia.service.OpenVpnService;

/** Asks for the VPN permission, then starts OpenVpnService with the profile named by "<package>.UUID". */
public class GrantPermissionsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // VpnService.prepare returns null when consent is already held. The result path is then
        // called directly with RESULT_OK, so both cases reach the same code.
        Intent prepare = VpnService.prepare(this);
        if (prepare != null)
            startActivityForResult(prepare, 0);
        else
            onActivityResult(0, RESULT_OK, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A refused dialog starts no service, but the activity still finishes below.
        if (resultCode == RESULT_OK) {
            String key = getPackageName() + ".UUID";
            Intent intent = new Intent(this, OpenVpnService.class);
            intent.putExtra(key, getIntent().getStringExtra(key));
            startService(intent);
        }
        finish();
    }
}
