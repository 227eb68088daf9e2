package sydavex.mds.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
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

/** Job 11: sending a customer's saved forms to the service and their photos by FTP. */
public class SinkronisasiTest extends MdsTestBase {

    private static FtpServer ftp;
    private static File mds;

    @BeforeClass
    public static void startFtp() throws Exception {
        File ahome = Files.createTempDirectory("ftp").toFile();
        mds = new File(ahome, "mds");
        mds.mkdir();
        FtpServerFactory afactory = new FtpServerFactory();
        ListenerFactory alistener = new ListenerFactory();
        alistener.setServerAddress(InetAddress.getLoopbackAddress().getHostAddress());
        alistener.setPort(21);
        afactory.addListener("default", alistener.createListener());
        BaseUser auser = new BaseUser();
        auser.setName("FTP_USER");
        auser.setPassword("FTP_PASSWORD");
        auser.setHomeDirectory(ahome.getAbsolutePath());
        auser.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        afactory.getUserManager().save(auser);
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

    /** The FAB, then YA in the warning; waits until the page is reloaded. */
    private static Singkronisasi sync(MenuListCustomer iAct) {
        Singkronisasi aform = open(iAct, R.id.nav_Sinkronisasi_fragment);
        aform.getView().findViewById(R.id.fab).performClick();
        WebView aweb = aform.getView().findViewById(R.id.webview);
        aweb.loadUrl("about:blank");
        AlertDialog ayakin = (AlertDialog) ShadowDialog.getLatestDialog();
        ayakin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(aweb).getLastLoadedUrl().endsWith("sinkronisasi.html"));
        return aform;
    }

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
        int asebelum = server.savedTrans().size();

        Singkronisasi aform = sync(avisit);

        List<String[]> asaved = server.savedTrans();
        assertEquals(asebelum + 2, asaved.size());
        for (String[] arow : asaved.subList(asebelum, asaved.size())) {
            assertEquals(arow[3], kolom(arow[1], TransAdapter._idsafe));
            assertEquals(arow[2], kolom(arow[1], TransAdapter._nilai));
        }
        assertEquals("tampak depan", asaved.get(asebelum)[1]);
        assertTrue(new File(mds, new File(adepan).getName()).isFile());
        assertTrue(new File(mds, new File(aproduk.replace("file://", "")).getName()).isFile());
        Singkronisasi.WebAppInterface asyncjsi = jsi(aform);
        assertEquals("{\"trans\":[{\"tipetrans\":\"tampak depan\",\"flag\":\"2\"},{\"tipetrans\":\"display produk\",\"flag\":\"2\"}]}",
                asyncjsi.sendDatatoHtml());
        assertTrue(ajsi.cekIDsafe());

        aform.getView().findViewById(R.id.fab).performClick();
        TextView amsg = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Tidak ada data yang perlu disinkronisasi", amsg.getText().toString());
    }

    @Test
    public void photoThatIsGoneLeavesRowSent() {
        MenuListCustomer avisit = visit("MDS02", "100201");
        String afoto = saveTampakDepan(avisit);
        assertTrue(new File(afoto).delete());

        sync(avisit);

        assertEquals("1", kolom("tampak depan", TransAdapter._flag));
        assertTrue(kolom("tampak depan", TransAdapter._idsafe).startsWith("SAFE"));
        assertFalse(new File(mds, new File(afoto).getName()).exists());
    }
}
