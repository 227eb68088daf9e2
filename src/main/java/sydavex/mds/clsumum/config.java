/*
 * Holds the app-wide shared state as static fields: the multivalue delimiter characters, the
 * service and photo upload endpoints, the current user, customer and DSR, the table adapters and
 * the table names they query. Adapters, myuser and myDSR start as null and are assigned elsewhere,
 * while cuser overwrites serverdb, Url and version from the login reply. It also formats the
 * current date and time as strings.
 */
package sydavex.mds.clsumum;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;

public class config {

	public static final char VM = (char)253; // untuk untuk pemisah grup (sumbu
												// y)
	public static final char AM = (char)254; // sumbu x 
	public static final char VN = (char)250; // sumbu z 

	public static String serverdb;
	public static JSONparser jsonParser = new JSONparser();
	public static JSONArray jsonSet = new JSONArray();
	/**
	 * UrlDefault keeps the starting endpoint, while Url may be replaced by the login reply.
	 */
	public static String UrlDefault = "http://b2b.company.example/ws_middle3/service.asmx";
	public static String Url = "http://b2b.company.example/ws_middle3/service.asmx";
	// FTP server and account of the photo upload (Singkronisasi.sendFoto)
	public static String UrlFtp = "upload.example";
	public static String UserFtp = "FTP_USER";
	public static String PasswdFtp = "FTP_PASSWORD";
		
	public static String serverd2 = "1000MSAFE";
	public static String version = "1.0.5";
	public static String tipe = "MSAFEMDS";
	
	public static String idcust ;
	public static String namacust ;
	public static String alamatcust ;
	
	public static int _jmlreducefoto = 100;

	public static String[]competitor ;
	
	public static String[]listID ;
	
	public static String freezer ;
	public static int ListFreezer ;
	
	public static String tipelok ;
	public static String soff ;
	
	public static ccust mycust = new ccust();
	public static cuser myuser;
	public static cdsr myDSR;
	
	public static CustomerAdapter custAdapter;
	public static DSRAdapter dsrAdapter;
	public static ConfigAdapter configAdapter;
	public static CustFlagAdapter custflagAdapter;
	public static TransAdapter transAdapter;
	public static AsetAdapter asetAdapter;
	
	public static String Tcoltrans;
	
	public static PhotoPath myPhotoPath = new PhotoPath();
	
	/**
	 * Table names that the adapters put into their SQL; TransAdapter, for one, uses rstrans.
	 */
	public static String  rsDSR ="mst_dsr";
	public static String  rsMstCust ="mst_cust";
	public static String  rsConfig ="mst_config";
	public static String  rstrans ="trans";	
	public static String  rsAset ="mst_aset";
	public static String  rsCustFlag ="tr_cust_flag";
	
	public static double latt;
	public static double longi;
	
	/**
	 * Returns today's date as eight digits, year then month then day, in the device's time zone.
	 */
	public static String Tglsekarang(){
	    // get current date time with Date()
	    SimpleDateFormat asdf = new SimpleDateFormat("yyyyMMdd");
	    return asdf.format(new Date());
	}
	
	/**
	 * Returns the date in the same eight-digit form, then a space and the 24-hour time with
	 * seconds.
	 */
	public static String JamSekarang(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		return sdf.format(Calendar.getInstance().getTime());
		
	}
	
}
