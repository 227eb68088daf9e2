/*
 * Shows a local HTML page in a WebView, feeds it a list of entries, each with an id, a name and
 * five integer values, and writes the page's edits back into a stored transaction record.
 * onActivityCreated builds the list and only then loads the page. The list comes from the saved
 * record for the current config.myDSR, config.mycust and config.Tcoltrans values or, when no
 * record cursor exists, from the asset table. The page reads the list through the JSIAndroid
 * bridge, which calls toJSON, and returns one edited entry to getDataforSaving, which hands it to
 * save. save rewrites the record, sets a flag, then shows a dialog and disables a drawer item on
 * the UI thread.
 */
package sydavex.mds.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sydavex.mds.R;
import sydavex.mds.clsumum.config;
import sydavex.mds.clsumum.mvitem;

public class POSMaterial  extends Fragment {
    WebView myWebView;
    MenuListCustomer activity;
    /**
     * Holds the entries shown on the page; toJSON and the bridge read it, so they work only after
     * onActivityCreated has filled it.
     */
    private ListFreezer freezer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.webview_layout, container, false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        freezer = new ListFreezer();
        // A null cursor means no saved record and selects the asset fallback below, while a cursor
        // with zero rows leaves the list empty and skips the fallback.
        Cursor bcur = config.transAdapter.gettransnocall(config.myDSR.get_noDSR(), config.mycust.get_idCust(), config.Tcoltrans);
        freezer.ListFreezeritems = new ArrayList<>();
        if (bcur != null){
            if (bcur.getCount()>0) {
                // Column 6 holds the whole record as one string; mvitem splits it into numbered
                // fields, and DCount(7) gives how many value positions field 7 has, one per entry.
                mvitem amvitem = new mvitem();
                String adata = bcur.getString(6);
                amvitem.SetData(adata);
                int ajml = amvitem.DCount(7);
                // Positions are 1-based, so with ajml = 2 the loop reads positions 1 and 2 of each
                // of fields 7 to 13.
                for (int fidx=1;fidx<=ajml;fidx++){
                    dataPOSmaterial afreezerposmat = new dataPOSmaterial();
                    afreezerposmat.set_freezerid(amvitem.GetData(7,fidx));
                    afreezerposmat.set_namaFreezer(amvitem.GetData(8,fidx));
                    // Fields 9 to 13 must hold integer text at every position, since
                    // Integer.parseInt throws on anything else and nothing here catches it.
                    afreezerposmat.set_DftrHarga(Integer.parseInt(amvitem.GetData(9,fidx)));
                    afreezerposmat.set_BdyStiker(Integer.parseInt(amvitem.GetData(10,fidx)));
                    afreezerposmat.set_PosIndoor(Integer.parseInt(amvitem.GetData(11,fidx)));
                    afreezerposmat.set_BndrPapan(Integer.parseInt(amvitem.GetData(12,fidx)));
                    afreezerposmat.set_FlgChain(Integer.parseInt(amvitem.GetData(13,fidx)));
                    freezer.ListFreezeritems.add(afreezerposmat);
                }
            }
            bcur.close();
        } else {
            // In the fallback only the id and name come from columns 1 and 2, so the five integer
            // values keep their 0 defaults.
            Cursor ccur = config.asetAdapter.getAset(config.mycust.get_idCust());
            if (ccur != null){
                while (ccur.moveToNext()) {
                    dataPOSmaterial afreezerposmat = new dataPOSmaterial();
                    afreezerposmat.set_freezerid(ccur.getString(1));
                    afreezerposmat.set_namaFreezer(ccur.getString(2));
                    freezer.ListFreezeritems.add(afreezerposmat);
                }
                ccur.close();
            }
        }

