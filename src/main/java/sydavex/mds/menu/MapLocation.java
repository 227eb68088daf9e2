/*
 * Shows map-location.html in a WebView, and the page reads its coordinates through the JSIAndroid
 * bridge. The getters read config.latt and config.longi each time the page calls them, so the page
 * sees the values present at that moment. Those values therefore have to be set before the page
 * asks for them.
 */
package sydavex.mds.menu;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import sydavex.mds.R;
import sydavex.mds.clsumum.config;

/**
 * Shows the location in config.latt/config.longi on a map page.
 */
public class MapLocation extends AppCompatActivity {

    WebView myWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);

        myWebView = (WebView) findViewById(R.id.webview);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.addJavascriptInterface(new WebAppInterface(this), "JSIAndroid");
        myWebView.loadUrl("file:///android_asset/bootstrap3/map-location.html");
    }

    public class WebAppInterface {
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public double getValueLatt() {
            return config.latt;
        }

        @JavascriptInterface
        public double getValueLongi() {
            return config.longi;
        }
    }
}
