/*
 * Records freezer cleaning for the current DSR, customer and config.Tcoltrans through the page
 * cleaning.html in a WebView. Each freezer is a dataCleaning entry with three photo paths and
 * three integer activity values, held in datacleaningfreez; onActivityCreated fills it from the
 * stored transaction or, when none exists, from the customer's asset rows, and the page reads it
 * as JSON through sendJSONtoHtml. The page asks for photos with callCamera, whose slot number
 * idcam is read back in onActivityResult to fill bitmap and call setPathImage on the page. A save
 * sends one freezer's values as JSON with its 1-based position; save merges them into the list
 * rebuilt from the database, writes the whole record back and sets the customer flag to "1".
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
import android.view.Menu;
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

public class Cleaning extends CameraTaken {
    private WebView myWebView;
    MenuListCustomer activity;
    /**
     * Three photo slots numbered 0 to 2 by the page; slot i is sent back to the page as number
     * i+1, and a slot above 2 throws ArrayIndexOutOfBoundsException.
     */
    private String[] bitmap = new String[3];
    /**
     * Slot of the capture in progress: set by callCamera before the camera starts and read in
     * onActivityResult, so only one capture is tracked at a time.
     */
    private int idcam;
    /**
     * Freezer list that toJSON serialises; replaced on each onActivityCreated and each save.
     */
    private ListFreezer datacleaningfreez;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.webview_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        datacleaningfreez = new ListFreezer();

        // In the stored mvitem string (column 6), DCount(7) gives the freezer count, and value
        // fidx of fields 7 to 14, counted from 1, makes one freezer: id, name, three paths and
        // three activity values. Fields 12 to 14 must hold integer text or parseInt throws
        // NumberFormatException.
        Cursor bcur = config.transAdapter.gettransnocall(config.myDSR.get_noDSR(), config.mycust.get_idCust(), config.Tcoltrans);
        datacleaningfreez.ListFreezeritems = new ArrayList<dataCleaning>();
        if (bcur!=null) {
            if (bcur.getCount() > 0) {
                mvitem amvitem = new mvitem();
                String adata = bcur.getString(6);
                amvitem.SetData(adata);
                int ajmlfreez = amvitem.DCount(7);
                for (int fidx = 1; fidx <= ajmlfreez; fidx++) {
                    dataCleaning afreezer = new dataCleaning();
                    afreezer.set_freezerid(amvitem.GetData(7, fidx));
                    afreezer.set_namaFreezer(amvitem.GetData(8, fidx));
                    afreezer.set_FreezSklPath(amvitem.GetData(9, fidx));
                    afreezer.set_FreezSCPath(amvitem.GetData(10, fidx));
                    afreezer.set_KartonPath(amvitem.GetData(11, fidx));
                    afreezer.set_BngaEs(Integer.parseInt(amvitem.GetData(12, fidx)));
                    afreezer.set_FrameFreez(Integer.parseInt(amvitem.GetData(13, fidx)));
                    afreezer.set_BdyFreez(Integer.parseInt(amvitem.GetData(14, fidx)));
                    datacleaningfreez.ListFreezeritems.add(afreezer);
                }
            }
            bcur.close();
        } else {
            // With no stored record, each asset row of the customer gives one freezer from column
            // 1 (id) and column 2 (name); paths stay "" and activities 0.
            Cursor ccur = config.asetAdapter.getAset(config.mycust.get_idCust());
            if (ccur != null) {
                while (ccur.moveToNext()) {
                    dataCleaning afreezer = new dataCleaning();
                    afreezer.set_freezerid(ccur.getString(1));
                    afreezer.set_namaFreezer(ccur.getString(2));
                    datacleaningfreez.ListFreezeritems.add(afreezer);
                }
                ccur.close();
            }
        }

        myWebView = (WebView) getView().findViewById(R.id.webview);
        myWebView.getSettings().setJavaScriptEnabled(true);
        // Registered before loadUrl so the loaded page can already call JSIAndroid.
        myWebView.addJavascriptInterface(new WebAppInterface(getActivity()), "JSIAndroid");
        myWebView.loadUrl("file:///android_asset/bootstrap3/cleaning.html");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // idcam was set by callCamera before the camera started.
        if(requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK)
        {
            addPhotoToGallery();
            bitmap[idcam] = "file://" + config.myPhotoPath.get_path();
            myWebView.loadUrl("javascript:setPathImage('"+(idcam+1)+"','"+bitmap[idcam]+"');");
        }else{
            Toast.makeText(getActivity(), "Image Capture Failed", Toast.LENGTH_SHORT).show();
        }
    }

    public class WebAppInterface {
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void callCamera(int i) {
            idcam = i;
            dispatchTakePictureIntent();
        }

        @JavascriptInterface
        public String sendBitmaptoHtml(int i)
        {
            // An empty slot gives the page a placeholder image path instead of null.
            if (bitmap[i]==null) return "img/not-found.jpg";
            return bitmap[i];
        }

        @JavascriptInterface
        public String sendJSONtoHtml() {
            return toJSON();
        }

        @JavascriptInterface
        public void getDataforSaving(String gData, int idx){
            save(gData, idx);
        }

        @JavascriptInterface
        public void vibrate(){
            ((Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
        }

        @JavascriptInterface
        public void alert(final String msg, final String ket)
        {
            // Alert builds a dialog, which has to happen on the UI thread rather than the bridge
            // thread that calls this method.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Alert(msg, ket);
                }
            });
        }

        @JavascriptInterface
        public boolean cekIDsafe(){
            String getFlag = config.transAdapter.getTransFlag(config.mycust.get_idCust(), config.Tcoltrans);
            if (getFlag.equals("1") || getFlag.equals("2")) return true;
            return false;
        }
    }

    /**
     * One freezer: id and name stay null until set; paths default to "" and the three activity
     * values to 0.
     */
    private class dataCleaning {
        String _freezerid;
        String _namaFreezer;
        String _FreezSklPath = "";
        String _FreezSCPath = "";
        String _KartonPath = "";
        int _BngaEs = 0;
        int _FrameFreez = 0;
        int _BdyFreez = 0;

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

        public String get_FreezSklPath() {
            return _FreezSklPath;
        }

        public void set_FreezSklPath(String _FreezSklPath) {
            this._FreezSklPath = _FreezSklPath;
        }

        public String get_FreezSCPath() {
            return _FreezSCPath;
        }

        public void set_FreezSCPath(String _FreezSCPath) {
            this._FreezSCPath = _FreezSCPath;
        }

        public String get_KartonPath() {
            return _KartonPath;
        }

        public void set_KartonPath(String _KartonPath) {
            this._KartonPath = _KartonPath;
        }

        public int get_BngaEs() {
            return _BngaEs;
        }

        public void set_BngaEs(int _BngaEs) {
            this._BngaEs = _BngaEs;
        }

        public int get_FrameFreez() {
            return _FrameFreez;
        }

        public void set_FrameFreez(int _FrameFreez) {
            this._FrameFreez = _FrameFreez;
        }

        public int get_BdyFreez() {
            return _BdyFreez;
        }

        public void set_BdyFreez(int _BdyFreez) {
            this._BdyFreez = _BdyFreez;
        }
    }

    /**
     * Wrapper around the freezer list; the list is assigned right after each new ListFreezer.
     */
    private class ListFreezer {
        ArrayList<dataCleaning> ListFreezeritems;
    }

    /**
     * Builds {"freezer":[...]} with one object per freezer in list order, keys idaset, Desk, path1
     * to path3 and aktivitas1 to aktivitas3. A null id or name leaves its key out, as
     * JSONObject.put does with null. A JSONException ends the loop and the object built so far is
     * returned, "{}" if it came before the array was added.
     */
    public String toJSON() {

        JSONObject acleaning = new JSONObject();
        JSONArray jArrayFrezz = new JSONArray();
        try {
            for (int i = 0; i < datacleaningfreez.ListFreezeritems.size(); i++) {
                JSONObject ajsonObjectFrez = new JSONObject();
                dataCleaning afreezercleaning = datacleaningfreez.ListFreezeritems.get(i);
                ajsonObjectFrez.put("idaset", afreezercleaning.get_freezerid());
                ajsonObjectFrez.put("Desk", afreezercleaning.get_namaFreezer());
                ajsonObjectFrez.put("path1", afreezercleaning.get_FreezSklPath());
                ajsonObjectFrez.put("path2", afreezercleaning.get_FreezSCPath());
                ajsonObjectFrez.put("path3", afreezercleaning.get_KartonPath());
                ajsonObjectFrez.put("aktivitas1", afreezercleaning.get_BngaEs());
                ajsonObjectFrez.put("aktivitas2", afreezercleaning.get_FrameFreez());
                ajsonObjectFrez.put("aktivitas3", afreezercleaning.get_BdyFreez());
                jArrayFrezz.put(i, ajsonObjectFrez);
            }
            acleaning.put("freezer", jArrayFrezz);
        } catch (Exception e) {
        }
        return acleaning.toString();
    }

    /**
     * Works in three steps: start amv from the stored record, or from fields 1 to 3 (date,
     * customer id, DSR number) when there is none; rebuild the freezer list from the database with
     * the freezer at position idx taken from gData; then write fields 4 to 14 for every freezer
     * and store amv with createTrans.
     */
    public void save(String gData, int idx) {
        mvitem amv = new mvitem();
        Cursor bcur = config.transAdapter.gettransnocall(config.myDSR.get_noDSR(),
                config.mycust.get_idCust(), config.Tcoltrans);
        if (bcur != null) {
            if (bcur.getCount() > 0) {
                String adata = bcur.getString(6);
                amv.SetData(adata);
            } else {
                amv.SetData(1, config.Tglsekarang());
                amv.SetData(2, config.mycust.get_idCust());
                amv.SetData(3, config.myDSR.get_noDSR());
            }
            bcur.close();
        } else {
            amv.SetData(1, config.Tglsekarang());
            amv.SetData(2, config.mycust.get_idCust());
            amv.SetData(3, config.myDSR.get_noDSR());
        }

        //ambil list freezer dari db
        datacleaningfreez = new ListFreezer();
        // Queried again because the first cursor is already closed; the list is rebuilt from
        // stored data, not from the copy the page last saw.
        bcur = config.transAdapter.gettransnocall(config.myDSR.get_noDSR(),
                config.mycust.get_idCust(), config.Tcoltrans);
        datacleaningfreez.ListFreezeritems = new ArrayList<dataCleaning>();
        if (bcur != null) {
            if (bcur.getCount() > 0) {
                mvitem amvitem = new mvitem();
                String adata = bcur.getString(6);
                amvitem.SetData(adata);
                int ajmlfreez = amvitem.DCount(7);
                for (int fidx = 1; fidx <= ajmlfreez; fidx++) {
                    dataCleaning afreezercleaning = new dataCleaning();
                    afreezercleaning.set_freezerid(amvitem.GetData(7, fidx));
                    afreezercleaning.set_namaFreezer(amvitem.GetData(8, fidx));

                    String path1 = amvitem.GetData(9, fidx);
                    String path2 = amvitem.GetData(10, fidx);
                    String path3 = amvitem.GetData(11, fidx);
                    String bungaes = amvitem.GetData(12, fidx);
                    String frame = amvitem.GetData(13, fidx);
                    String body = amvitem.GetData(14, fidx);
                    // idx counts from 1 like fidx, so idx 2 replaces the second freezer's values.
                    // gData must look like {"freezer":{"path1":..,"aktivitas1":..}}; a
                    // JSONException part way leaves the fields read so far replaced and the rest
                    // as stored.
                    if (fidx == idx) {
                        JSONObject jObj;
                        try {
                            jObj = new JSONObject(gData);
                            JSONObject subObj = jObj.getJSONObject("freezer");
                            path1 = subObj.getString("path1");
                            path2 = subObj.getString("path2");
                            path3 = subObj.getString("path3");
                            bungaes = subObj.getString("aktivitas1");
                            frame = subObj.getString("aktivitas2");
                            body = subObj.getString("aktivitas3");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    afreezercleaning.set_FreezSklPath(path1);
                    afreezercleaning.set_FreezSCPath(path2);
                    afreezercleaning.set_KartonPath(path3);
                    // Activity values from the page must also be integer text, or parseInt throws
                    // NumberFormatException and nothing is written by this call.
                    afreezercleaning.set_BngaEs(Integer.parseInt(bungaes));
                    afreezercleaning.set_FrameFreez(Integer.parseInt(frame));
                    afreezercleaning.set_BdyFreez(Integer.parseInt(body));

                    datacleaningfreez.ListFreezeritems.add(afreezercleaning);
                }
            }
            bcur.close();
        } else {
            // No stored record: freezers come from the asset rows again, and count gives each
            // row's 1-based position so only row idx takes the page's values.
            Cursor ccur = config.asetAdapter.getAset(config.mycust.get_idCust());
            String path1 = "";
            String path2 = "";
            String path3 = "";
            String bungaes = "0";
            String frame = "0";
            String body = "0";
            int count = 1;
            if (ccur != null) {
                while (ccur.moveToNext()) {
                    // Reset per row so values taken for row idx do not carry into later rows.
                    path1 = "";
                    path2 = "";
                    path3 = "";
                    bungaes = "0";
                    frame = "0";
                    body = "0";

                    dataCleaning afreezercleaning = new dataCleaning();
                    afreezercleaning.set_freezerid(ccur.getString(1));
                    afreezercleaning.set_namaFreezer(ccur.getString(2));
                    if (count == idx) {
                        JSONObject jObj;
                        try {
                            jObj = new JSONObject(gData);
                            JSONObject subObj = jObj.getJSONObject("freezer");
                            path1 = subObj.getString("path1");
                            path2 = subObj.getString("path2");
                            path3 = subObj.getString("path3");
                            bungaes = subObj.getString("aktivitas1");
                            frame = subObj.getString("aktivitas2");
                            body = subObj.getString("aktivitas3");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    afreezercleaning.set_FreezSklPath(path1);
                    afreezercleaning.set_FreezSCPath(path2);
                    afreezercleaning.set_KartonPath(path3);
                    afreezercleaning.set_BngaEs(Integer.parseInt(bungaes));
                    afreezercleaning.set_FrameFreez(Integer.parseInt(frame));
                    afreezercleaning.set_BdyFreez(Integer.parseInt(body));

                    datacleaningfreez.ListFreezeritems.add(afreezercleaning);
                    count++;
                }
                ccur.close();
            }
        }

        // Value index fidx+1 is 1-based, matching the reading loops. Fields 4 to 6 get the same
        // current time, latitude and longitude for every freezer, not only the one being saved.
        int bjmlfreez = datacleaningfreez.ListFreezeritems.size();
        for (int fidx = 0; fidx < bjmlfreez; fidx++) {
            dataCleaning afreezercleaning = datacleaningfreez.ListFreezeritems.get(fidx);
            amv.SetData(4, fidx + 1, config.JamSekarang());
            amv.SetData(5, fidx + 1, String.valueOf(config.latt));
            amv.SetData(6, fidx + 1, String.valueOf(config.longi));
            amv.SetData(7, fidx + 1, afreezercleaning.get_freezerid());
            amv.SetData(8, fidx + 1, afreezercleaning.get_namaFreezer());
            amv.SetData(9, fidx + 1, afreezercleaning.get_FreezSklPath());
            amv.SetData(10, fidx + 1, afreezercleaning.get_FreezSCPath());
            amv.SetData(11, fidx + 1, afreezercleaning.get_KartonPath());
            amv.SetData(12, fidx + 1, String.valueOf(afreezercleaning.get_BngaEs()));
            amv.SetData(13, fidx + 1, String.valueOf(afreezercleaning.get_FrameFreez()));
            amv.SetData(14, fidx + 1, String.valueOf(afreezercleaning.get_BdyFreez()));
        }
        // The whole freezer list goes back as one record; the last two arguments are empty here,
        // where CameraFragment passes its photo path last.
        config.transAdapter.createTrans(config.Tglsekarang(), config.myDSR.get_noDSR(),
                config.mycust.get_idCust(), config.Tcoltrans, amv.Contents(), "", "");

        // Flag "1" is set on every save whatever the freezer list holds.
        config.custflagAdapter.UpdateCustFlag(config.mycust.get_idCust(), "1");
        // save is reached through getDataforSaving on the WebView's JavaScript bridge thread, so
        // the alert and the drawer menu are made on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Alert("Data Cleaning berhasil disimpan...", "DATA TERSIMPAN");
                MenuListCustomer activity = (MenuListCustomer) getActivity();
                Menu nav_Menu = activity.nvDrawer.getMenu();
                nav_Menu.findItem(R.id.nav_TidakDikunjungi_fragment).setEnabled(false);
            }
        });

    }

    /**
     * Non-cancelable dialog with title ket, message msg, the cleaning icon and an OK button that
     * closes it; both alert and save reach it on the UI thread.
     */
    private void Alert(String msg, String ket) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle(ket);
            alertDialog.setMessage(msg);
            alertDialog.setIcon(R.drawable.ic_cleaning);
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
