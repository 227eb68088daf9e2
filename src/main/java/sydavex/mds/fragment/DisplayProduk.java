/*
 * Loads the display-product photo entries for the current customer and visit into an in-memory
 * list, then shows them in a bundled HTML page inside a WebView through a JavaScript bridge named
 * JSIAndroid. onActivityCreated fills the list first, from the saved transaction record if one
 * exists, otherwise from the customer's asset rows, and only then loads the page, so the page's
 * sendJSONtoHtml calls see the filled list. The page drives the rest: it requests a camera
 * capture, receives the photo URI back through setPathImage, and submits one entry at a time to
 * save, which rewrites the transaction record and sets the customer flag.
 */
package sydavex.mds.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sydavex.mds.R;
import sydavex.mds.clsumum.config;
import sydavex.mds.clsumum.mvitem;

///Ambil data display produk dari transaksi atau dari aset
public class DisplayProduk extends CameraTaken {
    /**
     * WebView hosting the page; onActivityResult also uses it to push the captured photo URI back
     * into the page.
     */
    private WebView myWebView;
    /**
     * Entries shown on the page, built once in onActivityCreated and read by toJSON on every
     * sendJSONtoHtml call, so it must be filled before the page loads.
     */
    private ListFreezer infodisprofoto;
    MenuListCustomer activity;
    private String bitmap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.webview_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        activity = (MenuListCustomer) getActivity();

        infodisprofoto = new ListFreezer();

        // Looks up the saved record for this DSR number, customer and Tcoltrans; its column 6
        // holds the packed record that mvitem parses.
        Cursor bcur=config.transAdapter.gettransnocall(config.myDSR.get_noDSR(),
                config.mycust.get_idCust(),config.Tcoltrans);
        infodisprofoto.ListFreezeritems = new ArrayList<>();
        // Only a null cursor falls back to the asset rows; a cursor with zero rows leaves the list
        // empty.
        if (bcur != null) {
            if (bcur.getCount()>0){
                mvitem amvitem=new mvitem();
                String adata=bcur.getString(6);
                amvitem.SetData(adata);
                // DCount(7) gives how many values field 7 holds, and each 1-based position fills
                // one entry from fields 7 to 10 (id, name, photo path, note); a count of 2 reads
                // GetData(7,1) to GetData(10,1), then GetData(7,2) to GetData(10,2).
                int ajml=amvitem.DCount(7);
                for (int fidx=1;fidx<=ajml;fidx++){
                    dispprodfoto afreezer=new dispprodfoto();
                    afreezer.set_freezerid(amvitem.GetData(7,fidx));
                    afreezer.set_namaFreezer(amvitem.GetData(8,fidx));
                    afreezer.set_Path(amvitem.GetData(9,fidx));
                    afreezer.set_Ket(amvitem.GetData(10,fidx));
                    infodisprofoto.ListFreezeritems.add(afreezer);
                }
            }
            bcur.close();
        }else{
            Cursor ccur=config.asetAdapter.getAset(config.mycust.get_idCust());
            if (ccur != null) {
                // Asset rows supply only id (column 1) and name (column 2); path and note keep
                // their "" defaults.
                while (ccur.moveToNext()) {
                    dispprodfoto afreezer = new dispprodfoto();
                    afreezer.set_freezerid(ccur.getString(1));
                    afreezer.set_namaFreezer(ccur.getString(2));
                    infodisprofoto.ListFreezeritems.add(afreezer);
                }
                ccur.close();
            }
        }

