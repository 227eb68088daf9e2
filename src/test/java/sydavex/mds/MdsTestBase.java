package sydavex.mds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.middletier.MiddleTierStub;
import sydavex.mds.clsumum.config;
import sydavex.mds.clsumum.mvitem;
import sydavex.mds.fragment.MenuListCustomer;
import sydavex.mds.menu.ListCustomer;
import sydavex.mds.menu.MenuActivity;

/**
 * Runs the app under Robolectric against the middle-tier stand-in, which config.Url points at.
 * The test does the page's part by calling the JSIAndroid object a screen gives its WebView.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MdsTestBase {

    protected static MiddleTierStub server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = MiddleTierStub.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        config.Url = server.url();
        Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The device's media store, as far as the camera intent needs it: Android hands a file: photo
     * target of an app below target 30 to the media scanner, which answers with the file's uri.
     */
    public static class MediaScan extends ContentProvider {
        @Override
        public Bundle call(String iMethod, String iArg, Bundle iExtras) {
            Bundle aout = new Bundle();
            aout.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new java.io.File(iArg)));
            return aout;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri u) {
            return null;
        }

        @Override
        public Uri insert(Uri u, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri u, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri u, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** Lets the main looper run until the condition holds (background threads post to it). */
    protected static void waitFor(BooleanSupplier iCond) {
        long aend = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (iCond.getAsBoolean()) return;
            if (System.currentTimeMillis() > aend) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until no thread runs code of the classes' inner classes (their worker threads) any more. */
    protected static void workersEnded(Class<?>... iKelas) {
        waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(s -> Arrays.stream(s).anyMatch(f ->
                Arrays.stream(iKelas).anyMatch(k -> f.getClassName().startsWith(k.getName() + "$")))));
    }

    @SuppressWarnings("unchecked")
    protected static <T> T jsi(Activity iAct, int iWebView) {
        WebView aweb = iAct.findViewById(iWebView);
        return (T) shadowOf(aweb).getJavascriptInterface("JSIAndroid");
    }

    @SuppressWarnings("unchecked")
    protected static <T> T jsi(Fragment iForm) {
        return (T) shadowOf((WebView) iForm.getView().findViewById(R.id.webview)).getJavascriptInterface("JSIAndroid");
    }

    /** Starts Login as the launcher does and logs in through its page; gives the main menu. */
    protected static MenuActivity login(String iUser) {
        Login alogin = Robolectric.buildActivity(Login.class).setup().get();
        Login.WebAppInterface ajsi = jsi(alogin, R.id.webview);
        ajsi.callLogin(iUser, "rahasia");
        waitFor(() -> shadowOf(alogin).peekNextStartedActivity() != null);
        return start(MenuActivity.class, shadowOf(alogin).getNextStartedActivity());
    }

    /** Main menu item 1, then the customer picked in the list: the customer's visit screen. */
    protected static MenuListCustomer visit(String iUser, String iIdCust) {
        MenuActivity amenu = login(iUser);
        MenuActivity.WebAppInterface ajsi = jsi(amenu, R.id.webview);
        ajsi.goToNewActivity(1);
        ListCustomer alist = start(ListCustomer.class, shadowOf(amenu).getNextStartedActivity());
        ListCustomer.WebAppInterface alistjsi = jsi(alist, R.id.webview);
        alistjsi.MenuListCust(iIdCust, "Toko");
        return start(MenuListCustomer.class, shadowOf(alist).getNextStartedActivity());
    }

    /** Picks a drawer item as the user does; gives the form it shows. */
    @SuppressWarnings("unchecked")
    protected static <F extends Fragment> F open(MenuListCustomer iAct, int iItem) {
        assertTrue(iAct.nvDrawer.getMenu().performIdentifierAction(iItem, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return (F) iAct.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    /** The camera's part: writes a small JPEG where the app asked and returns RESULT_OK. */
    protected static String takePhoto(Activity iAct) {
        Intent areq = shadowOf(iAct).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, areq.getAction());
        String apath = config.myPhotoPath.get_path();
        try (FileOutputStream aout = new FileOutputStream(apath)) {
            aout.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        shadowOf(iAct).receiveResult(areq, Activity.RESULT_OK, new Intent());
        return "file://" + apath;
    }

    /** Column 6 (the record) of the customer's stored transaction of a type, or null. */
    protected static mvitem trans(String iIdCust, String iTipe) {
        Cursor acur = config.transAdapter.gettransnocall(config.myDSR.get_noDSR(), iIdCust, iTipe);
        if (acur == null) return null;
        mvitem amv = new mvitem();
        amv.SetData(acur.getString(6));
        return amv;
    }

    protected static <A extends Activity> A start(Class<A> iKelas, Intent iIntent) {
        assertNotNull(iIntent);
        return Robolectric.buildActivity(iKelas, iIntent).setup().get();
    }
}
