/*
 * Shows locally stored customers in a WebView page and opens MenuListCustomer for the one tapped.
 * onCreate calls config.custflagAdapter.createCustomer before the page loads. The page pulls rows
 * through sendJSONtoHtml, which turns the fetchAllFlag cursor into a {"cust":[...]} JSON string. A
 * tap calls MenuListCust, which stores the ID and name in the shared config.mycust before starting
 * the next screen.
 */
package sydavex.mds.menu;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.android.volley.VolleyLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sydavex.mds.R;
import sydavex.mds.clsumum.ccust;
import sydavex.mds.clsumum.config;
import sydavex.mds.fragment.MenuListCustomer;

public class ListCustomer extends AppCompatActivity {
    WebView myWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview_layout);
        config.custflagAdapter.createCustomer();

        myWebView=(WebView)findViewById(R.id.webview);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.addJavascriptInterface(new WebAppInterface(this),"JSIAndroid");
        myWebView.loadUrl("file:///android_asset/bootstrap3/list-customer.html");
    }

    /**
     * Builds one JSON object per cursor row from its first four columns, keyed by column name; a
     * null cursor gives {"cust":[]}.
     */
    public JSONObject CursortoJSON(){
        Cursor acur=config.custflagAdapter.fetchAllFlag();
        JSONObject oArrayCust = new JSONObject();
        JSONArray jArrayCust = new JSONArray();

        if (acur !=null){
            acur.moveToFirst();
            while (acur.isAfterLast()==false) {
                JSONObject rowObject = new JSONObject();
                // A row whose column 0 has no name is added as an empty object; if a put throws,
                // the keys set before it stay and the row is still added.
                if (acur.getColumnName(0) != null) {
                    try{
                        rowObject.put(acur.getColumnName(0), acur.getString(0));
                        rowObject.put(acur.getColumnName(1), acur.getString(1).replace("\"", "`").replace("'","`")); // Replace ["] dan ['] ke [`]
                        rowObject.put(acur.getColumnName(2), acur.getString(2));
                        rowObject.put(acur.getColumnName(3), acur.getString(3));
                    }catch (Exception e){
                        Log.d(VolleyLog.TAG,e.getMessage());
                    }
                }
                jArrayCust.put(rowObject);
                acur.moveToNext();
            }
            acur.close();
        }
        try {
            oArrayCust.put("cust",jArrayCust);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return oArrayCust;
    }

    public class WebAppInterface{
        Context mContext;
        WebAppInterface(Context c){
            mContext=c;
        }
        @JavascriptInterface
        public String sendJSONtoHtml(){
            return CursortoJSON().toString();
        }
        @JavascriptInterface
        public void MenuListCust(String iidcust, String inama){
            // config.mycust is created once and reused, so each tap overwrites the ID and name on
            // the same object.
            if (config.mycust==null){
                config.mycust=new ccust();
            }
            config.mycust.set_idCust(iidcust);
            config.mycust.set_namaCust(inama);
            Intent intent = new Intent(ListCustomer.this, MenuListCustomer.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume makes the page call sendJSONtoHtml again, so it shows the rows
        // as they are when the user comes back.
        myWebView.loadUrl("file:///android_asset/bootstrap3/list-customer.html");
    }
}
