/*
 * Collects freezer details and competitor sightings for the current customer visit and lets a
 * bundled HTML page inside a WebView edit them through a JavaScript bridge named JSIAndroid.
 * onActivityCreated fills an in-memory model from the "info lain" transaction record, or from the
 * customer's asset rows when no cursor comes back, then loads the page and wires two buttons that
 * switch it between the freezer panel (menu 0) and the competitor panel (menu 1). The page pulls
 * the model with sendDatatoHtml, reads the active panel with sendTipeBtn, requests photos through
 * callCamera and receives their URI through setPathImage. On saving, the page posts the whole form
 * back as JSON; save packs it into a new record, stores it through createTrans and sets the
 * customer flag.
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
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sydavex.mds.R;
import sydavex.mds.clsumum.config;
import sydavex.mds.clsumum.mvitem;

///Informasi lain dari freezer campina dan jenis-jenis competitor
public class InfoLain extends CameraTaken {
    private WebView myWebView;
    /**
     * Model shown on the page; both lists are assigned in onActivityCreated before the page loads
     * and are read by toJSON on each sendDatatoHtml call.
     */
    private infolaincls InfoLainObj;
    MenuListCustomer activity;
    private Button btnFrez, btnComp;
    private String bitmap;
    /**
     * Active panel, 0 for freezers and 1 for competitors; set by the two buttons and returned to
     * the page by sendTipeBtn.
     */
    int menu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.infolain_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        myWebView = (WebView) getView().findViewById(R.id.webview);
        myWebView.getSettings().setJavaScriptEnabled(true);
        // A JavaScript interface takes effect on the next page load, so it is added before the
        // loadUrl further down.
        myWebView.addJavascriptInterface(new WebAppInterface(getActivity()), "JSIAndroid");

        InfoLainObj=new infolaincls();
        // Looks up the saved "info lain" record for this DSR number and customer; column 6 holds
        // the packed record.
        Cursor bcur=config.transAdapter.gettransnocall(config.myDSR.get_noDSR(),
                config.mycust.get_idCust(),"info lain");
        InfoLainObj.ListFreezeritems=new ArrayList<>();
        InfoLainObj.ListCompetitor=new ArrayList<>();
        // Only a null cursor falls back to asset rows; a cursor with zero rows leaves both lists
        // empty.
        if (bcur != null) {
            if (bcur.getCount()>0){
                mvitem amvitem=new mvitem();
                String adata=bcur.getString(6);
                amvitem.SetData(adata);
                // Field 7 sets the freezer count, and position fidx of fields 7 to 12 gives one
                // freezer's id, name, card, customer location, freezer location and temperature.
                int ajml=amvitem.DCount(7);
                for (int fidx=1;fidx<=ajml;fidx++){
                    freezeritem afreezer=new freezeritem();
                    afreezer.set_freezerid(amvitem.GetData(7,fidx));
                    afreezer.set_namaFreezer(amvitem.GetData(8,fidx));
                    // Card and freezer location are stored as number strings and parsed back to
                    // int. save stores both as "" for kartu 2, so "" keeps the default 2.
                    if (!amvitem.GetData(9,fidx).equals("")) afreezer.set_kartu(Integer.valueOf(amvitem.GetData(9,fidx)));
                    afreezer.set_lokasicustomer(amvitem.GetData(10,fidx));
                    // Non-empty values must be decimal integers, since Integer.valueOf throws
                    // NumberFormatException and nothing here catches it. Stored "1" and "3" read
                    // back as card 1 and location 3, while a card-2 freezer saved with location 1
                    // reads back as card 2 and location 2, because both fields were stored as "".
                    if (!amvitem.GetData(11,fidx).equals("")) afreezer.set_lokasifreezer(Integer.valueOf(amvitem.GetData(11,fidx)));
                    afreezer.set_temp(amvitem.GetData(12,fidx));
                    InfoLainObj.ListFreezeritems.add(afreezer);
                }
                // Competitors are counted by field 13 on their own, separate from the freezer
                // count; position fidx of fields 13 to 17 gives name, size, quantity, position and
                // photo path.
                ajml=amvitem.DCount(13);
                for (int fidx=1;fidx<=ajml;fidx++){
                    competitor acompetitor=new competitor();
                    acompetitor.set_namaComp(amvitem.GetData(13,fidx));
                    acompetitor.set_ukuran(amvitem.GetData(14, fidx));
                    acompetitor.set_jumlah(amvitem.GetData(15, fidx));
                    acompetitor.set_posisi(amvitem.GetData(16, fidx));
                    acompetitor.set_path(amvitem.GetData(17, fidx));
                    InfoLainObj.ListCompetitor.add(acompetitor);
                }
            }
            bcur.close();
        }else{
            Cursor ccur=config.asetAdapter.getAset(config.mycust.get_idCust());
            if (ccur != null) {
                // Asset rows supply only id (column 1) and name (column 2); the other fields keep
                // the freezeritem defaults, so each such freezer starts with card 2 and location
                // 2.
                while (ccur.moveToNext()) {
                    freezeritem afreezer = new freezeritem();
                    afreezer.set_freezerid(ccur.getString(1));
                    afreezer.set_namaFreezer(ccur.getString(2));
                    InfoLainObj.ListFreezeritems.add(afreezer);
                }
                ccur.close();
            }
        }
        // The page starts on the freezer panel, matching the selected state given to btnFrez
        // below.
        menu=0;
        myWebView.loadUrl("file:///android_asset/bootstrap3/informasi-lain.html");

        /**
         * tombol CAMPINA
         */
        btnFrez = (Button)getView().findViewById(R.id.btn_campina);
        // The selected button is also made unclickable, so only the other panel's button reacts to
        // taps.
        btnFrez.setSelected(true);
        btnFrez.setClickable(false);
        // btnComp is assigned after this listener is set, but the listener reads it only on a
        // click, after onActivityCreated has finished.
        btnFrez.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnFrez.setSelected(true);
                btnFrez.setClickable(false);
                btnComp.setSelected(false);
                btnComp.setClickable(true);
                menu=0;
                // Runs the page's setPanelFreezer in the current page instead of loading a new
                // one, passing menu as a quoted string, '0' or '1'.
                myWebView.loadUrl("javascript:setPanelFreezer('" + menu + "');");
            }
        });

        /**
         * tombol KOMPETITOR
         */
        btnComp = (Button)getView().findViewById(R.id.btn_competitor);
        btnComp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnComp.setSelected(true);
                btnComp.setClickable(false);
                btnFrez.setSelected(false);
                btnFrez.setClickable(true);
                menu=1;
                myWebView.loadUrl("javascript:setPanelFreezer('" + menu + "');");
            }
        });
    }

    ///kirim data JSON ke halaman web agar bisa ditampilkan di web
    public JSONObject toJSON() {
        // Produces {"campina":[...], "kompetitor":[...]} with both keys present and empty arrays
        // for empty lists; kartu and lokasi go out as numbers, the other values as strings.
        JSONObject ainfolain = new JSONObject();
        JSONArray jArrayFrezz = new JSONArray();
        JSONArray jArrayCompetitor = new JSONArray();
        for(int i = 0; i < InfoLainObj.ListFreezeritems.size(); i++){
            try{
                JSONObject ajsonObjectFrez = new JSONObject();
                freezeritem freez = InfoLainObj.ListFreezeritems.get(i);
                ajsonObjectFrez.put("id", freez.get_freezerid());
                ajsonObjectFrez.put("nama", freez.get_namaFreezer());
                ajsonObjectFrez.put("kartu", freez.get_kartu());
                // Page keys differ from field names: posisi carries _lokasicustomer and lokasi
                // carries _lokasifreezer. save reads the same keys back into fields 10 and 11.
                ajsonObjectFrez.put("posisi", freez.get_lokasicustomer());
                ajsonObjectFrez.put("lokasi", freez.get_lokasifreezer());
                ajsonObjectFrez.put("temperatur",freez.get_temp());
                jArrayFrezz.put(i, ajsonObjectFrez);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (InfoLainObj.ListCompetitor.size()>0) {
            for(int i = 0; i < InfoLainObj.ListCompetitor.size(); i++){
                try{
                    JSONObject ajsonObjectComp = new JSONObject();
                    competitor acomp = InfoLainObj.ListCompetitor.get(i);
                    ajsonObjectComp.put("nama", acomp.get_namaComp());
                    ajsonObjectComp.put("ukuran",acomp.get_ukuran());
                    ajsonObjectComp.put("jumlah",acomp.get_jumlah());
                    ajsonObjectComp.put("posisi",acomp.get_posisi());
                    // The competitor photo path goes out as pathGambar, the same key save reads
                    // into field 17.
                    ajsonObjectComp.put("pathGambar",acomp.get_path());
                    jArrayCompetitor.put(i, ajsonObjectComp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            ainfolain.put("campina",jArrayFrezz);
            ainfolain.put("kompetitor",jArrayCompetitor);
        } catch (Exception e) {
        }
        return ainfolain;
    }
    ///terima data hasil dari kamera
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other codes and cancelled captures show the failure toast.
        if(requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK){
            addPhotoToGallery();
            bitmap ="file://" +config.myPhotoPath.get_path();
            myWebView.loadUrl("javascript:setPathImage('" + bitmap + "');");
        }

        else {
            Toast.makeText(getActivity(), "Image Capture Failed", Toast.LENGTH_SHORT).show();
        }
    }


    ///classinterface interaksi data antara kontroler java dan webview
    public class WebAppInterface {
        Context mContext;
        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }
        @JavascriptInterface
        public int sendTipeBtn(){
            // Returns the panel last chosen with the buttons, 0 until the competitor button is
            // pressed.
            return menu;
        }
        @JavascriptInterface
        public void callCamera() {
            dispatchTakePictureIntent();
        }
        @JavascriptInterface
        public String sendDatatoHtml() {
            return toJSON().toString();
        }
        @JavascriptInterface
        public void getDataforSaving(String gData) {
            // gData is the whole form as JSON with "campina" and "kompetitor" arrays; save
            // replaces the stored record with it.
            save(gData);
        }
        @JavascriptInterface
        public void vibrate() {
            Vibrator vibe = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            // Short 100 ms vibration as feedback for the page.
            vibe.vibrate(100);

        }
        //hasil save webview kirim notif ke kontroler
        @JavascriptInterface
        public void applyToast(final String atoast){
            // A toast must be shown on the UI thread, so it is posted there from the bridge call.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), atoast, Toast.LENGTH_LONG).show();
                }
            });
        }
        @JavascriptInterface
        public boolean cekIDsafe(){
            boolean result=false;
            // True only when the transaction flag for this customer and Tcoltrans is "1" or "2".
            String getFlag=config.transAdapter.getTransFlag(config.mycust.get_idCust(),config.Tcoltrans);
            if (getFlag.equals("1")||getFlag.equals("2")) result=true;
            return result;
        }
    }
    ///simpan data webview ke database lewat transaksi
    private void save(String gData)
    {
        // Builds a new record from the form alone; nothing is read back from the stored record, so
        // anything the page leaves out is not kept.
        mvitem amv=new mvitem();
        amv.SetData(1, config.Tglsekarang());//detil trans
        amv.SetData(2, config.mycust.get_idCust());
        amv.SetData(3, config.myDSR.get_noDSR());

        // Time and coordinates are written once for the whole record, without a position, unlike
        // the per-item fields below.
        amv.SetData(4, config.JamSekarang());
        amv.SetData(5, String.valueOf(config.latt));
        amv.SetData(6, String.valueOf(config.longi));

        try {
            JSONObject obj = new JSONObject(gData);
            // A missing "campina" key or a bad entry throws JSONException and leaves the remaining
            // freezer fields unset; the competitor block below parses gData again on its own, so
            // its data is still stored.
            JSONArray dataJsonArr = obj.getJSONArray("campina");
            if (dataJsonArr.length() > 0) {
                for(int i = 0;i < dataJsonArr.length(); i++) {
                    JSONObject c = dataJsonArr.getJSONObject(i);
                    // JSON index i is stored at position i + 1, the 1-based positions that
                    // onActivityCreated reads back.
                    amv.SetData(7, i + 1, c.getString("id"));
                    amv.SetData(8, i + 1, c.getString("nama"));
                    String krt;
                    // Card 2 is stored as "" and its freezer location is blanked too; the load
                    // path turns "" back into the default 2. getString returns numbers as text, so
                    // a numeric kartu 2 from toJSON also matches "2".
                    if (c.getString("kartu").equals("2")) krt="";
                    else krt=c.getString("kartu");
                    amv.SetData(9, i + 1, krt);
                    amv.SetData(10, i + 1, c.getString("posisi"));
                    amv.SetData(11, i + 1, (c.getString("kartu").equals("2")?"":c.getString("lokasi")));
                    amv.SetData(12, i + 1, c.getString("temperatur"));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            JSONObject obj = new JSONObject(gData);
            JSONArray dataJsonArr = obj.getJSONArray("kompetitor");
            if (dataJsonArr.length() > 0) {
                for(int i = 0;i < dataJsonArr.length(); i++) {
                    JSONObject c = dataJsonArr.getJSONObject(i);
                    // Competitor i goes to position i + 1 of fields 13 to 17 (name, size,
                    // quantity, position, photo path).
                    amv.SetData(13, i + 1, c.getString("nama"));
                    amv.SetData(14, i + 1, c.getString("ukuran"));
                    amv.SetData(15, i + 1, c.getString("jumlah"));
                    amv.SetData(16, i + 1, c.getString("posisi"));
                    amv.SetData(17, i + 1, c.getString("pathGambar"));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The record is written even when both JSON blocks failed; it then holds only the header,
        // time and coordinates.
        config.transAdapter.createTrans(config.Tglsekarang(),config.myDSR.get_noDSR(),
                config.mycust.get_idCust(),config.Tcoltrans,amv.Contents(),"","");
        config.custflagAdapter.UpdateCustFlag(config.mycust.get_idCust(), "1") ;

        // save is reached only from the JavaScript bridge, which does not run on the UI thread, so
        // the alert and the drawer change are posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Alert("Data Informasi Lain berhasil disimpan...","DATA TERSIMPAN");
                MenuListCustomer activity = (MenuListCustomer) getActivity();
                activity.nvDrawer.getMenu().findItem(R.id.nav_TidakDikunjungi_fragment).setEnabled(false);
            }
        });

    }

    ///kasih notif
    private void Alert(String msg,String ket){
        // Shows a non-cancelable dialog that closes only through its OK button.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(ket);
        alertDialog.setMessage(msg);
        alertDialog.setIcon(R.drawable.ic_infolain);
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
     * Page model with freezers and competitors in separate lists, matching the campina and
     * kompetitor arrays from toJSON.
     */
    public class infolaincls{
        ArrayList<freezeritem> ListFreezeritems;
        ArrayList<competitor> ListCompetitor;

    }

    public class freezeritem{
        String _freezerid,_namaFreezer,_lokasicustomer="",_temp="";
        /**
         * Card and freezer location default to 2, the value save stores as "" and the load path
         * restores when it reads "".
         */
        int _kartu=2,_lokasifreezer=2;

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

        public int get_kartu() {
            return _kartu;
        }

        public void set_kartu(int _kartu) {
            this._kartu = _kartu;
        }

        public int get_lokasifreezer() {
            return _lokasifreezer;
        }

        public void set_lokasifreezer(int _lokasifreezer) {
            this._lokasifreezer = _lokasifreezer;
        }

        public String get_lokasicustomer() {
            return _lokasicustomer;
        }

        public void set_lokasicustomer(String _lokasicustomer) {
            this._lokasicustomer = _lokasicustomer;
        }

        public String get_temp() {
            return _temp;
        }

        public void set_temp(String _temp) {
            this._temp = _temp;
        }
    }

    public class competitor{
        /**
         * String fields start as null; every competitor built in onActivityCreated sets all of
         * them except _compid.
         */
        String _compid,_namaComp,_ukuran,_jumlah,_posisi,_path;

        public String get_compid() {
            return _compid;
        }

        public void set_compid(String _compid) {
            this._compid = _compid;
        }

        public String get_namaComp() {
            return _namaComp;
        }

        public void set_namaComp(String _namaComp) {
            this._namaComp = _namaComp;
        }

        public String get_ukuran() {
            return _ukuran;
        }

        public void set_ukuran(String _ukuran) {
            this._ukuran = _ukuran;
        }

        public String get_jumlah() {
            return _jumlah;
        }

        public void set_jumlah(String _jumlah) {
            this._jumlah = _jumlah;
        }

        public String get_posisi() {
            return _posisi;
        }

        public void set_posisi(String _posisi) {
            this._posisi = _posisi;
        }

        public String get_path() {
            return _path;
        }

        public void set_path(String _path) {
            this._path = _path;
        }
    }
}