        myWebView = (WebView) getView().findViewById(R.id.webview);
        // The page calls back into this fragment through the object registered as JSIAndroid, so
        // JavaScript is enabled and the bridge added before the page loads.
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.addJavascriptInterface(new WebAppInterface(getActivity()), "JSIAndroid");
        myWebView.loadUrl("file:///android_asset/bootstrap3/pos-material.html");
    }

    /**
     * Serializes the entries as an object whose "freezer" key holds an array, for the page to read
     * through sendJSONtoHtml.
     */
    public JSONObject toJSON(){
        JSONObject aposmaterial = new JSONObject();
        JSONArray jArrayFrezz = new JSONArray();
        // Each entry becomes one object at the same index, keyed idaset, Desk and pos1 to pos5 in
        // the order of fields 7 to 13; a fallback entry, for example, gives 0 for pos1 to pos5.
        for (int i=0; i<freezer.ListFreezeritems.size(); i++){
            try {
                JSONObject ajsonObjectFrez = new JSONObject();
                dataPOSmaterial afreezerposmat = freezer.ListFreezeritems.get(i);
                ajsonObjectFrez.put("idaset", afreezerposmat.get_freezerid());
                ajsonObjectFrez.put("Desk", afreezerposmat.get_namaFreezer());
                ajsonObjectFrez.put("pos1", afreezerposmat.get_DftrHarga());
                ajsonObjectFrez.put("pos2", afreezerposmat.get_BdyStiker());
                ajsonObjectFrez.put("pos3", afreezerposmat.get_PosIndoor());
                ajsonObjectFrez.put("pos4", afreezerposmat.get_BndrPapan());
                ajsonObjectFrez.put("pos5", afreezerposmat.get_FlgChain());
                jArrayFrezz.put(i,ajsonObjectFrez);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            aposmaterial.put("freezer", jArrayFrezz);
        } catch (Exception e){
            // the key is a literal, so this cannot fail
        }
        return aposmaterial;
    }

    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * The page passes one edited entry as JSON text plus its value position idx, and save
         * writes both into fields 4 to 13 of the record.
         */
        @JavascriptInterface
        public void getDataforSaving(String iPosMaterial, final int idx) {
            save(iPosMaterial, idx);
        }

        @JavascriptInterface
        public void vibrate(){
            Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for 100 milliseconds.
            v.vibrate(100);
        }

        @JavascriptInterface
        public void alert(final String msg, final String Ket){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Alert(msg, Ket);
                }
            });
        }

        @JavascriptInterface
        public String sendJSONtoHtml(){
            return toJSON().toString();
        }

        @JavascriptInterface
        public boolean cekIDsafe(){
            // True only when the stored flag is "1" or "2"; any other text, including empty, gives
            // false.
            String getFlag = config.transAdapter.getTransFlag(config.mycust.get_idCust(), config.Tcoltrans);
            return getFlag.equals("1") || getFlag.equals("2");
        }
    }

    /**
     * Starts from the existing record so the other positions survive; without one, fields 1 to 3
     * are seeded with config.Tglsekarang(), get_idCust() and get_noDSR() before the entry is
     * added.
     */
    private void save(String iPosMaterial, int idx){
        mvitem amv = new mvitem();
        Cursor bcur = config.transAdapter.gettransnocall(config.myDSR.get_noDSR(),config.mycust.get_idCust(), config.Tcoltrans);
        if (bcur != null){
            if (bcur.getCount()>0) {
                String adata = bcur.getString(6);
                amv.SetData(adata);
            } else {
                amv.SetData(1,config.Tglsekarang());
                amv.SetData(2,config.mycust.get_idCust());
                amv.SetData(3,config.myDSR.get_noDSR());
            }
            bcur.close();
        } else {
            amv.SetData(1,config.Tglsekarang());
            amv.SetData(2,config.mycust.get_idCust());
            amv.SetData(3,config.myDSR.get_noDSR());
        }
        try {
            // Expects text holding a "freezer" object with keys idaset, Desk and pos1 to pos5; a
            // missing key throws JSONException, which is only logged, and the record is still
            // written with whatever fields were set before it.
            JSONObject subObj = new JSONObject(iPosMaterial);
            subObj = subObj.getJSONObject("freezer");
            // All ten fields are written at the same position idx, so one idx ties together one
            // entry; fields 4 to 6 take config.JamSekarang(), config.latt and config.longi.
            amv.SetData(4,idx,config.JamSekarang());
            amv.SetData(5,idx,String.valueOf(config.latt));
            amv.SetData(6,idx,String.valueOf(config.longi));
            amv.SetData(7,idx,subObj.getString("idaset"));
            amv.SetData(8,idx,subObj.getString("Desk"));
            amv.SetData(9,idx,subObj.getString("pos1"));
            amv.SetData(10,idx,subObj.getString("pos2"));
            amv.SetData(11,idx,subObj.getString("pos3"));
            amv.SetData(12,idx,subObj.getString("pos4"));
            amv.SetData(13,idx,subObj.getString("pos5"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
            // The whole record from Contents(), not only the edited position, is passed as the
            // data string, and this and the flag update run even if parsing failed.
            config.transAdapter.createTrans(config.Tglsekarang(), config.myDSR.get_noDSR(), config.mycust.get_idCust(), config.Tcoltrans, amv.Contents(), "", "");
        config.custflagAdapter.UpdateCustFlag(config.mycust.get_idCust(), "1");
        // save runs on the bridge thread, so the alert and the drawer are changed on the UI thread
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Alert("Data POS Material berhasil disimpan...", "DATA TERSIMPAN");
                // The cast requires the host activity to be MenuListCustomer; its drawer item
                // nav_TidakDikunjungi_fragment is disabled after a save.
                MenuListCustomer activity = (MenuListCustomer) getActivity();
                activity.nvDrawer.getMenu().findItem(R.id.nav_TidakDikunjungi_fragment).setEnabled(false);
            }
        });
    }

    /**
     * Shows a non-cancelable dialog titled ket with message msg that closes only through OK;
     * callers must already be on the UI thread.
     */
    private void Alert(String msg, String ket){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(ket);
        alertDialog.setMessage(msg);
        alertDialog.setIcon(R.drawable.ic_posmaterial);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * One entry: id and name as text plus five int values that stay 0 unless read from a record.
     */
    private class dataPOSmaterial{

        public String get_freezerid(){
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

        public int get_DftrHarga() {
            return _DftrHarga;
        }

        public void set_DftrHarga(int _DftrHarga) {
            this._DftrHarga = _DftrHarga;
        }

        public int get_BdyStiker() {
            return _BdyStiker;
        }

        public void set_BdyStiker(int _BdyStiker) {
            this._BdyStiker = _BdyStiker;
        }

        public int get_PosIndoor() {
            return _PosIndoor;
        }

        public void set_PosIndoor(int _PosIndoor) {
            this._PosIndoor = _PosIndoor;
        }

        public int get_BndrPapan() {
            return _BndrPapan;
        }

        public void set_BndrPapan(int _BndrPapan) {
            this._BndrPapan = _BndrPapan;
        }

        public int get_FlgChain() {
            return _FlgChain;
        }

        public void set_FlgChain(int _FlgChain) {
            this._FlgChain = _FlgChain;
        }

        String _freezerid;
        String _namaFreezer;
        int _DftrHarga = 0;
        int _BdyStiker = 0;
        int _PosIndoor = 0;
        int _BndrPapan = 0;
        int _FlgChain = 0;
    }

    /**
     * Wrapper around the entry list; the list is null until onActivityCreated assigns it.
     */
    private class ListFreezer{
        ArrayList<dataPOSmaterial> ListFreezeritems;
    }
}
