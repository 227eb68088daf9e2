/*
 * Edits the profile of one customer in a WebView form. On creation it starts a background fetch of
 * config.soff for the logged-in user, which IDcustomer_Dialog uses as its search value. It also
 * registers location listeners that keep config.latt and config.longi current. The page calls
 * callDialog to pick a customer, reads the fields loaded into config through getIDcust and
 * dtailIDcust, and sends edits back through callSaveData, which merges them with config values
 * into an mvitem and saves them in the background. State moves between screens through static
 * config fields, and onResume reloads the page so it picks up what the dialog stored.
 */
package sydavex.mds.menu;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import sydavex.mds.Login;
import sydavex.mds.R;
import sydavex.mds.clsumum.config;
import sydavex.mds.clsumum.mvitem;
import sydavex.mds.webservice.GET_SP_MV_DET;
import sydavex.mds.webservice.SP_SAVE_MV;

public class MastercustProfile extends AppCompatActivity {

    WebView myWebView;
    LocationManager locationManager;
    Location mLocation;
    /**
     * removeUpdates needs the same listener objects that were registered, so they are kept here.
     */
    List<LocationListener> mListeners = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // getSoff runs on its own thread, so config.soff is set only when the reply arrives; a
        // search started before that uses whatever config.soff held.
        getSoff();//Untuk id user(soff) di search id customer
        find_Location();