        myWebView = (WebView) getView().findViewById(R.id.webview);
        myWebView.getSettings().setJavaScriptEnabled(true);
        // A JavaScript interface takes effect on the next page load, so it is added before
        // loadUrl.
        myWebView.addJavascriptInterface(new WebAppInterface(getActivity()), "JSIAndroid");
        myWebView.loadUrl("file:///android_asset/bootstrap3/display-produk.html");

    }

    ///kirim data JSON ke halaman web agar bisa ditampilkan di web
    public JSONObject toJSON() {
        // Produces {"freezer":[{idaset, Desk, path, ket}, ...]} with one object per entry in list
        // order; an entry whose JSON building throws is reported and not added at its index, and
        // the loop carries on.
        JSONObject adisplayproduk = new JSONObject();
        JSONArray jArrayFrezz = new JSONArray();
        for(int i = 0; i < infodisprofoto.ListFreezeritems.size(); i++){
            try{
                JSONObject ajsonObjectFrez = new JSONObject();
                dispprodfoto disprfreez = infodisprofoto.ListFreezeritems.get(i);
                ajsonObjectFrez.put("idaset", disprfreez.get_freezerid());
                ajsonObjectFrez.put("Desk", disprfreez.get_namaFreezer());
                ajsonObjectFrez.put("path", disprfreez.get_Path());
                ajsonObjectFrez.put("ket", disprfreez.get_Ket());
                jArrayFrezz.put(i, ajsonObjectFrez);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            adisplayproduk.put("freezer", jArrayFrezz);
        } catch (Exception e) {
        }
        return adisplayproduk;

    }

    ///classinterface interaksi data antara kontroler java dan webview
    public class WebAppInterface {
        Context mContext;
        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }
        @JavascriptInterface
        public String sendJSONtoHtml() {
            return toJSON().toString();
        }
        @JavascriptInterface
        public void callCamera() {
            dispatchTakePictureIntent();
        }
        @JavascriptInterface
        public void vibrate() {
            // Short 100 ms vibration as feedback for the page.
            Vibrator vibe = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            vibe.vibrate(100);

        }
        @JavascriptInterface
        public void getDataforSaving(String gData,int idx) {
            // idx comes from the page and selects the value position inside each record field that
            // this entry occupies.
            save(gData, idx);
        }
        @JavascriptInterface
        public boolean cekIDsafe(){
            // True only when the transaction flag for this customer and Tcoltrans is "1" or "2".
            boolean result=false;
            String getFlag=config.transAdapter.getTransFlag(config.mycust.get_idCust(),config.Tcoltrans);
            if (getFlag.equals("1")||getFlag.equals("2")) result=true;
            return result;
        }

    }
    ///simpan data webview ke database lewat transaksi
    public void save(String gData ,int idx)
    {
        // The whole packed record is rewritten by createTrans, so the existing record is loaded
        // first to keep the entries not being edited.
        mvitem amv=new mvitem();
        Cursor bcur=config.transAdapter.gettransnocall(config.myDSR.get_noDSR(),
                config.mycust.get_idCust(),config.Tcoltrans);
        if (bcur!=null) {
            if (bcur.getCount()>0){
                String adata=bcur.getString(6);
                amv.SetData(adata);
            } else {//kalau tidak ada baris data transaksi
                // A new record starts with today's date, customer id and DSR number in fields 1 to
                // 3; the same header is used when the cursor itself is null.
                amv.SetData(1, config.Tglsekarang());//detil trans
                amv.SetData(2, config.mycust.get_idCust());
                amv.SetData(3, config.myDSR.get_noDSR());
            }
            bcur.close();
        } else {//kalau data transaksi tidak ada
            amv.SetData(1, config.Tglsekarang());///detil trans
            amv.SetData(2, config.mycust.get_idCust());
            amv.SetData(3, config.myDSR.get_noDSR());
        }
        try {
            JSONObject obj = new JSONObject(gData);
            // The page sends a single entry under "freezer" as an object, not the array that
            // toJSON produces.
            JSONObject subObj = obj.getJSONObject("freezer");

            // Time, latitude and longitude go to position idx of fields 4 to 6, beside the entry's
            // fields 7 to 10 at that position; saving idx 2 replaces only the second entry and
            // leaves entry 1 as loaded.
            amv.SetData(4, idx,config.JamSekarang());
            amv.SetData(5, idx,String.valueOf(config.latt));
            amv.SetData(6, idx,String.valueOf(config.longi));

            amv.SetData(7, idx, subObj.getString("idaset"));
            amv.SetData(8, idx, subObj.getString("Desk"));
            amv.SetData(9,idx,subObj.getString("path"));
            amv.SetData(10,idx,subObj.getString("ket"));
        } catch (JSONException e) {
            // When gData fails to parse, the record is still written with whatever fields were set
            // before the failure.
            e.printStackTrace();
        }
        config.transAdapter.createTrans(config.Tglsekarang(),config.myDSR.get_noDSR(),
                config.mycust.get_idCust(),config.Tcoltrans,amv.Contents(),"","");
        config.custflagAdapter.UpdateCustFlag(config.mycust.get_idCust(), "1") ;

        // save is reached from the JavaScript bridge, which does not run on the UI thread, so the
        // alert and the drawer change are posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Alert("Data Display Produk berhasil disimpan...","DATA TERSIMPAN");
                MenuListCustomer activity = (MenuListCustomer) getActivity();
                activity.nvDrawer.getMenu().findItem(R.id.nav_TidakDikunjungi_fragment).setEnabled(false);
            }
        });

    }

    ///terima data hasil dari kamera
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a cancelled capture, falls through to the failure toast
        // below.
        if(requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK){
            try {
                addPhotoToGallery();
                bitmap ="file://" +config.myPhotoPath.get_path();
                myWebView.loadUrl("javascript:setPathImage('" + bitmap + "');");
            }
            catch (Exception ex) {
                // Failures from addPhotoToGallery or the script call are shown with the exception
                // message instead of propagating.
                Toast.makeText(getActivity(), "Image Capture Failed "+ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        else {
            Toast.makeText(getActivity(), "Image Capture Failed", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Shows a non-cancelable dialog that closes only through its OK button.
     */
    private void Alert(String msg,String ket){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(ket);
        alertDialog.setMessage(msg);
        alertDialog.setIcon(R.drawable.ic_dispproduk);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * One photo entry; path and note start as "" so entries built from asset rows still send empty
     * strings to the page.
     */
    private class dispprodfoto {
        String _freezerid,_namaFreezer,_Path="",_Ket="";

        public String get_freezerid() {
            return _freezerid;
        }

        public void set_freezerid(String _freezerid) {
            this._freezerid = _freezerid;
        }

        public String get_namaFreezer() {
            return _namaFreezer;
        }

        public void set_namaFreezer(String _namaFreezer) {
            this._namaFreezer = _namaFreezer;
        }

        public String get_Path() {
            return _Path;
        }

        public void set_Path(String _Path) {
            // Double quotes are stripped before the value is stored.
            this._Path = _Path.replace("\"","");
        }

        public String get_Ket() {
            return _Ket;
        }

        public void set_Ket(String _Ket) {
            this._Ket = _Ket.replace("\"","");
        }
    }

    /**
     * Holder for the entry list, which stays null until onActivityCreated assigns it.
     */
    private class ListFreezer{
        ArrayList<dispprodfoto> ListFreezeritems;
    }

}
