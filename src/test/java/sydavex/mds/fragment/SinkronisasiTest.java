/*
 * Tests the Sinkronisasi screen from start to finish. Forms are saved through the fragments'
 * JavaScript interfaces, and a sync is started with the FAB and the confirmation dialog. The
 * results are checked in three places: the service's saved transactions, the local transaction
 * rows' flag, idsafe and nilai columns, and the photo files that arrive in the embedded FTP
 * server's mds folder. One Apache FtpServer runs on loopback for the whole class, with one ftplet
 * that can hold an upload in progress. The static latches tiba and lanjut control that hold, so
 * lanjut must be null whenever a test wants uploads to go straight through.
 */
package sydavex.mds.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import sydavex.mds.MdsTestBase;
import sydavex.mds.R;
import sydavex.mds.clsumum.TransAdapter;
import sydavex.mds.clsumum.config;

/** Sending a customer's saved forms to the service and their photos by FTP. */
public class SinkronisasiTest extends MdsTestBase {

    private static FtpServer ftp;
    /**
     * The mds subfolder of the FTP user's home; the photo assertions look up uploaded files here
     * by file name.
     */
    private static File mds;
    /** While lanjut is set, an upload reaching the server counts tiba down and waits for lanjut. */
    private static volatile CountDownLatch tiba, lanjut;

    @BeforeClass
    public static void startFtp() throws Exception {
        // A fresh temporary directory becomes the FTP user's home, so each run starts with an
        // empty mds folder.
        File ahome = Files.createTempDirectory("ftp").toFile();
        mds = new File(ahome, "mds");
        mds.mkdir();
        FtpServerFactory afactory = new FtpServerFactory();
        ListenerFactory alistener = new ListenerFactory();
        // Listens only on the loopback address at port 21; the photo assertions pass only if the
        // app's uploads reach this listener.
        alistener.setServerAddress(InetAddress.getLoopbackAddress().getHostAddress());
        alistener.setPort(21);
        afactory.addListener("default", alistener.createListener());
        BaseUser auser = new BaseUser();
        auser.setName("FTP_USER");
        auser.setPassword("FTP_PASSWORD");
        auser.setHomeDirectory(ahome.getAbsolutePath());
        // WritePermission is the user's only authority and is what lets the server accept stored
        // files; without it every upload would be refused.
        auser.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        afactory.getUserManager().save(auser);
        // The ftplet's onUploadStart runs on the server's session thread for each upload, before
        // any data is transferred.
        afactory.setFtplets(new HashMap<>(Collections.singletonMap("tahan", new DefaultFtplet() {
            @Override
            public FtpletResult onUploadStart(FtpSession iSesi, FtpRequest iReq) throws FtpException, IOException {
                // Reads lanjut once into a local, so the test's finally block can set the field to
                // null between the check and the await without breaking this call.
                CountDownLatch alanjut = lanjut;
                if (alanjut != null) {
                    // Tells the test that an upload has reached the server, then blocks this
                    // upload until the test counts lanjut down.
                    tiba.countDown();
                    try {
                        alanjut.await();
                    } catch (InterruptedException e) {
                        // Interruption is rethrown as FtpException, one of the two checked types
                        // this method may throw.
                        throw new FtpException(e);
                    }
                }
                // The default result lets the upload continue as normal.
                return super.onUploadStart(iSesi, iReq);
            }
        })));
        ftp = afactory.createServer();
        ftp.start();
    }

    @AfterClass
    public static void stopFtp() {
        ftp.stop();
    }

    private static String saveTampakDepan(MenuListCustomer iAct) {
        CameraFragment aform = open(iAct, R.id.nav_TampakDepan_fragment);
        aform.getView().findViewById(R.id.fabtakecamera).performClick();
        String afoto = takePhoto(iAct);
        ((CameraFragment.WebAppInterface) jsi(aform)).getDataforSaving(afoto + "~buka");
        return afoto.replace("file://", "");
    }

