/*
 * get_sp sends an op=get request carrying its arguments through kirim, then keeps the answer's err
 * and hasil fields for the getters. kirim is static and package-visible, and SP_SAVE_MV sends its
 * op=save requests through it as well.
 */
package sydavex.mds.webservice;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import sydavex.mds.clsumum.config;

/**
 * Reads a stored procedure's answer record from the middle-tier service at config.Url.
 * getIErrMsg() is null on success, else the service's or the connection's message.
 */
public class Get_SP_MV {

	private String iErrMsg;
	private String iHasil;

	public void get_sp(String iDb, String iSid, String iKey, String iMv, String iSp, String iTipe, String iParam) {
		// Reset so an error from an earlier call on the same object does not linger; iHasil is not
		// reset, so a failed call leaves the previous result in place.
		iErrMsg = null;
		try {
			Map<String, String> ajawab = kirim(new String[]{"op", "get", "db", iDb, "sid", iSid, "key", iKey,
					"mv", iMv, "sp", iSp, "tipe", iTipe, "param", iParam});
			// A missing err field gives null here, which means success.
			iErrMsg = ajawab.get("err");
			iHasil = ajawab.get("hasil");
		} catch (Exception ex) {
			// Any failure, including the non-200 exception from kirim, becomes the error text.
			iErrMsg = ex.toString();
		}
	}

	public String getIErrMsg() {
		return iErrMsg;
	}

	public String getIHasil() {
		return iHasil;
	}

	/**
	 * Posts the name/value pairs form-encoded to config.Url and gives the form-encoded answer's
	 * fields (hasil, err, disp).
	 */
	static Map<String, String> kirim(String[] iFields) throws Exception {
		StringBuilder abody = new StringBuilder();
		// Fields come as name, value pairs at even and odd indexes; a null value is sent as empty,
		// and only values are URL-encoded.
		for (int i = 0; i < iFields.length; i += 2) {
			if (i > 0) abody.append('&');
			abody.append(iFields[i]).append('=').append(URLEncoder.encode(iFields[i + 1] == null ? "" : iFields[i + 1], "UTF-8"));
		}
		HttpURLConnection acon = (HttpURLConnection) new URL(config.Url).openConnection();
		try {
			acon.setRequestMethod("POST");
			acon.setDoOutput(true);
			acon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream aout = acon.getOutputStream();
			aout.write(abody.toString().getBytes("UTF-8"));
			aout.close();
			// A status other than 200 becomes an exception such as "HTTP 500 Internal Server
			// Error".
			if (acon.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + acon.getResponseCode() + " " + acon.getResponseMessage());
			}
			InputStream ain = acon.getInputStream();
			ByteArrayOutputStream abuf = new ByteArrayOutputStream();
			byte[] ablok = new byte[4096];
			for (int n; (n = ain.read(ablok)) > 0; ) abuf.write(ablok, 0, n);
			ain.close();
			Map<String, String> ajawab = new HashMap<String, String>();
			// Each &-separated pair is split at its first '='. For example "hasil=a%2Bb&err="
			// gives hasil "a+b" and err "", which is not null. Pairs without '=' or starting with
			// '=' are dropped, and for a repeated name the last one wins.
			for (String apair : new String(abuf.toByteArray(), "UTF-8").split("&")) {
				int aeq = apair.indexOf('=');
				if (aeq > 0) ajawab.put(apair.substring(0, aeq), URLDecoder.decode(apair.substring(aeq + 1), "UTF-8"));
			}
			return ajawab;
		} finally {
			// Disconnects whether the answer was read or an exception was thrown.
			acon.disconnect();
		}
	}
}
