/*
 * Tests the main menu's JS interface and the DSR posting screen. Launches are checked by taking
 * intents from the activity shadow's queue of started activities. getNextStartedActivity removes
 * each intent it returns, while peekNextStartedActivity leaves it in place. So the order of these
 * calls must follow the order in which the code under test starts screens. Posting runs in the
 * background, and its result shows up as an alert that the helpers wait for.
 */
package sydavex.mds.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sydavex.mds.Login;
import sydavex.mds.MdsTestBase;
import sydavex.mds.R;
import sydavex.mds.clsumum.ConfigAdapter;
import sydavex.mds.clsumum.config;

/** The main menu, logging out and posting the DSR. */
public class MenuPostingTest extends MdsTestBase {

    /**
     * Takes the next queued launch off the queue; one must be queued, otherwise getComponent is
     * called on null.
     */
    private static String opened(Activity iAct) {
        return shadowOf(iAct).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void menuButtonsOpenTheirScreensAndLogoutForgetsTheUser() {
        MenuActivity amenu = login("MDS01");
        MenuActivity.WebAppInterface ajsi = jsi(amenu, R.id.webview);
        // Gives the user id, name and DSR number, separated by commas.
        assertEquals("MDS01,Budi Santoso,24030001", ajsi.sendDatatoHtml());
        ajsi.goToNewActivity(1);
        assertEquals(ListCustomer.class.getName(), opened(amenu));
        ajsi.goToNewActivity(2);
        assertEquals(MastercustProfile.class.getName(), opened(amenu));
        ajsi.goToNewActivity(3);
        // Menu item 3 only shows a toast and starts nothing, as the null check below confirms.
        assertEquals("Menu ini belum tersedia, Mohon maaf", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(amenu).getNextStartedActivity());
        ajsi.goToNewActivity(4);
        assertEquals(PostingDSR.class.getName(), opened(amenu));

        // Logging out opens Login, finishes the menu and empties the stored user type.
        ajsi.callLogout();
        assertEquals(Login.class.getName(), opened(amenu));
        assertTrue(amenu.isFinishing());
        assertEquals("", config.configAdapter.Get1value(ConfigAdapter._tipe_user));
        // Once the user is cleared, a fresh Login activity starts no other screen.
        Login alogin = Robolectric.buildActivity(Login.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(alogin).getNextStartedActivity());
    }

    /**
     * Logs in, taps menu item 4, and starts PostingDSR from the intent that tap queued.
     */
    private static PostingDSR posting(String iUser) {
        MenuActivity amenu = login(iUser);
        ((MenuActivity.WebAppInterface) jsi(amenu, R.id.webview)).goToNewActivity(4);
        return start(PostingDSR.class, shadowOf(amenu).getNextStartedActivity());
    }

    /** OK in the alert the screen shows. */
    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper tasks the OK click posted, which includes any activity the click
        // starts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Title and message of the alert the screen shows. */
    private static String alert() {
        // The alert appears only after the background posting returns, so this waits for it. The
        // result is the alert's title, then ": ", then its message.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog adlg = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) adlg.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText() + ": "
                + ((TextView) adlg.findViewById(android.R.id.message)).getText();
    }

    @Test
    public void postingMarksDsrPostedForgetsUserAndOpensLogin() {
        PostingDSR apost = posting("MDS01");
        PostingDSR.WebAppInterface ajsi = jsi(apost, R.id.webview);
        assertEquals("24030001~2024", ajsi.sendDatatoHtml());
        ajsi.getDataforSaving();

        assertEquals("Data Tersimpan..: DSR 24030001 berhasil diposting", alert());
        assertTrue(server.isPosted("24030001"));
        // The stored user is cleared while the alert is still showing. The peek below shows that
        // Login is not started until OK is pressed.
        waitFor(() -> "".equals(config.configAdapter.Get1value(ConfigAdapter._tipe_user)));
        assertNull(shadowOf(apost).peekNextStartedActivity());
        ok();
        Intent alogin = shadowOf(apost).getNextStartedActivity();
        assertEquals(Login.class.getName(), alogin.getComponent().getClassName());
        // Masks the flags, so this checks only that CLEAR_TASK is set and ignores any other flags.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, alogin.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    @Test
    public void postingTwiceShowsServerErrorAndKeepsUser() {
        // The first posting of MDS02's DSR succeeds and is dismissed, so the second attempt below
        // finds it already posted.
        PostingDSR apost = posting("MDS02");
        ((PostingDSR.WebAppInterface) jsi(apost, R.id.webview)).getDataforSaving();
        alert();
        ok();

        PostingDSR again = posting("MDS02");
        ((PostingDSR.WebAppInterface) jsi(again, R.id.webview)).getDataforSaving();
        assertEquals("ERROR !!!: DSR 24030002 sudah diposting", alert());
        // On that error the user stays logged in and the screen stays open.
        assertEquals("MDS02", config.configAdapter.Get1value(ConfigAdapter._tipe_user));
        assertFalse(again.isFinishing());
    }
}