    /** The FAB, then YA in the warning. */
    private static Singkronisasi startSync(MenuListCustomer iAct) {
        Singkronisasi aform = open(iAct, R.id.nav_Sinkronisasi_fragment);
        aform.getView().findViewById(R.id.fab).performClick();
        ((WebView) aform.getView().findViewById(R.id.webview)).loadUrl("about:blank");
        // The latest dialog is the confirmation that the FAB opened.
        AlertDialog ayakin = (AlertDialog) ShadowDialog.getLatestDialog();
        ayakin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper tasks posted by the YA click, which is what starts the sync.
        shadowOf(Looper.getMainLooper()).idle();
        return aform;
    }

    /** startSync, then waits until the page is reloaded. */
    private static Singkronisasi sync(MenuListCustomer iAct) {
        Singkronisasi aform = startSync(iAct);
        WebView aweb = aform.getView().findViewById(R.id.webview);
        waitFor(() -> shadowOf(aweb).getLastLoadedUrl().endsWith("sinkronisasi.html"));
        return aform;
    }

    /**
     * Reads column iKolom from the cursor that gettransnocall returns for the current DSR number,
     * customer id and transaction type iTipe.
     */
    private static String kolom(String iTipe, String iKolom) {
        Cursor acur = config.transAdapter.gettransnocall(config.myDSR.get_noDSR(), config.mycust.get_idCust(), iTipe);
        return acur.getString(acur.getColumnIndex(iKolom));
    }

    @Test
    public void sendsPendingFormsThenUploadsTheirPhotos() throws Exception {
        MenuListCustomer avisit = visit("MDS01", "100103");
        String adepan = saveTampakDepan(avisit);
        DisplayProduk adisp = open(avisit, R.id.nav_DisplayProduk_fragment);
        DisplayProduk.WebAppInterface ajsi = jsi(adisp);
        ajsi.callCamera();
        String aproduk = takePhoto(avisit);
        ajsi.getDataforSaving(new JSONObject().put("freezer", new JSONObject().put("idaset", "FRZ-0003")
                .put("Desk", "Visi Cooler").put("path", aproduk).put("ket", "penuh")).toString(), 1);
        // Takes a baseline count of the service's saved rows, so rows left by earlier tests don't
        // affect the count below.
        int asebelum = server.savedTrans().size();

        Singkronisasi aform = sync(avisit);

        List<String[]> asaved = server.savedTrans();
        // Exactly one row is sent for each of the two saved forms.
        assertEquals(asebelum + 2, asaved.size());
        for (String[] arow : asaved.subList(asebelum, asaved.size())) {
            // Index 3 of a row is its idsafe and index 2 its nilai; both must match the local row
            // of the type at index 1.
            assertEquals(arow[3], kolom(arow[1], TransAdapter._idsafe));
            assertEquals(arow[2], kolom(arow[1], TransAdapter._nilai));
        }
        // The front-view form is sent before the display-product form.
        assertEquals("tampak depan", asaved.get(asebelum)[1]);
        assertTrue(new File(mds, new File(adepan).getName()).isFile());
        assertTrue(new File(mds, new File(aproduk.replace("file://", "")).getName()).isFile());
        Singkronisasi.WebAppInterface asyncjsi = jsi(aform);
        // Flag "2" on both rows marks a form that was sent and had its photos uploaded.
        assertEquals("{\"trans\":[{\"tipetrans\":\"tampak depan\",\"flag\":\"2\"},{\"tipetrans\":\"display produk\",\"flag\":\"2\"}]}",
                asyncjsi.sendDatatoHtml());
        assertTrue(ajsi.cekIDsafe());

        // With nothing left pending, the FAB shows this message and no confirmation.
        aform.getView().findViewById(R.id.fab).performClick();
        TextView amsg = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Tidak ada data yang perlu disinkronisasi", amsg.getText().toString());
    }