        myWebView=(WebView)findViewById(R.id.webview);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.addJavascriptInterface(new WebAppInterface(this),"JSIAndroid");
        myWebView.loadUrl("file:///android_asset/bootstrap3/customer-profile.html");
    }
    /**
     * Registers a listener on every enabled provider with minTime 0 and minDistance 0. Whichever
     * provider reports last sets config.latt and config.longi. Each call first removes the
     * listeners of the call before, and onDestroy removes them.
     */
    public void find_Location() {
        Log.d("Find Location", "in find_location");
        locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        for (LocationListener alistener : mListeners) locationManager.removeUpdates(alistener);
        mListeners.clear();
        // Only enabled providers are returned; with none enabled, no listener is registered and
        // config.latt and config.longi keep their old values.
        List<String> providers = locationManager.getProviders(true);
        for (String provider : providers) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // On API 23 and up, if neither location permission is held, fine location is
                // requested under code 100 and the loop breaks, so this call registers no
                // listener. A later find_Location call, such as callRefreshLattLong, registers
                // them once permission is granted.
                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        &&
                        checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // No explanation needed; request the permission
                    requestPermissions(
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            100);

                    break;

                }
            }
            LocationListener alistener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // config.latt and config.longi stay as they were until the first fix; saveData
                    // treats 0 in either as no fix.
                    config.latt = location.getLatitude();
                    config.longi = location.getLongitude();
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                @Override
                public void onProviderEnabled(String provider) {

                    Toast.makeText(getApplicationContext(), "Gps Enabled", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onProviderDisabled(String provider) {
                    Toast.makeText(getApplicationContext(), "Gps Disabled", Toast.LENGTH_SHORT).show();
                }
            };
            mListeners.add(alistener);
            locationManager.requestLocationUpdates(provider, 0, 0, alistener);
        }
    }

    /**
     * values comes from the page as "tipelok~freezer~competitors", with competitors separated by
     * commas. Name, address and coordinates always come from config, and the page fields fill
     * slots 6, 7 and 10 only when non-empty. The request runs on a new thread behind a
     * non-cancelable progress dialog, which every path dismisses on the UI thread.
     */
    private void saveData(final String values){
        final ProgressDialog progressDialog=new ProgressDialog(MastercustProfile.this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Simpan...");
        progressDialog.show();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread t=new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Slots 2, 4, 8 and 9 take the values that IDcustomer_Dialog and the location
                    // listeners left in config.
                    mvitem amvitem = new mvitem();
                    amvitem.SetData(2, config.namacust); //NamaCust
                    amvitem.SetData(4, config.alamatcust); //Alamat
                    amvitem.SetData(8, String.valueOf(config.latt)); //Latitude
                    amvitem.SetData(9, String.valueOf(config.longi)); //Longitude
                    // A latitude or longitude of exactly 0 counts as no fix. The alert is shown
                    // and nothing is saved, so the stored profile is not overwritten.
                    if (config.latt!=0 && config.longi!=0){
                        // "~~" means all three page fields are empty, and nothing is added.
                        // Otherwise split drops trailing empty strings, so "A~~" gives {"A"} with
                        // n equal to 1, and the n checks keep short arrays from being indexed past
                        // their end.
                        if (!values.equals("~~")){
                            String[] sdata = values.split("\\~");
                            int n = sdata.length;
                            if (n > 0) {
                                if (!sdata[0].equals(""))
                                amvitem.SetData(6, sdata[0]); //TipeLok
                            }
                            if (n > 1) {
                                if (!sdata[1].equals(""))
                                amvitem.SetData(7, sdata[1]); //Freezer_Fridge
                            }
                            if (n > 2) {
                                if (!sdata[2].equals("")) {
                                    // Each competitor goes into its own numbered value of slot 10,
                                    // starting from 1; "X,Y" sets (10,1) to "X" and (10,2) to "Y".
                                    String[] acompetitor = sdata[2].split(",");
                                    for (int i = 0; i < acompetitor.length; i++) {
                                        amvitem.SetData(10, i + 1, acompetitor[i]);
                                    }
                                }
                            }
                        }
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Alert("Terdapat kendala saat mendapat koordinat lokasi.\nSilahkan cek pengaturan lokasi smartphone Anda","PERINGATAN !!!");
                            }
                        });
                        // Returning here skips the save; the dialog is dismissed by the runnable
                        // posted just above.
                        return;
                    }

                    SP_SAVE_MV aSPSave = new SP_SAVE_MV();
                    String amv=amvitem.Contents();
                    // The record is saved under config.idcust, the customer chosen in
                    // IDcustomer_Dialog.
                    aSPSave.save_sp(config.serverdb,"1",config.idcust,amv,"1","SD.MasterCustProf_Save","");
                    final String _DispMsg=aSPSave.get_DispMsg();
                    final String _ErrMsg=aSPSave.getIErrMsg();

                    // The display message decides the outcome: null means failure and the error
                    // message is toasted; otherwise the display message is shown as success.
                    if (_DispMsg==null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Toast.makeText(MastercustProfile.this, _ErrMsg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Toast.makeText(MastercustProfile.this, _DispMsg, Toast.LENGTH_SHORT).show();
                                // Clearing config.idcust before the reload makes getIDcust return
                                // "" to the reloaded page.
                                config.idcust="";
                                myWebView.reload();
                            }
                        });
                    }
                }catch(final Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(MastercustProfile.this, e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        t.start();
    }

    /**
     * Looks up the logged-in user's soff value on a new thread, passing the user ID in slots 1 and
     * 2 and "SOFF" as the last argument, and stores it in config.soff for IDcustomer_Dialog's
     * search. A server error is toasted; an exception is only printed.
     */
    public void getSoff(){
        Thread t=new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Looper.prepare();
                    String param="SOFF";
                    mvitem amvitem = new mvitem();
                    amvitem.SetData(1, config.myuser.get_IdUser());
                    amvitem.SetData(2, config.myuser.get_IdUser());

                    GET_SP_MV_DET aspget = new GET_SP_MV_DET();
                    String amv=amvitem.Contents();
                    aspget.get_sp(config.serverdb,"",config.myuser.get_IdUser(),amv,"[IT].[TestFotocust]","",param);

                    String aErrmsg = aspget.getIErrMsg();
                    Log.d("ADebugTag", "aErrmsg: " + aErrmsg);

                    if (aErrmsg==null) {
                        config.soff = aspget.get_at1();

                    }else {
                        final String adata = aErrmsg;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MastercustProfile.this, adata, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    // nothing is left for this thread's looper: loop returns and the thread ends
                    Looper.myLooper().quit();
                    Looper.loop();
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    public class WebAppInterface {
        Context mContext;
        WebAppInterface(Context c){
            mContext=c;
        }

        /**
         * Gives the page "" instead of null; after a save or a back press, config.idcust is "" as
         * well.
         */
        @JavascriptInterface
        public String getIDcust(){
            return config.idcust !=null ? config.idcust :"";
        }

        @JavascriptInterface
        public void callDialog(){
            Intent intent = new Intent(MastercustProfile.this, IDcustomer_Dialog.class);
            startActivity(intent);
        }

        /**
         * Returns "namacust~alamatcust~tipelok~freezer~competitors" from config, with competitors
         * joined by ","; for example, competitor {"X","Y"} ends the string with "~X,Y". A tipelok
         * or freezer equal to config.VN is blanked in config itself, not only in the reply.
         */
        @JavascriptInterface
        public String dtailIDcust(){
            String jcomp = null;
            // A field equal to config.VN is sent as "". For competitors only the first element is
            // tested.
            if (config.competitor[0].matches(Character.toString(config.VN))){
                jcomp="";
            }else {
                jcomp = TextUtils.join(",", config.competitor);
            }
            if (config.tipelok.matches(Character.toString(config.VN))){
                config.tipelok="";
            }
            if (config.freezer.matches(Character.toString(config.VN))){
                config.freezer="";
            }
            return config.namacust+ "~" +config.alamatcust+ "~" +config.tipelok+ "~" +config.freezer+ "~" +jcomp;

        }

        @JavascriptInterface
        public double getValueLatt(){
            return config.latt;
        }

        @JavascriptInterface
        public double getValueLongi(){
            return config.longi;
        }

        @JavascriptInterface
        public void callMap(){
            Intent intent = new Intent(MastercustProfile.this, MapLocation.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void callRefreshLattLong(){
            // Lets the page re-register listeners, for example after location permission was
            // granted or a provider was switched on.
            find_Location();
        }

        @JavascriptInterface
        public void callSaveData(String values){
            saveData(values);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so that no listener keeps writing config after the activity is destroyed.
        for (LocationListener alistener : mListeners) locationManager.removeUpdates(alistener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume makes the page read getIDcust and dtailIDcust again, which
        // picks up what IDcustomer_Dialog stored before it finished.
        myWebView.loadUrl("file:///android_asset/bootstrap3/customer-profile.html");
    }

    /**
     * Shows a dialog titled with ket that can only be closed with its OK button.
     */
    private void Alert(String msg, String ket){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(ket);
        alertDialog.setMessage(msg);
        alertDialog.setIcon(R.mipmap.ic_campina);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Replaces the default back action. A non-null error on config.myuser clears
     * config.configAdapter and opens Login; otherwise MenuActivity is opened. Either way this
     * activity finishes and config.idcust is cleared.
     */
    @Override
    public void onBackPressed() {
        if ( config.myuser.get_ErrMsg()!=null){
            config.configAdapter.deleteAll();
            startActivity(new Intent(MastercustProfile.this,Login.class));
            finish();
        }else{
            startActivity(new Intent(MastercustProfile.this,MenuActivity.class));
            finish();
        }
        config.idcust="";
        myWebView.reload();
    }

}
