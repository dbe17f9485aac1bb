/*
 * UI tests on DemoActivity and the screens its menu opens: the header and server list drawn from
 * the account, the asset pages, account info, and the copy and mail actions. Each test builds a
 * Host, and the @After method closes it to reset shared statics.
 */
package app.ralrinia;

import static app.ralrinia.Host.account;
import static app.ralrinia.Host.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import app.ralrinia.activity.AccountInfoActivity;
import app.ralrinia.activity.HtmlActivity;
import app.ralrinia.vpn.R;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

    private Host host;

    @After
    public void close() throws Exception {
        host.close();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAccountAndOnlyTheServersItLists() throws Exception {
        // Read as type, network and connection type, the kept rows are 2,0,2 then 1,2,1 then
        // 1,1,2, while 2,1,1 and 2,0,0 are dropped. So no single field decides, and kept rows keep
        // the account's order.
        host = new Host(account(server("ssl on 0", "h:1", 2, 0, 2), server("plain on 1", "h:1", 2, 1, 1),
                server("plain on 2", "h:1", 1, 2, 1), server("ssl on 1", "h:1", 1, 1, 2), server("plain on 0", "h:1", 2, 0, 0)));
        assertEquals("Ralrinia VPN", host.demo.getSupportActionBar().getTitle());
        assertEquals("Expiry 30 Days", text(host.demo, R.id.tv_remaining_days));
        assertEquals("Disconnected", host.status());
        assertEquals(Arrays.asList("ssl on 0", "plain on 2", "ssl on 1"), host.rows());
        // A page found in the files dir shows that assets were copied out on launch.
        assertTrue(new File(host.app.getFilesDir(), "terms.html").exists());
    }

    @Test
    public void aServerWithAMissingKeyEmptiesTheList() throws Exception {
        // Removing ssl_ip from one server drops every row, not just that one.
        JSONObject broken = server("broken", "h:1", 2, 2, 1);
        broken.remove("ssl_ip");
        host = new Host(account(server("fine", "h:1", 2, 2, 1), broken));
        assertEquals(Collections.emptyList(), host.rows());
    }

    @Test
    public void eachPageItemShowsItsOwnPage() throws Exception {
        host = new Host(account());
        int[] items = {R.id.menu_policy, R.id.menu_disclaimer, R.id.menu_terms};
        String[] pages = {"privacy.html", "disclaimer.html", "terms.html"};
        // Items and pages pair up by index. Each HtmlActivity is run before the next click, so
        // runStarted meets them in order.
        for (int i = 0; i < items.length; i++) {
            shadowOf(host.demo).clickMenuItem(items[i]);
            HtmlActivity html = host.runStarted(HtmlActivity.class);
            // HtmlActivity sets a bare WebView as its content, so it is the first child of the
            // content frame.
            WebView view = (WebView) ((ViewGroup) html.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals("file:///android_asset/" + pages[i], shadowOf(view).getLastLoadedUrl());
            // Robolectric's WebView only records the URL, so opening the asset is what proves the
            // page ships.
            html.getAssets().open(pages[i]).close();
        }
    }

    @Test
    public void accountInfoShowsTheStoredAccount() throws Exception {
        host = new Host(account());
        shadowOf(host.demo).clickMenuItem(R.id.menu_account);
        AccountInfoActivity info = host.runStarted(AccountInfoActivity.class);
        assertEquals("Username : demo", text(info, R.id.tv_username));
        assertEquals("Password : demo-pass", text(info, R.id.tv_password));
        assertEquals("Remaining Days : 30", text(info, R.id.tv_remaining_days));
    }

    @Test
    public void copyAndMailCarryTheCredentials() throws Exception {
        host = new Host(account());
        shadowOf(host.demo).clickMenuItem(R.id.menu_copy);
        ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip holds username and password only, while the mail text below adds remaining
        // days.
        assertEquals("Username : demo\nPassword : demo-pass", clipboard.getPrimaryClip().getItemAt(0).getText());
        assertEquals("Credential Copied !!!", ShadowToast.getTextOfLatestToast());

        shadowOf(host.demo).clickMenuItem(R.id.menu_mail);
        // The mail action starts a chooser wrapping the send intent, which is read back from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(host.app).getNextStartedActivity();
        assertEquals("Send mail", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("com.google.android.gm", mail.getPackage());
        assertEquals("Login Credential", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Username : demo\nPassword : demo-pass\nRemaining Days : 30", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
