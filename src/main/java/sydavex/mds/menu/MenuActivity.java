/*
 * Main menu shown in a WebView. Page buttons call goToNewActivity with a number to open the
 * customer list, the profile editor or PostingDSR, and callLogout clears config.configAdapter and
 * returns to Login. On creation it requests coarse location and external storage write permission
 * when either is missing, and the result callback changes nothing for either. sendDatatoHtml
 * passes user and config.myDSR values to the page.
 */
package sydavex.mds.menu;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import sydavex.mds.Login;
import sydavex.mds.R;
import sydavex.mds.clsumum.config;

public class MenuActivity extends AppCompatActivity {

    WebView myWebView;
    Intent intent;
    /**
     * Request codes match each permission request to its case in onRequestPermissionsResult.
     */
    private final int MY_PERMISSIONS_REQUEST_gps=1;
    private final int MY_PERMISSIONS_REQUEST_Storage =2;
    /**
     * myactivity is this activity, kept for the permission helper calls.
     */
    AppCompatActivity myactivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);
        myactivity=this;
        myWebView=(WebView)findViewById(R.id.webview);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.addJavascriptInterface(new WebAppInterface(this),"JSIAndroid");
        myWebView.loadUrl("file:///android_asset/bootstrap3/menu.html");

        // A permission is requested only when it is missing and no rationale is due; if
        // shouldShowRequestPermissionRationale returns true, this code makes no request. The two
        // requests are made one after the other without waiting for the first result.
        if (ContextCompat.checkSelfPermission(myactivity, Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
            if (!ActivityCompat.shouldShowRequestPermissionRationale(myactivity,
                    Manifest.permission.ACCESS_COARSE_LOCATION)){
                ActivityCompat.requestPermissions(myactivity,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        MY_PERMISSIONS_REQUEST_gps);
            }
        }
        if (ContextCompat.checkSelfPermission(myactivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
            if (!ActivityCompat.shouldShowRequestPermissionRationale(myactivity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                ActivityCompat.requestPermissions(myactivity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_Storage);
            }
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Both cases only return; a grant or a denial leaves the menu as it is.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_gps: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_Storage: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                }
                return;
            }}
    }

    public class WebAppInterface{
        Context mContext;
        WebAppInterface(Context c){
            mContext=c;
        }
        @JavascriptInterface
        public void goToNewActivity(int act){
            // 1 opens ListCustomer, 2 MastercustProfile and 4 PostingDSR; 3 only shows a toast,
            // and any other number falls back to ListCustomer. The intent field is reused for each
            // launch.
            switch (act){
                case 1:
                    intent = new Intent(MenuActivity.this, ListCustomer.class);
                    startActivity(intent);
                    break;
               case 2:
                    intent = new Intent(MenuActivity.this, MastercustProfile.class);
                    startActivity(intent);
                    break;
                case 3:
                    Toast.makeText(MenuActivity.this,"Menu ini belum tersedia, Mohon maaf",Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    intent = new Intent(MenuActivity.this, PostingDSR.class);
                    startActivity(intent);
                    break;
                default:
                    intent = new Intent(MenuActivity.this, ListCustomer.class);
                    startActivity(intent);
                    break;
            }

        }
        @JavascriptInterface
        public void callLogout(){
            // finish removes the menu, so pressing back from Login does not return here.
            config.configAdapter.deleteAll();
            startActivity(new Intent(MenuActivity.this,Login.class));
            finish();
        }
        @JavascriptInterface
        public String sendDatatoHtml(){
            // Joins three values with ","; ID "U1", name "N" and number "7" give "U1,N,7".
            return config.myuser.get_IdUser() + "," + config.myDSR.get_NamaPersonal() + "," + config.myDSR.get_noDSR();
        }
    }
}
