package sydavex.mds;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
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

    @SuppressWarnings("unchecked")
    protected static <T> T jsi(Activity iAct, int iWebView) {
        WebView aweb = iAct.findViewById(iWebView);
        return (T) shadowOf(aweb).getJavascriptInterface("JSIAndroid");
    }

    /** Starts Login as the launcher does and logs in through its page; gives the main menu. */
    protected static MenuActivity login(String iUser) {
        Login alogin = Robolectric.buildActivity(Login.class).setup().get();
        Login.WebAppInterface ajsi = jsi(alogin, R.id.webview);
        ajsi.callLogin(iUser, "rahasia");
        waitFor(() -> shadowOf(alogin).peekNextStartedActivity() != null);
        return start(MenuActivity.class, shadowOf(alogin).getNextStartedActivity());
    }

    protected static <A extends Activity> A start(Class<A> iKelas, Intent iIntent) {
        assertNotNull(iIntent);
        return Robolectric.buildActivity(iKelas, iIntent).setup().get();
    }
}
