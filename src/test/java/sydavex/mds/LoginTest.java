/*
 * Drives Login through its page bridge against the server that MdsTestBase points config.Url at.
 * The tests cover a successful login that stores the route and keeps the credentials, a rejected
 * user, an automatic login with a kept user, and a login over a database of an older schema
 * version.
 */
package sydavex.mds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sydavex.mds.clsumum.ConfigAdapter;
import sydavex.mds.clsumum.DBHelper;
import sydavex.mds.clsumum.config;
import sydavex.mds.menu.MenuActivity;

public class LoginTest extends MdsTestBase {

    @Test
    public void loginStoresRouteKeepsUserAndOpensMenu() {
        // The base helper calls callLogin and waits for the started menu activity, then starts it.
        MenuActivity amenu = login("MDS01");

        assertEquals("24030001", config.myDSR.get_noDSR());
        assertEquals("Budi Santoso", config.myDSR.get_NamaPersonal());
        // The route's three customers are in the local table; column 0 is the id and column 1 the
        // name.
        Cursor acust = config.custAdapter.getAllCust();
        assertEquals(3, acust.getCount());
        assertEquals("100101", acust.getString(0));
        assertEquals("Toko Sumber Rejeki", acust.getString(1));
        assertEquals(2, config.asetAdapter.getFreezerCount("100101"));
        assertEquals(0, config.asetAdapter.getFreezerCount("100102"));
        // Both credentials are kept after success, and the next start of Login reads them.
        assertEquals("MDS01", config.configAdapter.Get1value(ConfigAdapter._tipe_user));
        assertEquals("rahasia", config.configAdapter.Get1value(ConfigAdapter._tipe_passwd));
        assertEquals(server.url(), config.Url);
        MenuActivity.WebAppInterface ajsi = jsi(amenu, R.id.webview);
        assertEquals("MDS01,Budi Santoso,24030001", ajsi.sendDatatoHtml());
    }

    @Test
    public void unknownUserSeesServerMessageAndStays() {
        Login alogin = Robolectric.buildActivity(Login.class).setup().get();
        Login.WebAppInterface ajsi = jsi(alogin, R.id.webview);
        ajsi.callLogin("XX99", "x");
        // login() runs on its own thread, so the test idles the main looper until the posted alert
        // appears.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        android.support.v7.app.AlertDialog adlg = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        TextView amsg = adlg.findViewById(android.R.id.message);
        assertEquals("User XX99 tidak terdaftar", amsg.getText().toString());
        // No activity is started and Login is not finishing: the user stays on the page.
        assertNull(shadowOf(alogin).getNextStartedActivity());
        assertFalse(alogin.isFinishing());
        // The failed attempt stored nothing; Get1value gives "" when no user is kept.
        assertEquals("", config.configAdapter.Get1value(ConfigAdapter._tipe_user));
    }

    @Test
    public void keptUserLogsStraightIn() {
        // The first login stores MDS02; a second Login then logs in from onCreate alone, with no
        // bridge call.
        login("MDS02");
        Login alogin = Robolectric.buildActivity(Login.class).setup().get();
        waitFor(() -> shadowOf(alogin).peekNextStartedActivity() != null);
        assertEquals(MenuActivity.class.getName(),
                shadowOf(alogin).getNextStartedActivity().getComponent().getClassName());
        assertTrue(alogin.isFinishing());
        assertEquals("24030002", config.myDSR.get_noDSR());
    }

    @Test
    public void installOfAnOlderSchemaLogsInAfterTheUpgrade() {
        // Leaves a database one version below the current one with only the config table, so
        // opening the adapters has to upgrade it before the login writes customers.
        SQLiteDatabase adb = RuntimeEnvironment.getApplication().openOrCreateDatabase(DBHelper.New_DB_NAME, 0, null);
        adb.execSQL("create table " + config.rsConfig + " (tipedata text primary key, nilai text null)");
        adb.setVersion(DBHelper.version - 1);
        adb.close();

        login("MDS01");

        assertEquals(3, config.custAdapter.getAllCust().getCount());
        assertEquals("MDS01", config.configAdapter.Get1value(ConfigAdapter._tipe_user));
    }
}
