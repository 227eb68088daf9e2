/*
 * Logs in and opens a customer's visit screen through the MdsTestBase helpers, then drives a form
 * the way its page and the camera would. Each test checks the stored record through trans() and
 * the customer flag through custflagAdapter. Most tests also reopen the form or the screen to
 * confirm that it shows what was saved. dariBridge calls a form from a thread other than the UI
 * thread, as the page's bridge does, and pesan reads the dialog that reports the save.
 */
package sydavex.mds.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sydavex.mds.MdsTestBase;
import sydavex.mds.R;
import sydavex.mds.clsumum.config;
import sydavex.mds.clsumum.mvitem;
import sydavex.mds.menu.ListCustomer;
import sydavex.mds.menu.MenuActivity;

/** The customer list, the visit drawer and its six forms. */
public class KunjunganTest extends MdsTestBase {

    /**
     * Forms push results to their page as javascript: URLs, so the last loaded URL shows what the
     * page was told.
     */
    private static String lastUrl(Fragment iForm) {
        return shadowOf((WebView) iForm.getView().findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /**
     * Reads the item's current state, so it works for the open activity and for a newly started
     * one alike.
     */
    private static boolean enabled(MenuListCustomer iAct, int iItem) {
        return iAct.nvDrawer.getMenu().findItem(iItem).isEnabled();
    }

    /** Calls the form as its page does: through the bridge, on a thread other than the UI's. */
    private static void dariBridge(Runnable iPanggil) throws InterruptedException {
        // the screen is drawn first, as it is when the user presses a button on the page
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A one-element array lets the lambda hand its throwable back; it is rethrown on the test
        // thread so a failing save fails the test.
        Throwable[] agagal = new Throwable[1];
        Thread at = new Thread(() -> {
            try {
                iPanggil.run();
            } catch (Throwable e) {
                agagal[0] = e;
            }
        });
        // join makes the call finish before the test goes on; anything it posted to the main
        // looper waits for the idle() below.
        at.start();
        at.join();
        // Runs what the call posted, such as the result dialog and drawer item changes.
        shadowOf(Looper.getMainLooper()).idle();
        if (agagal[0] != null) throw new AssertionError(agagal[0]);
    }

    /**
     * The forms report a save in a dialog's message view, and this reads the latest one.
     */
    private static String pesan() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void customerListShowsRouteWithVisitStateAndOpensVisit() throws Exception {
        MenuActivity amenu = login("MDS01");
        ((MenuActivity.WebAppInterface) jsi(amenu, R.id.webview)).goToNewActivity(1);
        ListCustomer alist = start(ListCustomer.class, shadowOf(amenu).getNextStartedActivity());
        ListCustomer.WebAppInterface ajsi = jsi(alist, R.id.webview);
        // The route list comes as {"cust":[...]}; the second entry has no "nilai" key because that
        // customer has no visit yet.
        JSONArray acust = new JSONObject(ajsi.sendJSONtoHtml()).getJSONArray("cust");
        assertEquals(3, acust.length());
        assertEquals("100102", acust.getJSONObject(1).getString("idCust"));
        assertEquals("Warung Bu Tini", acust.getJSONObject(1).getString("nama"));
        assertFalse(acust.getJSONObject(1).has("nilai"));

        // Picking a customer starts the visit screen under its name; with no flag stored, every
        // item is enabled.
        ajsi.MenuListCust("100102", "Warung Bu Tini");
        MenuListCustomer avisit = start(MenuListCustomer.class, shadowOf(alist).getNextStartedActivity());
        assertEquals("Warung Bu Tini", avisit.getTitle().toString());
        assertTrue(enabled(avisit, R.id.nav_TampakDepan_fragment));
        assertTrue(enabled(avisit, R.id.nav_TidakDikunjungi_fragment));
    }

    @Test
    public void tampakDepanSavesPhotoAndNoteAndShowsThemAgain() throws Exception {
        MenuListCustomer avisit = visit("MDS01", "100101");
        CameraFragment aform = open(avisit, R.id.nav_TampakDepan_fragment);
        assertEquals("tampak depan", config.Tcoltrans);
        CameraFragment.WebAppInterface ajsi = jsi(aform);
        assertEquals(0, ajsi.sendTipe());

        // The take button starts the camera request; takePhoto writes the file and returns
        // RESULT_OK.
        aform.getView().findViewById(R.id.fabtakecamera).performClick();
        String afoto = takePhoto(avisit);
        assertEquals(2, ajsi.sendTipe());
        assertEquals(afoto, ajsi.postFototoHtml());
        View asave = avisit.findViewById(R.id.fabsavecamera);
        assertEquals(View.VISIBLE, asave.getVisibility());
        // The save button asks the page for its data through evaluateJavascript; the callback gets
        // the page's "path~note" answer as a JSON string.
        asave.performClick();
        // the page's answer to sendDataJSF, JSON-encoded as evaluateJavascript hands it over
        shadowOf((WebView) aform.getView().findViewById(R.id.webview)).getLastEvaluatedJavascriptCallback()
                .onReceiveValue("\"" + afoto + "~Toko buka\"");

        // Attribute 2 holds the customer id, 7 the photo path and 8 the note after the ~.
        mvitem arec = trans("100101", "tampak depan");
        assertEquals("100101", arec.GetData(2));
        assertEquals(afoto, arec.GetData(7));
        assertEquals("Toko buka", arec.GetData(8));
        // A visit save stores flag "1" and disables Tidak Dikunjungi in the same activity without
        // a restart.
        assertEquals("1", config.custflagAdapter.CustFlagStatus("100101"));
        assertFalse(enabled(avisit, R.id.nav_TidakDikunjungi_fragment));
        assertEquals(View.GONE, asave.getVisibility());

        aform = open(avisit, R.id.nav_TampakDepan_fragment);
        ajsi = jsi(aform);
        assertEquals(1, ajsi.sendTipe());
        assertEquals(afoto + "~Toko buka", ajsi.postFototoHtml2());

        // A new visit screen reads the stored flag "1": only Tidak Dikunjungi is disabled.
        MenuListCustomer again = start(MenuListCustomer.class, new Intent());
        assertFalse(enabled(again, R.id.nav_TidakDikunjungi_fragment));
        assertTrue(enabled(again, R.id.nav_Cleaning_fragment));
    }

    @Test
    public void olderDeviceSavesThroughTheBridgeAlsoWithEmptyNote() throws Exception {
        MenuListCustomer avisit = visit("MDS01", "100103");
        CameraFragment aform = open(avisit, R.id.nav_TampakDepan_fragment);
        CameraFragment.WebAppInterface ajsi = jsi(aform);
        aform.getView().findViewById(R.id.fabtakecamera).performClick();
        String afoto = takePhoto(avisit);
        // Saves straight through the bridge with "path~"; the empty text after ~ is stored as an
        // empty note.
        dariBridge(() -> ajsi.getDataforSaving(afoto + "~"));

        mvitem arec = trans("100103", "tampak depan");
        assertEquals(afoto, arec.GetData(7));
        assertEquals("", arec.GetData(8));
        assertFalse(enabled(avisit, R.id.nav_TidakDikunjungi_fragment));
        // After the save the form reports 1 (saved record) without being reopened.
        assertEquals(1, ajsi.sendTipe());
    }

    @Test
    public void tidakDikunjungiDisablesTheOtherForms() throws Exception {
        MenuListCustomer avisit = visit("MDS01", "100102");
        CameraFragment aform = open(avisit, R.id.nav_TidakDikunjungi_fragment);
        // The form reports the Tcoltrans that the drawer set for this item.
        assertEquals("tidak dikunjungi", ((CameraFragment.WebAppInterface) jsi(aform)).sendTipeClass());
        aform.getView().findViewById(R.id.fabtakecamera).performClick();
        String afoto = takePhoto(avisit);
        ((CameraFragment.WebAppInterface) jsi(aform)).getDataforSaving(afoto + "~Toko tutup");

        assertEquals("Toko tutup", trans("100102", "tidak dikunjungi").GetData(8));
        // A not-visited save stores flag "0"; both the open activity and a new one disable the
        // five visit forms and leave Tidak Dikunjungi and Sinkronisasi enabled.
        assertEquals("0", config.custflagAdapter.CustFlagStatus("100102"));
        MenuListCustomer again = start(MenuListCustomer.class, new Intent());
        for (MenuListCustomer a : new MenuListCustomer[]{avisit, again}) {
            for (int aitem : new int[]{R.id.nav_TampakDepan_fragment, R.id.nav_Cleaning_fragment,
                    R.id.nav_DisplayProduk_fragment, R.id.nav_POSMaterial_fragment, R.id.nav_InfoLain_fragment}) {
                assertFalse(enabled(a, aitem));
            }
            assertTrue(enabled(a, R.id.nav_TidakDikunjungi_fragment));
            assertTrue(enabled(a, R.id.nav_Sinkronisasi_fragment));
        }
    }

    @Test
    public void displayProdukSavesEachFreezerPhotoAndNote() throws Exception {
        MenuListCustomer avisit = visit("MDS01", "100101");
        DisplayProduk aform = open(avisit, R.id.nav_DisplayProduk_fragment);
        DisplayProduk.WebAppInterface ajsi = jsi(aform);
        // This customer has two freezers, the same count that getFreezerCount gives in LoginTest.
        JSONArray afrz = new JSONObject(ajsi.sendJSONtoHtml()).getJSONArray("freezer");
        assertEquals(2, afrz.length());
        assertEquals("FRZ-0002", afrz.getJSONObject(1).getString("idaset"));
        assertFalse(ajsi.cekIDsafe());

        ajsi.callCamera();
        String afoto = takePhoto(avisit);
        // The photo path reaches the page as a setPathImage call.
        assertEquals("javascript:setPathImage('" + afoto + "');", lastUrl(aform));
        // One save per freezer with a 1-based index; freezer 1 goes with an empty path and freezer
        // 2 with the photo.
        for (int i = 0; i < 2; i++) {
            JSONObject aisi = afrz.getJSONObject(i).put("path", i == 1 ? afoto : "").put("ket", "rapi " + i);
            String adata = new JSONObject().put("freezer", aisi).toString();
            int aidx = i + 1;
            dariBridge(() -> ajsi.getDataforSaving(adata, aidx));
        }
        assertEquals("Data Display Produk berhasil disimpan...", pesan());

        mvitem arec = trans("100101", "display produk");
        // Freezer n's data is value n of each attribute: 7 holds the asset ids, 9 the paths and 10
        // the notes.
        assertEquals("FRZ-0001", arec.GetData(7, 1));
        assertEquals(afoto, arec.GetData(9, 2));
        assertEquals("rapi 1", arec.GetData(10, 2));
        assertEquals("1", config.custflagAdapter.CustFlagStatus("100101"));
        assertFalse(enabled(avisit, R.id.nav_TidakDikunjungi_fragment));

        // Reopening the form shows freezer 2's saved path next to its description.
        aform = open(avisit, R.id.nav_DisplayProduk_fragment);
        JSONObject akedua = new JSONObject(((DisplayProduk.WebAppInterface) jsi(aform)).sendJSONtoHtml())
                .getJSONArray("freezer").getJSONObject(1);
        assertEquals(afoto, akedua.getString("path"));
        assertEquals("Freezer Display Kaca 150L", akedua.getString("Desk"));
    }

    @Test
    public void cleaningSavesThreePhotosAndActivities() throws Exception {
        MenuListCustomer avisit = visit("MDS01", "100101");
        Cleaning aform = open(avisit, R.id.nav_Cleaning_fragment);
        Cleaning.WebAppInterface ajsi = jsi(aform);
        // A slot without a photo gives the not-found image.
        assertEquals("img/not-found.jpg", ajsi.sendBitmaptoHtml(0));
        String[] afoto = new String[3];
        for (int i = 0; i < 3; i++) {
            ajsi.callCamera(i);
            afoto[i] = takePhoto(avisit);
            // Slots 0 to 2 reach the page as 1 to 3.
            assertEquals("javascript:setPathImage('" + (i + 1) + "','" + afoto[i] + "');", lastUrl(aform));
            assertEquals(afoto[i], ajsi.sendBitmaptoHtml(i));
        }
        JSONObject aisi = new JSONObject().put("path1", afoto[0]).put("path2", afoto[1]).put("path3", afoto[2])
                .put("aktivitas1", 1).put("aktivitas2", 0).put("aktivitas3", 1);
        String adata = new JSONObject().put("freezer", aisi).toString();
        // Only freezer 2 is saved, yet attribute 7 lists both freezers' ids, and freezer 1's other
        // values stay empty.
        dariBridge(() -> ajsi.getDataforSaving(adata, 2));
        assertEquals("Data Cleaning berhasil disimpan...", pesan());

        mvitem arec = trans("100101", "cleaning");
        assertEquals(2, arec.DCount(7));
        assertEquals("FRZ-0001", arec.GetData(7, 1));
        // Attributes 9 to 11 hold path1 to path3 and attribute 12 holds aktivitas1, one value per
        // freezer.
        assertEquals("", arec.GetData(9, 1));
        assertEquals(afoto[2], arec.GetData(11, 2));
        assertEquals("1", arec.GetData(12, 2));
        assertEquals("1", config.custflagAdapter.CustFlagStatus("100101"));

        aform = open(avisit, R.id.nav_Cleaning_fragment);
        JSONObject akedua = new JSONObject(((Cleaning.WebAppInterface) jsi(aform)).sendJSONtoHtml())
                .getJSONArray("freezer").getJSONObject(1);
        assertEquals(afoto[1], akedua.getString("path2"));
        assertEquals(1, akedua.getInt("aktivitas3"));
    }

    @Test
    public void posMaterialSavesFiveValuesPerFreezer() throws Exception {
        MenuListCustomer avisit = visit("MDS01", "100103");
        POSMaterial aform = open(avisit, R.id.nav_POSMaterial_fragment);
        POSMaterial.WebAppInterface ajsi = jsi(aform);
        JSONObject afrz = new JSONObject(ajsi.sendJSONtoHtml()).getJSONArray("freezer").getJSONObject(0);
        assertEquals("FRZ-0003", afrz.getString("idaset"));
        afrz.put("pos1", 1).put("pos2", 2).put("pos3", 0).put("pos4", 1).put("pos5", 3);
        String adata = new JSONObject().put("freezer", afrz).toString();
        dariBridge(() -> ajsi.getDataforSaving(adata, 1));
        assertEquals("Data POS Material berhasil disimpan...", pesan());

        assertEquals("3", trans("100103", "pos material").GetData(13, 1));
        assertEquals("1", config.custflagAdapter.CustFlagStatus("100103"));
        aform = open(avisit, R.id.nav_POSMaterial_fragment);
        afrz = new JSONObject(((POSMaterial.WebAppInterface) jsi(aform)).sendJSONtoHtml())
                .getJSONArray("freezer").getJSONObject(0);
        assertEquals(2, afrz.getInt("pos2"));
        assertEquals(3, afrz.getInt("pos5"));
    }

    @Test
    public void infoLainSavesFreezersAndCompetitorsWithPhoto() throws Exception {
        MenuListCustomer avisit = visit("MDS01", "100101");
        InfoLain aform = open(avisit, R.id.nav_InfoLain_fragment);
        InfoLain.WebAppInterface ajsi = jsi(aform);
        // The panel starts at 0; the competitor button switches it to 1, tells the page
        // setPanelFreezer('1') and marks the button selected.
        assertEquals(0, ajsi.sendTipeBtn());
        aform.getView().findViewById(R.id.btn_competitor).performClick();
        assertEquals(1, ajsi.sendTipeBtn());
        assertEquals("javascript:setPanelFreezer('1');", lastUrl(aform));
        assertTrue(aform.getView().findViewById(R.id.btn_competitor).isSelected());

        ajsi.callCamera();
        String afoto = takePhoto(avisit);
        assertEquals("javascript:setPathImage('" + afoto + "');", lastUrl(aform));
        // The page data holds a campina array and a kompetitor array; the test fills the first
        // freezer and adds one competitor with the photo.
        JSONObject adata = new JSONObject(ajsi.sendDatatoHtml());
        adata.getJSONArray("campina").getJSONObject(0).put("kartu", 1).put("lokasi", 0).put("temperatur", "-18");
        adata.getJSONArray("kompetitor").put(new JSONObject().put("nama", "Walls").put("ukuran", "200L")
                .put("jumlah", "1").put("posisi", "depan").put("pathGambar", afoto));
        String asimpan = adata.toString();
        dariBridge(() -> ajsi.getDataforSaving(asimpan));
        assertEquals("Data Informasi Lain berhasil disimpan...", pesan());

        mvitem arec = trans("100101", "info lain");
        // Attribute 9 value n is freezer n's kartu, which stays "" for the untouched freezer;
        // attribute 17 holds the competitor photo.
        assertEquals("1", arec.GetData(9, 1));
        assertEquals("", arec.GetData(9, 2));
        assertEquals(afoto, arec.GetData(17, 1));
        assertEquals("1", config.custflagAdapter.CustFlagStatus("100101"));

        aform = open(avisit, R.id.nav_InfoLain_fragment);
        adata = new JSONObject(((InfoLain.WebAppInterface) jsi(aform)).sendDatatoHtml());
        assertEquals("-18", adata.getJSONArray("campina").getJSONObject(0).getString("temperatur"));
        assertEquals(2, adata.getJSONArray("campina").getJSONObject(1).getInt("kartu"));
        assertEquals("Walls", adata.getJSONArray("kompetitor").getJSONObject(0).getString("nama"));
    }

    @Test
    public void cancelledCaptureSavesNothing() {
        MenuListCustomer avisit = visit("MDS01", "100101");
        CameraFragment aform = open(avisit, R.id.nav_TampakDepan_fragment);
        aform.getView().findViewById(R.id.fabtakecamera).performClick();
        Intent areq = shadowOf(avisit).getNextStartedActivityForResult().intent;
        shadowOf(avisit).receiveResult(areq, Activity.RESULT_CANCELED, null);
        assertEquals("Image Capture Failed", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, avisit.findViewById(R.id.fabsavecamera).getVisibility());
        assertNull(trans("100101", "tampak depan"));
    }
}
