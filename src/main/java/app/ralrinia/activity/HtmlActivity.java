/*
 * A bare WebView fills the screen and loads one page from the app's assets.
 */
package app.ralrinia.activity;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/** Shows one of the pages shipped under assets/, picked by "value": 1001, 1002 or 1003. */
public class HtmlActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        String page;
        // A missing extra defaults to 1001, and any value other than 1002 or 1003 also falls to
        // the privacy page. For example, 1001 and 7 both load privacy.html.
        switch (getIntent().getIntExtra("value", 1001)) {
            case 1002:
                page = "disclaimer.html";
                break;
            case 1003:
                page = "terms.html";
                break;
            default:
                page = "privacy.html";
                break;
        }
        webView.loadUrl("file:///android_asset/" + page);
    }
}
