/*
 * Runs a photo step inside an HTML page shown in a WebView, and stores the photo path with a note
 * as one transaction for the current DSR, customer and config.Tcoltrans. onActivityCreated
 * restores any stored path and note into infonocalfoto and sets tipe. The camera button starts the
 * capture from CameraTaken, and a successful result fills bitmap, sets tipe to 2 and shows the
 * save button. The page reads bitmap, infonocalfoto, tipe and Tcoltrans through the JSIAndroid
 * bridge, so each change to them is followed by a page reload. Saving gets a "path~note" string
 * from the page and passes it to save, which writes the record and resets the state.
 */
package sydavex.mds.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import sydavex.mds.R;
import sydavex.mds.clsumum.config;
import sydavex.mds.clsumum.mvitem;

public class CameraFragment extends CameraTaken {
    private FloatingActionButton fabcamera;
    private FloatingActionButton fabsave;
    private WebView myWebView;
    private String bitmap;
    private String imgpath;
    /**
     * Set true when a capture succeeds; onActivityCreated clears bitmap only while this is still
     * false.
     */
    private boolean flgbtnsv = false;
    /**
     * State code the page reads through sendTipe: 0 when no stored record was found, 1 when one
     * was found or a save has just finished, 2 when a new photo waits to be saved.
     */
    int tipe;
    private String KeteranganFoto = "";
    private nocalfoto infonocalfoto;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.camerafragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A non-null cursor means a record is already stored for this DSR, customer and Tcoltrans;
        // column 6 holds the mvitem string whose fields 7 and 8 are the path and note, the same
        // positions save writes.
        Cursor acur = config.transAdapter.gettransnocall(config.myDSR.get_noDSR(),
                                                         config.mycust.get_idCust(),
                                                         config.Tcoltrans);
        // Created before the branch so postFototoHtml2 always has an object; with no record _Path
        // stays "" and DataUntukHtml returns null.
        infonocalfoto = new nocalfoto();
        if (acur!=null){
            String adatamv = acur.getString(6);
            mvitem amv = new mvitem();
            amv.SetData(adatamv);
            infonocalfoto.set_Path(amv.GetData(7));
            infonocalfoto.set_KetNocall(amv.GetData(8));
            acur.close();
            tipe = 1; //menunggu set path foto
        } else
        {
            tipe = 0; //menunggu photo diambil
        }
        if (bitmap !=null) {
            if (flgbtnsv==false) {
                bitmap = null;
            }
        }

        myWebView = (WebView) getView().findViewById(R.id.webview);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.loadUrl("file:///android_asset/bootstrap3/gambar-informasi.html");

