/*
 * Opens the app's local database adapters into the shared config statics, shows login.html and
 * logs in with the stored user or the one the page passes through its JSIAndroid bridge. login()
 * runs the two server calls on a worker thread, keeping the shared config.myuser as their input
 * and output. Only when both succeed are the user and password stored and the main menu opened;
 * otherwise the server's message is shown. The adapters and config.myuser have to exist before
 * login() can run, which is why onCreate sets them up before loading the page or reading the
 * stored user.
 */
package sydavex.mds;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import sydavex.mds.clsumum.AsetAdapter;
import sydavex.mds.clsumum.ConfigAdapter;
import sydavex.mds.clsumum.CustFlagAdapter;
import sydavex.mds.clsumum.CustomerAdapter;
import sydavex.mds.clsumum.DSRAdapter;
import sydavex.mds.clsumum.TransAdapter;
import sydavex.mds.clsumum.config;
import sydavex.mds.clsumum.cuser;
import sydavex.mds.menu.MenuActivity;

/**
 * The start: opens the local database and logs in (login.html) with the user kept from before or
 * the one typed, then fetches the user's DSR route into the database and opens the main menu.
 */
public class Login extends AppCompatActivity {

    WebView myWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);

        // A fresh user object on each start; login() writes the credentials into it and the server
        // calls read them back from it.
        config.myuser = new cuser();
        Context actx = getApplicationContext();
        config.configAdapter = new ConfigAdapter(actx).open();
        config.dsrAdapter = new DSRAdapter(actx).open();
        config.custAdapter = new CustomerAdapter(actx).open();
        config.custflagAdapter = new CustFlagAdapter(actx).open();
        config.transAdapter = new TransAdapter(actx).open();
        config.asetAdapter = new AsetAdapter(actx).open();

        myWebView = (WebView) findViewById(R.id.webview);
        myWebView.getSettings().setJavaScriptEnabled(true);
        // The page reaches callLogin under the name JSIAndroid, so the name must match what
        // login.html's script calls.
        myWebView.addJavascriptInterface(new WebAppInterface(this), "JSIAndroid");
        myWebView.loadUrl("file:///android_asset/bootstrap3/login.html");

        // A user is stored only by an earlier successful login; null or "" means none is kept and
        // the page waits for input.
        String auser = config.configAdapter.Get1value(ConfigAdapter._tipe_user);
        if (auser != null && !auser.equals("")) {
            // Logs in right away without waiting for the page, so a kept user goes straight to the
            // menu.
            login(auser, config.configAdapter.Get1value(ConfigAdapter._tipe_passwd));
        }
    }

    /**
     * Shows a progress dialog, then runs the server calls off the UI thread and posts the outcome
     * back through runOnUiThread, because dialogs and activity starts belong on the UI thread.
     */
    public void login(final String iIdUser, final String iPasswd) {
        final ProgressDialog progressDialog = new ProgressDialog(Login.this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Login...");
        progressDialog.show();
        // Not cancellable, so the dialog stays up until one of the posted runnables dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        new Thread(new Runnable() {
            public void run() {
                config.myuser.set_IdUser(iIdUser);
                config.myuser.set_Passwd(iPasswd);
                // The && short-circuits: the route is fetched only after the first call returns
                // true, and a false from either leads to the error branch.
                if (config.myuser.GetServerDbDanVersi() && config.myuser.getRouteDSR()) {
                    // Stored only after both calls succeed, so a failed attempt leaves whatever
                    // was stored before.
                    config.configAdapter.Set1value(ConfigAdapter._tipe_user, iIdUser);
                    config.configAdapter.Set1value(ConfigAdapter._tipe_passwd, iPasswd);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            startActivity(new Intent(Login.this, MenuActivity.class));
                            // finish() removes Login from the back stack, so Back from the menu
                            // does not return to the login page.
                            finish();
                        }
                    });
                } else {
                    // Read on the worker thread into a final local so the posted runnable can use
                    // it.
                    final String aErrMsg = config.myuser.get_ErrMsg();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Alert(aErrMsg, "ERROR !!!");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * callLogin is the only method the page can call; it hands the typed values straight to
     * login().
     */
    public class WebAppInterface {
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void callLogin(String iIdUser, String iPasswd) {
            login(iIdUser, iPasswd);
        }
    }

    /**
     * A modal dialog titled with ket; it cannot be cancelled, so only OK closes it.
     */
    private void Alert(String msg, String ket) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Login.this);
        alertDialog.setTitle(ket);
        alertDialog.setMessage(msg);
        alertDialog.setIcon(R.drawable.ic_launcher);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }
}
