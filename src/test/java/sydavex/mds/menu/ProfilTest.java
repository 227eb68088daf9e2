/*
 * Tests the customer profile screen together with its ID search dialog and map screen. Values come
 * from the customer records the service serves and stores. profile() logs in, opens the profile
 * from menu item 2, and waits until the screen has loaded soff. search() opens the dialog, submits
 * the text, and waits until the result list has a JS interface. choose() picks an id and waits for
 * the dialog to finish. Location fixes are fed through ShadowLocationManager, and the helpers wait
 * for background work through waitFor.
 */
package sydavex.mds.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sydavex.mds.MdsTestBase;
import sydavex.mds.R;
import sydavex.mds.clsumum.config;

/** The customer profile against the service stand-in. */
public class ProfilTest extends MdsTestBase {

    /**
     * The config fields are static and last across tests; resetting them here lets profile's wait
     * for soff depend on the current screen, and means there is no location fix until a test sets
     * one.
     */
    @Before
    public void noFixYet() {
        config.soff = null;
        config.latt = 0;
        config.longi = 0;
    }

    private static MastercustProfile profile(String iUser) {
        MenuActivity amenu = login(iUser);
        ((MenuActivity.WebAppInterface) jsi(amenu, R.id.webview)).goToNewActivity(2);
        MastercustProfile aprof = start(MastercustProfile.class, shadowOf(amenu).getNextStartedActivity());
        // soff is filled by the screen's background load; for MDS01 it becomes "1001".
        waitFor(() -> config.soff != null);
        return aprof;
    }

    /** "Cari ID" on the profile page, then the search form; gives the dialog with its result list. */
    private static IDcustomer_Dialog search(MastercustProfile iProf, String iText) {
        MastercustProfile.WebAppInterface ajsi = jsi(iProf, R.id.webview);
        ajsi.callDialog();
        IDcustomer_Dialog adialog = start(IDcustomer_Dialog.class, shadowOf(iProf).getNextStartedActivity());
        ((IDcustomer_Dialog.JavaScriptInterface) jsi(adialog, R.id.webview)).onSearchClick(iText);
        // The result list's web view has no JS interface until the search results are shown.
        waitFor(() -> jsi(adialog, R.id.webview2) != null);
        return adialog;
    }

    private static void choose(IDcustomer_Dialog iDialog, String iId) {
        ((IDcustomer_Dialog.JavaScriptInterface) jsi(iDialog, R.id.webview2)).chooseID(iId);
        waitFor(iDialog::isFinishing);
    }

    @Test
    public void searchChooseLocateSaveAndReadBack() {
        MastercustProfile aprof = profile("MDS01");
        assertEquals("1001", config.soff);
        IDcustomer_Dialog adialog = search(aprof, "10010");
        // Matching ids are joined with "~"; all four ids begin with "10010".
        assertEquals("100101~100102~100103~100104",
                ((IDcustomer_Dialog.JavaScriptInterface) jsi(adialog, R.id.webview2)).getValueIDcust());
        choose(adialog, "100102");
        MastercustProfile.WebAppInterface ajsi = jsi(aprof, R.id.webview);
        assertEquals("100102", ajsi.getIDcust());
        // Gives name~address followed by three empty fields; after the save below they hold the
        // three "~" parts of the saved text.
        assertEquals("Warung Bu Tini~Jl. Kenanga No. 5, Bekasi~~~", ajsi.dtailIDcust());

        Location afix = new Location(LocationManager.GPS_PROVIDER);
        afix.setLatitude(-6.25);
        afix.setLongitude(106.99);
        // simulateLocation hands the fix to the registered listeners, and idling the looper
        // delivers it before the latitude is read.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(afix);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(-6.25, ajsi.getValueLatt(), 0);
        ajsi.callMap();
        MapLocation amap = start(MapLocation.class, shadowOf(aprof).getNextStartedActivity());
        assertEquals(106.99, ((MapLocation.WebAppInterface) jsi(amap, R.id.webview)).getValueLongi(), 0);

        ajsi.callSaveData("Warung~Freezer~Walls,Aice");
        waitFor(() -> "Profil customer 100102 tersimpan".equals(ShadowToast.getTextOfLatestToast()));
        // A successful save clears the chosen id.
        assertEquals("", ajsi.getIDcust());
        // The third part of the saved text, "Walls,Aice", is stored on the service with config.VM
        // in place of the comma; field 8 holds the latitude as text.
        assertEquals("Walls" + config.VM + "Aice", server.customerField("100102", 10));
        assertEquals("-6.25", server.customerField("100102", 8));

        // A name search, "Warung Bu", finds the same customer, and the details now show the saved
        // values.
        choose(search(aprof, "Warung Bu"), "100102");
        assertEquals("Warung Bu Tini~Jl. Kenanga No. 5, Bekasi~Warung~Freezer~Walls,Aice", ajsi.dtailIDcust());

        aprof.onBackPressed();
        assertEquals(MenuActivity.class.getName(), shadowOf(aprof).getNextStartedActivity().getComponent().getClassName());
        workersEnded(MastercustProfile.class, IDcustomer_Dialog.class);
    }

    @Test
    public void searchWithoutMatchListsNothing() {
        IDcustomer_Dialog adialog = search(profile("MDS01"), "100201");
        assertEquals("", ((IDcustomer_Dialog.JavaScriptInterface) jsi(adialog, R.id.webview2)).getValueIDcust());
    }

    @Test
    public void saveWithoutLocationWarnsAndSendsNothing() {
        // No location fix is simulated, so latitude stays at the 0 set by noFixYet.
        MastercustProfile aprof = profile("MDS02");
        choose(search(aprof, "100202"), "100202");
        ((MastercustProfile.WebAppInterface) jsi(aprof, R.id.webview)).callSaveData("Kios~Freezer~Aice");
        workersEnded(MastercustProfile.class, IDcustomer_Dialog.class);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView amsg = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // Saving without a fix shows a location warning and leaves no progress dialog showing.
        assertTrue(amsg.getText().toString().startsWith("Terdapat kendala saat mendapat koordinat lokasi"));
        for (Dialog adlg : ShadowDialog.getShownDialogs()) assertFalse(adlg instanceof ProgressDialog && adlg.isShowing());
        // Nothing was sent: the latitude stays empty and field 6 keeps "Warung" rather than
        // "Kios".
        assertEquals("", server.customerField("100202", 8));
        assertEquals("Warung", server.customerField("100202", 6));
    }

    @Test
    public void refreshKeepsOneListenerPerProviderAndLeavingRemovesThem() {
        login("MDS01");
        ActivityController<MastercustProfile> actl = Robolectric.buildActivity(MastercustProfile.class).setup();
        ShadowLocationManager alm = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        // Counts the listeners the screen registered during setup; refreshing must not add more.
        int ajml = alm.getLocationUpdateListeners().size();
        assertTrue(ajml > 0);
        ((MastercustProfile.WebAppInterface) jsi(actl.get(), R.id.webview)).callRefreshLattLong();
        assertEquals(ajml, alm.getLocationUpdateListeners().size());
        // Pausing, stopping and destroying the screen removes every listener it registered.
        actl.pause().stop().destroy();
        assertEquals(0, alm.getLocationUpdateListeners().size());
    }
}
