/*
 * Lets the user search customer IDs, pick one and load its details into static config fields. The
 * first WebView shows a search form whose script calls onSearchClick. A background lookup using
 * config.soff fills config.listID, and Tampil_IdCust then loads a list page into the second
 * WebView, which reads the IDs through getValueIDcust. Choosing an ID calls chooseID, which runs
 * the same background method in detail mode, copies the returned fields into config and finishes
 * the activity. Both modes share getListIDcust_OR_DetailIDcust, selected by its ket argument.
 */
package sydavex.mds.menu;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import sydavex.mds.R;
import sydavex.mds.clsumum.config;
import sydavex.mds.clsumum.mvitem;
import sydavex.mds.webservice.GET_SP_MV_DET;

public class IDcustomer_Dialog extends AppCompatActivity {

    /**
     * myWebView holds the search form; myWebView2 stays empty until a successful search makes
     * Tampil_IdCust load the list into it.
     */
    WebView myWebView,myWebView2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idcustomer_dialog);

        myWebView=(WebView)findViewById(R.id.webview);
        myWebView.getSettings().setJavaScriptEnabled(true);
        // Exposes onSearchClick, getValueIDcust and chooseID to page script under the name
        // JSIAndroid.
        myWebView.addJavascriptInterface(new JavaScriptInterface(this),"JSIAndroid");
        myWebView.loadUrl("file:///android_asset/bootstrap3/searchform.html");

        myWebView2=(WebView)findViewById(R.id.webview2);
        myWebView2.getSettings().setJavaScriptEnabled(true);
    }
    /**
     * Runs one server lookup on a new thread behind a modal, non-cancelable progress dialog. With
     * ket "search" the ID list goes to config.listID; with any other ket, Osearch_or_idcust is
     * taken as a customer ID and its detail fields are copied into config.
     */
    public void getListIDcust_OR_DetailIDcust(final String Osearch_or_idcust, final String ket){
        final ProgressDialog progressDialog=new ProgressDialog(IDcustomer_Dialog.this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Tunggu...");
        progressDialog.show();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread t=new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A Looper is prepared for this worker thread. It is quit before Looper.loop
                    // below, so loop returns and the thread ends; toasts go to the UI thread.
                    Looper.prepare();
                    String valamv,sp,othval;
                    mvitem amvitem = new mvitem();

                    // Only the exact string "search" takes this branch; chooseID passes "detail",
                    // which takes the other.
                    if (ket.equals("search")){
                        valamv=config.soff;
                        sp="[IT].[TestFotocust]";
                        othval="SEARCH";
                    }else {
                        valamv=Osearch_or_idcust;
                        sp="[SD].[MasterCust_Read]";
                        othval="sd.mastercustprof_msafe";
                    }
                    // Slots 1 and 2 both carry the same value; in search mode the typed text
                    // reaches get_sp only as its third argument.
                    amvitem.SetData(1, valamv);
                    amvitem.SetData(2, valamv);

                    GET_SP_MV_DET aspget = new GET_SP_MV_DET();
                    String amv=amvitem.Contents();
                    aspget.get_sp(config.serverdb,"",Osearch_or_idcust,amv,sp,"",othval);

                    String aErrmsg = aspget.getIErrMsg();
                    Log.d("ADebugTag", "aErrmsg: " + aErrmsg);

                    // A null error message means success; any other text is toasted and config is
                    // left as it was.
                    if (aErrmsg==null) {
                        if (ket.equals("search")){
                            // The IDs come back as one string with config.VM between entries. For
                            // example, "A" + VM + "B" becomes {"A","B"}.
                            config.listID = aspget.get_at1().split(Character.toString(config.VM));
                            // Tampil_IdCust works on a WebView, so it is posted to the UI thread;
                            // config.listID is already set by the time the list page asks for it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    Tampil_IdCust();
                                }
                            });

                        }else { //detail_customer
                            // Fields 2, 3, 6, 7 and 10 of the result are kept;
                            // MastercustProfile.dtailIDcust later joins them with "~" for its
                            // page.
                            config.namacust = aspget.get_at2();
                            config.alamatcust = aspget.get_at3();
                            config.tipelok = aspget.get_at6();
                            config.freezer = aspget.get_at7();
                            // Only the competitor field is a list with config.VM between entries.
                            // The other detail fields are kept as single strings.
                            config.competitor = aspget.get_at10().split(Character.toString(config.VM));
                            progressDialog.dismiss();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(IDcustomer_Dialog.this,Osearch_or_idcust ,Toast.LENGTH_SHORT).show();
                                    // Finishing returns to the screen below, and MastercustProfile
                                    // reloads its page on resume, so that page then reads these
                                    // config values.
                                    finish();
                                }
                            });
                        }
                    }else {
                        final String adata=aErrmsg;
                        progressDialog.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(IDcustomer_Dialog.this, adata, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    Looper.myLooper().quit();
                    Looper.loop();
                }catch(final Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(IDcustomer_Dialog.this, e.toString(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
        t.start();
    }

    public void Tampil_IdCust(){
        // A second interface object is attached before loading so the list page can call
        // getValueIDcust and chooseID.
        myWebView2.addJavascriptInterface(new JavaScriptInterface(this),"JSIAndroid");
        myWebView2.loadUrl("file:///android_asset/bootstrap3/listidcustomer.html");
    }

    public class JavaScriptInterface {
        Context mContext;
        JavaScriptInterface(Context c){
            mContext=c;
        }

        @JavascriptInterface
        public void onSearchClick(String Osearch){
            getListIDcust_OR_DetailIDcust(Osearch,"search");
        }

        @JavascriptInterface
        public String getValueIDcust(){
            // The IDs reach the page as one "~"-joined string; {"A","B"} becomes "A~B".
            return TextUtils.join("~", config.listID);
        }

        @JavascriptInterface
        public void chooseID(String id){
            // config.idcust is set before the lookup so MastercustProfile.getIDcust returns the
            // chosen ID once its page reloads.
            config.idcust=id;
            getListIDcust_OR_DetailIDcust(config.idcust,"detail");
        }
  }
}