        fabcamera = (FloatingActionButton) getView().findViewById(R.id.fabtakecamera);
        // A transaction flag of "1" or "2" for this customer and Tcoltrans hides the camera
        // button, so no new photo can be taken.
        String cek = config.transAdapter.getTransFlag(config.mycust.get_idCust(), config.Tcoltrans);
        if (cek.equals("1") || cek.equals("2")) {
            fabcamera.setVisibility(View.GONE);
        } else {
            fabcamera.setVisibility(View.VISIBLE);
        }
        fabcamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispatchTakePictureIntent();
            }
        });

        // Looked up in the activity's view, not the fragment's, so the button belongs to the
        // activity layout; it stays hidden until onActivityResult shows it.
        fabsave = (FloatingActionButton) getActivity().findViewById(R.id.fabsavecamera);
        fabsave.setVisibility(View.GONE);
        myWebView.addJavascriptInterface(new WebAppInterface(getActivity()), "JSIAndroid");

        fabsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From API 19 evaluateJavascript hands sendDataJSF's return value to save; the
                // WebView passes it JSON-encoded, so a string arrives wrapped in double quotes,
                // which the nocalfoto setters strip.
                String api = "up19";
                if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT) {
                    myWebView.evaluateJavascript("(function() { return sendDataJSF('"+api+"'); })();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            save(s);
                        }
                    });
                } else {
                    // loadUrl with a javascript: URL returns nothing to Java, so on older versions
                    // the only route into save is the bridge's getDataforSaving.
                    api = "down19";
                    myWebView.loadUrl("javascript:sendDataJSF('"+api+"')");
                }
            }
        });
    }

    /**
     * Expects "path~note" from the page. Fields 1 to 8 of the new mvitem are date, customer id,
     * DSR number, time, latitude, longitude, path and note; createTrans also receives the path as
     * its own last argument.
     */
    public void save(String s)
    {
        infonocalfoto = new nocalfoto();
        infonocalfoto.setdata(s);
        mvitem amv = new mvitem();

        amv.SetData(1, config.Tglsekarang());
        amv.SetData(2, config.mycust.get_idCust());
        amv.SetData(3, config.myDSR.get_noDSR());
        amv.SetData(4, config.JamSekarang());
        amv.SetData(5, String.valueOf(config.latt));
        amv.SetData(6, String.valueOf(config.longi));
        amv.SetData(7, infonocalfoto._Path);
        amv.SetData(8, infonocalfoto._KetNocall);

        config.transAdapter.createTrans(config.Tglsekarang(), config.myDSR.get_noDSR(), config.mycust.get_idCust(),
                config.Tcoltrans, amv.Contents(), "", infonocalfoto._Path);
        // Only these two Tcoltrans values touch the customer flag and the drawer: "tidak
        // dikunjungi" sets flag "0" and disables five items, "tampak depan" sets "1" and disables
        // one. The cast needs the host activity to be MenuListCustomer.
        if (config.Tcoltrans.equals("tidak dikunjungi")) {
            config.custflagAdapter.UpdateCustFlag(config.mycust.get_idCust(), "0");
            MenuListCustomer activity = (MenuListCustomer) getActivity();
            Menu nav_Menu = activity.nvDrawer.getMenu();
            nav_Menu.findItem(R.id.nav_TampakDepan_fragment).setEnabled(false);
            nav_Menu.findItem(R.id.nav_Cleaning_fragment).setEnabled(false);
            nav_Menu.findItem(R.id.nav_DisplayProduk_fragment).setEnabled(false);
            nav_Menu.findItem(R.id.nav_POSMaterial_fragment).setEnabled(false);
            nav_Menu.findItem(R.id.nav_InfoLain_fragment).setEnabled(false);
        }
        if (config.Tcoltrans.equals("tampak depan")) {
            config.custflagAdapter.UpdateCustFlag(config.mycust.get_idCust(), "1");
            MenuListCustomer activity = (MenuListCustomer) getActivity();
            Menu nav_Menu = activity.nvDrawer.getMenu();
            nav_Menu.findItem(R.id.nav_TidakDikunjungi_fragment).setEnabled(false);
        }
        // Returns to the stored state and reloads so the page reads tipe 1 and the new path.
        bitmap = null;
        tipe =1;
        fabsave.setVisibility(View.GONE);
        myWebView.loadUrl("file:///android_asset/bootstrap3/gambar-informasi.html");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any other result, including cancel, only shows the toast.
        if(requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK){
            // An exception in these steps shows a toast with its message; steps done before it are
            // not undone.
            try{
                addPhotoToGallery();
                bitmap = "file://" + config.myPhotoPath.get_path();
                tipe=2; //confirm simpan
                myWebView.loadUrl("file:///android_asset/bootstrap3/gambar-informasi.html");
                fabsave.setVisibility(View.VISIBLE);
                flgbtnsv = true;
            } catch (Exception ex) {
                Toast.makeText(getActivity(), "Image Capture Failed " + ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(getActivity(), "Image Capture Failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Path and note pair; both setters remove every double quote, so "\"a.jpg\"" is stored as
     * a.jpg.
     */
    private class nocalfoto{
        String _Path="";
        String _KetNocall="";

        public String get_Path() {
            return _Path;
        }

        public void set_Path(String _Path) {
            this._Path = _Path.replace("\"","");
        }

        public String get_KetNocall() {
            return _KetNocall;
        }

        public void set_KetNocall(String _KetNocall) {
            this._KetNocall = _KetNocall.replace("\"","");
        }

        void setdata(String idata) {
            // Example: "\"img.jpg~closed\"" splits into "\"img.jpg" and "closed\"", and the
            // setters leave img.jpg and closed. "img.jpg~" keeps its empty note. Input without "~"
            // throws ArrayIndexOutOfBoundsException.
            String[] adata = idata.split("~", -1);
            set_Path(adata[0]);
            set_KetNocall(adata[1]);
        }

        /**
         * Inverse of setdata: "img.jpg" and "closed" give "img.jpg~closed", and an empty path
         * gives null.
         */
        String DataUntukHtml() {
            if (_Path.equals("")) return null;
            return _Path + "~" + _KetNocall;
        }
    }

    public class WebAppInterface {
        Context mContext;
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public String postFototoHtml() {
            return bitmap;
        }

        @JavascriptInterface
        public String postFototoHtml2() {
            return infonocalfoto.DataUntukHtml();
        }

        @JavascriptInterface
        public String sendTipeClass() {
            return config.Tcoltrans;
        }

        @JavascriptInterface
        public int sendTipe() {
            return tipe;
        }

        @JavascriptInterface
        public void getDataforSaving(final String gData){
            // The bridge calls this off the UI thread, and save changes the views.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    save(gData);
                }
            });
        }
    }

    /**
     * Dialog that back or an outside touch cannot close, with title ket, message msg and an OK
     * button that dismisses it.
     */
    private void Alert(String msg, String ket) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(ket);
        alertDialog.setMessage(msg);
        alertDialog.setIcon(R.mipmap.ic_campina);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }
}
