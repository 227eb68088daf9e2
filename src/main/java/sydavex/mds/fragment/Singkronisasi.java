/*
 * Shows a local page listing the transactions of the current config.myDSR and config.mycust, and
 * uploads pending ones when the floating button is pressed. The page pulls its list through the
 * JSIAndroid bridge, which calls CursortoJSON. If getTransFlag returns non-empty text, the button
 * asks for confirmation in singkronisasi, which starts a background thread. That thread first
 * sends each pending record through SP_SAVE_MV and marks it with status 1. It then uploads the
 * photo files a record points to over FTP with sendFoto, marks it with status 2, and reloads the
 * page on the UI thread.
 */
package sydavex.mds.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.android.volley.VolleyLog;

import java.io.File;

import org.jibble.simpleftp.SimpleFTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sydavex.mds.R;
import sydavex.mds.clsumum.config;
import sydavex.mds.clsumum.mvitem;
import sydavex.mds.webservice.SP_SAVE_MV;

public class Singkronisasi  extends Fragment {
    private WebView myWebView;
    private FloatingActionButton fabupload;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sinkronisasi, container, false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        myWebView = (WebView) getView().findViewById(R.id.webview);
        myWebView.getSettings().setJavaScriptEnabled(true);

        fabupload = (FloatingActionButton) getView().findViewById(R.id.fab);
        // A null cursor from getAlltrans means nothing to list, so the button is hidden; otherwise
        // the cursor serves only this check and is closed at once.
        Cursor cur = config.transAdapter.getAlltrans(config.myDSR.get_noDSR(), config.mycust.get_idCust());
        if (cur==null){
            fabupload.setVisibility(View.GONE);
        } else {
            cur.close();
        }
        fabupload.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View view) {
                // The visible button checks again: empty flag text shows a warning instead of the
                // confirmation dialog.
                if (!config.transAdapter.getTransFlag(config.mycust.get_idCust()).equals("")) {
                    singkronisasi();
                } else {
                    Alert("Tidak ada data yang perlu disinkronisasi", "PERINGATAN...");
                }
            }
        });

        // Registered before loadUrl so the page's script can reach JSIAndroid.sendDatatoHtml as
        // soon as it runs.
        myWebView.addJavascriptInterface(new WebAppInterface(getActivity()), "JSIAndroid");
        myWebView.loadUrl("file:///android_asset/bootstrap3/sinkronisasi.html");
    }

    public class WebAppInterface {
        Context mContext;

		/** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * Called by the page on a WebView background thread; returns the CursortoJSON result as
         * text.
         */
        @JavascriptInterface
        public String sendDatatoHtml() {
            return CursortoJSON().toString();
        }
    }

    /**
     * Builds an object whose "trans" key holds one object per row, mapping the names of columns 4
     * and 8 to their values; 3 rows give 3 array items, because a row whose column-4 name is null
     * is still added as an empty object. A null cursor yields an empty array.
     */
    public JSONObject CursortoJSON(){
        Cursor acur = config.transAdapter.getAlltrans(config.myDSR.get_noDSR(), config.mycust.get_idCust());
        JSONObject oArraySync = new JSONObject();
        JSONArray jArraySync = new JSONArray();
        if (acur != null) {
            // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop
            // body never runs.
            acur.moveToFirst();
            while (acur.isAfterLast() == false) {
                JSONObject rowObject = new JSONObject();
                if (acur.getColumnName(4) != null) {
                    try {
                        rowObject.put(acur.getColumnName(4), acur.getString(4));
                        rowObject.put(acur.getColumnName(8),  acur.getString(8));
                    } catch (Exception e) {
                        Log.d(VolleyLog.TAG, e.getMessage());
                    }
                }
                jArraySync.put(rowObject);
                acur.moveToNext();
            }
            acur.close();
        }
        try {
            oArraySync.put("trans", jArraySync);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return oArraySync;
    }

    /**
     * Nothing is sent unless the user presses YA; TIDAK, or the non-cancelable dialog left open,
     * changes nothing.
     */
    void singkronisasi(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("PERINGATAN !!!");
        alertDialog.setMessage("Anda tidak dapat melakukan edit data setelah Sinkronisasi.\nIngin Sinkronisasi data?");
        alertDialog.setIcon(R.drawable.ic_sync);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("YA", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The progress dialog is shown on the UI thread before the work starts and blocks
                // input until the worker dismisses it.
                final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Simpan...");
                progressDialog.show();
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                // Network calls run on a separate thread because Android forbids them on the main
                // thread; the confirmation dialog is closed right after start without waiting.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Step 1: send pending transaction data to the server
                        try {
                            // Argument 1 selects the rows for the first step; columns 0, 4 and 6
                            // give the row number, the type and the record text.
                            Cursor acur = config.transAdapter.getpendingtranspercust(config.myDSR.get_noDSR(),config.mycust.get_idCust(), 1);
                            if (acur != null) {
                                if (acur.getCount() > 0) {
                                    while (acur.moveToNext()) {
                                        String atipe = acur.getString(4);
                                        String aMv = acur.getString(6);
                                        String anum = acur.getString(0);
                                        SP_SAVE_MV aSPSave = new SP_SAVE_MV();
                                        // The record text and type are sent with the fixed
                                        // procedure name SD.MSAFE_Save; getIHasil and getIErrMsg
                                        // are read right after save_sp returns, so save_sp has to
                                        // finish the request before returning.
                                        aSPSave.save_sp(config.serverdb, config.myuser.get_sID(), anum, aMv, "1", "SD.MSAFE_Save", atipe);
                                        String aNilai = aSPSave.getIHasil();
                                        String aError = aSPSave.getIErrMsg();
                                        // Only an empty error text marks the row with status 1 and
                                        // stores the returned value; a failed row is left as it
                                        // was. Column 0 must be numeric for Integer.parseInt.
                                        if (aError.equals("")) {
                                            config.transAdapter.UpdateStatus(Integer.parseInt(anum), 1, aNilai);
                                        }
                                    }
                                }
                                acur.close();
                            }
                        } catch (Exception e) {
                            // A failure here dismisses the progress dialog but does not stop step
                            // 2 from running.
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                        // Step 2: upload the photos referenced by the transactions
                        try {
                            // Argument 2 selects the rows for the photo step; column 8 is checked
                            // below.
                            Cursor acur = config.transAdapter.getpendingtranspercust(config.myDSR.get_noDSR(), config.mycust.get_idCust(), 2);
                            String ahasil = "";
                            if (acur != null) {
                                if (acur.getCount() > 0) {
                                    while (acur.moveToNext()) {
                                        // a row still at flag 0 was not taken by the service in
                                        // step 1, so its photos wait for the next sync
                                        if (acur.getInt(8) == 0) continue;
                                        // each row is marked by its own photos alone
                                        ahasil = "";
                                        String atipe = acur.getString(4);
                                        String aMv = acur.getString(6);
                                        String anum = acur.getString(0);
                                        mvitem amvitem = new mvitem();
                                        amvitem.SetData(aMv);
                                        // Each type keeps its photo paths in different fields: one
                                        // path in field 7, or per-position paths counted by field
                                        // 7 or field 17.
                                        switch (atipe) {
                                            case "tidak dikunjungi":
                                                String aPath = amvitem.GetData(7).replace("file://","");
                                                ahasil = sendFoto(aPath);
                                                break;
                                            case "tampak depan":
                                                aPath = amvitem.GetData(7).replace("file://","");
                                                ahasil = sendFoto(aPath);
                                                break;
                                            case "display produk":
                                                // With n = 2 this reads field 9 at positions 1 and
                                                // 2, sending each non-empty path.
                                                int n = amvitem.DCount(7);
                                                if (n > 0) {
                                                    for (int i = 0; i < n; i++) {
                                                        aPath = amvitem.GetData(9,(i+1));
                                                        aPath = aPath.replace("file://","");
                                                        // a freezer without a photo has nothing to send
                                                        if (!aPath.equals("")) ahasil += sendFoto(aPath);
                                                    }
                                                }
                                                break;
                                            // Three photo fields per position: with n = 2 up to
                                            // six files are sent, and any one failure leaves error
                                            // text in ahasil.
                                            case "cleaning":
                                                n = amvitem.DCount(7);
                                                if (n > 0) {
                                                    for (int i = 0; i < n; i++) {
                                                        aPath = amvitem.GetData(9,(i+1));
                                                        aPath = aPath.replace("file://","");
                                                        if (!aPath.equals("")) ahasil += sendFoto(aPath);
                                                        aPath = amvitem.GetData(10,(i+1));
                                                        aPath = aPath.replace("file://","");
                                                        if (!aPath.equals("")) ahasil += sendFoto(aPath);
                                                        aPath = amvitem.GetData(11,(i+1));
                                                        aPath = aPath.replace("file://","");
                                                        if (!aPath.equals("")) ahasil += sendFoto(aPath);
                                                    }
                                                }
                                                break;
                                            case "info lain":
                                                // The count here comes from field 17 itself, unlike
                                                // the cases above that count field 7.
                                                n = amvitem.DCount(17);
                                                if (n > 0) {
                                                    for (int i = 0; i < n; i++) {
                                                        aPath = amvitem.GetData(17,(i+1));
                                                        if (!aPath.equals("")) {
                                                            aPath = aPath.replace("file://","");
                                                            ahasil += sendFoto(aPath);
                                                        }
                                                    }
                                                }
                                                break;
                                            // A type without photos sends nothing, so ahasil stays
                                            // empty and the row is still marked with status 2.
                                            default:
                                                break;
                                        }
                                        // Status 2 is set only when every send for the row
                                        // returned empty text; a row with any failed upload keeps
                                        // its status.
                                        if (ahasil.equals("")) {
                                            config.transAdapter.UpdateStatus(Integer.parseInt(anum), 2);
                                        }
                                    }
                                }
                                acur.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                        // Reached after both steps whether or not they threw an Exception, so the
                        // dialog closes in either case.
                        progressDialog.dismiss();
                        // the screen may have been left while this ran: then there is no page to reload
                        Activity aactivity = getActivity();
                        if (aactivity != null) aactivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                myWebView.loadUrl("file:///android_asset/bootstrap3/sinkronisasi.html");
                            }
                        });
                    }
                }).start();
                dialog.dismiss();
            }
        });
        alertDialog.setNegativeButton("TIDAK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    // Returns an empty string on success, otherwise the error text.
    public String sendFoto(String iFile){
        // Errors are caught rather than thrown, so callers can collect error text by concatenating
        // the results.
        String aErr="";
        SimpleFTP ftp = new SimpleFTP();
        try {
            // Connect to an FTP server on port 21.
            ftp.connect(config.UrlFtp, 21, config.UserFtp, config.PasswdFtp);
            // Set binary mode.
            ftp.bin();
            // Change to a new working directory on the FTP server.
            ftp.cwd("mds");
            // Upload the file.
            try {
                ftp.stor(new File(iFile));
            } catch (Exception e) {
                // Prefix 0 marks a failed transfer on a connection that was set up, so the
                // disconnect below still runs.
                aErr="Error saat ftp 0 " + e.toString();
            }
            // Quit from the FTP server.
            ftp.disconnect();
        } catch (Exception ot) {
            // Prefix 1 marks a failure in connect, bin, cwd or the final disconnect.
            aErr="Error saat ftp 1 " + ot.toString();
            // bin or cwd may have failed on an open connection
            try {
                ftp.disconnect();
            } catch (Exception e) {
            }
        }
        return aErr;
    }

    /**
     * Same non-cancelable OK-only dialog as in POSMaterial but with the sync icon; only called
     * from the button's click listener, which runs on the UI thread.
     */
    private void Alert(String msg, String ket){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(ket);
        alertDialog.setMessage(msg);
        alertDialog.setIcon(R.drawable.ic_sync);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }
}