    @Test
    public void photoThatIsGoneLeavesRowSent() {
        MenuListCustomer avisit = visit("MDS02", "100201");
        String afoto = saveTampakDepan(avisit);
        // Removing the photo before the sync means the form can be sent but its upload cannot.
        assertTrue(new File(afoto).delete());

        sync(avisit);

        // The row stops at flag "1": it has a SAFE idsafe from the service but no uploaded photo,
        // and it does not reach "2".
        assertEquals("1", kolom("tampak depan", TransAdapter._flag));
        assertTrue(kolom("tampak depan", TransAdapter._idsafe).startsWith("SAFE"));
        assertFalse(new File(mds, new File(afoto).getName()).exists());
    }

    @Test
    public void formTheServiceDidNotTakeStaysPending() {
        MenuListCustomer avisit = visit("MDS02", "100201");
        saveTampakDepan(avisit);
        // Points the service URL at port 1, so sending the form does not succeed and the row keeps
        // flag "0".
        config.Url = "http://localhost:1/";

        sync(avisit);

        assertEquals("0", kolom("tampak depan", TransAdapter._flag));
    }

    @Test
    public void aFailedPhotoHoldsBackOnlyItsOwnForm() throws Exception {
        MenuListCustomer avisit = visit("MDS01", "100101");
        DisplayProduk adisp = open(avisit, R.id.nav_DisplayProduk_fragment);
        DisplayProduk.WebAppInterface ajsi = jsi(adisp);
        for (int i = 1; i <= 2; i++) {
            ajsi.callCamera();
            String afoto = takePhoto(avisit);
            ajsi.getDataforSaving(new JSONObject().put("freezer", new JSONObject().put("idaset", "FRZ-000" + i)
                    .put("Desk", "Freezer").put("path", afoto).put("ket", "")).toString(), i);
            // Only the first freezer's photo is deleted, so one of the display-product form's two
            // photos cannot be uploaded.
            if (i == 1) assertTrue(new File(afoto.replace("file://", "")).delete());
        }
        Cleaning aclean = open(avisit, R.id.nav_Cleaning_fragment);
        Cleaning.WebAppInterface acjsi = jsi(aclean);
        acjsi.callCamera(0);
        String afoto = takePhoto(avisit);
        acjsi.getDataforSaving(new JSONObject().put("freezer", new JSONObject().put("path1", afoto).put("path2", "")
                .put("path3", "").put("aktivitas1", 1).put("aktivitas2", 0).put("aktivitas3", 0)).toString(), 2);

        sync(avisit);

        // The missing photo keeps display produk at "1", while the cleaning form, whose photo
        // exists, still reaches "2".
        assertEquals("1", kolom("display produk", TransAdapter._flag));
        assertEquals("2", kolom("cleaning", TransAdapter._flag));
    }

    @Test
    public void leavingTheScreenWhileUploadingLetsTheSyncEnd() throws Exception {
        MenuListCustomer avisit = visit("MDS02", "100202");
        saveTampakDepan(avisit);
        Throwable[] agagal = new Throwable[1];
        // Swaps in a default handler that records exceptions thrown on any thread, so a crash in
        // background sync work after the screen is left shows up in agagal.
        Thread.UncaughtExceptionHandler alama = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> agagal[0] = e);
        // Both latches are set before startSync, so that the ftplet holds this sync's upload.
        tiba = new CountDownLatch(1);
        lanjut = new CountDownLatch(1);
        try {
            startSync(avisit);
            // Waits up to 15 seconds for the upload to arrive, then opens another screen while the
            // upload is still held.
            assertTrue(tiba.await(15, TimeUnit.SECONDS));
            open(avisit, R.id.nav_TampakDepan_fragment);
            lanjut.countDown();
            workersEnded(Singkronisasi.class);
        } finally {
            // Counts down again in finally, so a failed assertion never leaves the server thread
            // blocked, and clears lanjut so that later tests upload without pausing.
            lanjut.countDown();
            lanjut = null;
            Thread.setDefaultUncaughtExceptionHandler(alama);
        }
        assertNull(agagal[0]);
        // The sync still finishes its work after the screen is left, so the row reaches flag "2".
        assertEquals("2", kolom("tampak depan", TransAdapter._flag));
    }
}
