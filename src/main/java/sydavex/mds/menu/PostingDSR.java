/*
 * Shows a bundled HTML page in a WebView and lets that page post the current DSR, held in
 * config.myDSR, to the server. The page reads the DSR number and year through sendDatatoHtml and
 * starts the posting through getDataforSaving, which calls save. save runs the server call on a
 * background thread while a non-cancelable progress dialog blocks the screen. Results return to
 * the UI thread as alert dialogs. On success the buffer in config.configAdapter is cleared, and
 * closing the alert restarts the app at Login in a fresh task.
 */
package sydavex.mds.menu;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import sydavex.mds.Login;
import sydavex.mds.R;
import sydavex.mds.clsumum.config;
import sydavex.mds.clsumum.mvitem;
import sydavex.mds.webservice.SP_SAVE_MV;

public class PostingDSR extends AppCompatActivity {

    WebView myWebView ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);

        config.custflagAdapter.createCustomer();
        myWebView = (WebView) findViewById(R.id.webview);
        // JavaScript must be enabled, or the page can neither run its scripts nor reach the
        // JSIAndroid bridge.
        myWebView.getSettings().setJavaScriptEnabled(true);

        // The page's scripts call the bridge by the name "JSIAndroid", so a rename here has to be
        // matched in posting-dsr.html.
        myWebView.addJavascriptInterface(new WebAppInterface(this), "JSIAndroid");

        myWebView.loadUrl("file:///android_asset/bootstrap3/posting-dsr.html");
    }

    /**
     * Returns at once; the outcome appears later in an alert, and the page itself gets no result.
     */
    public void save() {
        final ProgressDialog progressDialog ;
        progressDialog = new ProgressDialog(PostingDSR.this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Simpan...");
        progressDialog.show();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // The server call runs on its own thread, so the progress dialog stays on screen while it
        // waits for the reply.
        Thread aThrdPosting = new Thread(new Runnable() {
            public void run() {
                try {
                    mvitem amvitem = new mvitem();

                    // Slot 1 holds the DSR number and slot 2 its year, the same pair the page gets
                    // from sendDatatoHtml.
                    amvitem.SetData(1,config.myDSR.get_noDSR());
                    amvitem.SetData(2,config.myDSR.get_TahunDsR());

                    SP_SAVE_MV aSPSave = new SP_SAVE_MV();
                    // Sends the packed item contents in "POSTING" mode, then reads the outcome
                    // back from the same object's display and error messages.
                    aSPSave.save_sp(config.serverdb,"1","",amvitem.Contents(),"1","SD.MSAFE_Save","POSTING");
                    final String aDispMsg = aSPSave.get_DispMsg();
                    final String aErrMsg = aSPSave.getIErrMsg();
                    progressDialog.dismiss();
                    // An empty error message counts as success; any other text is shown to the
                    // user as the error.
                    if(aErrMsg.equals("")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                // Login opens when the message is closed, as the only screen left
                                Alert(aDispMsg,"Data Tersimpan..").setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        Intent i = new Intent(PostingDSR.this, Login.class);
                                        // Clearing the task removes this screen and any others
                                        // below it, so Back cannot return to the DSR that was just
                                        // posted.
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(i);
                                    }
                                });
                            }
                        });
                        // hapus buffer
                        config.configAdapter.deleteAll();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Alert(aErrMsg,"ERROR !!!");
                            }
                        });
                    }
                } catch (final Exception e){
                    // On any exception the progress dialog is closed and the exception's text is
                    // shown as the error.
                    progressDialog.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Alert(e.toString(),"ERROR !!!");
                        }
                    });
                }
            }});
        aThrdPosting.start();
    }
    /* An instance of this class will be registered as a JavaScript interface */
    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /** Pass the DSR number and year to the web page */
        @JavascriptInterface
        public String sendDatatoHtml() {
            // Joins the number and year with "~", so number N and year T give "N~T" for the page
            // to split.
            return config.myDSR.get_noDSR() + "~" + config.myDSR.get_TahunDsR();
        }

        /** call save function from HTML page */
        @JavascriptInterface
        public void getDataforSaving() {
            save();
        }

        @JavascriptInterface
        public void vibrate() {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrate for 100 milliseconds
            v.vibrate(100);
        }

    }

    /**
     * Shows a non-cancelable dialog with msg as its body, ket as its title and a single OK button.
     * It returns the shown dialog so that callers can attach a dismiss listener, as the success
     * path in save does.
     */
    private AlertDialog Alert(String msg, String ket) {
        AlertDialog.Builder alertDialog;

        alertDialog = new AlertDialog.Builder(PostingDSR.this);
        alertDialog.setTitle(ket);
        alertDialog.setMessage(msg);
        alertDialog.setIcon(R.drawable.ic_launcher);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return alertDialog.show();
    }
}
