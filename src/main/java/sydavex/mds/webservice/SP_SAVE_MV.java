package sydavex.mds.webservice;

import java.util.Map;

/**
 * Saves a record through a stored procedure of the middle-tier service at config.Url.
 * getIErrMsg() is "" on success; get_DispMsg() is null unless the service gave a message.
 */
public class SP_SAVE_MV {

	private String iErrMsg = "";
	private String iHasil;
	private String iDispMsg;

	public void save_sp(String iDb, String iSid, String iKey, String iMv, String iFlag, String iSp, String iParam) {
		try {
			Map<String, String> ajawab = Get_SP_MV.kirim(new String[]{"op", "save", "db", iDb, "sid", iSid, "key", iKey,
					"mv", iMv, "flag", iFlag, "sp", iSp, "param", iParam});
			iErrMsg = ajawab.containsKey("err") ? ajawab.get("err") : "";
			iHasil = ajawab.get("hasil");
			iDispMsg = ajawab.get("disp");
		} catch (Exception ex) {
			iErrMsg = ex.toString();
		}
	}

	public String getIErrMsg() {
		return iErrMsg;
	}

	public String getIHasil() {
		return iHasil;
	}

	public String get_DispMsg() {
		return iDispMsg;
	}
}
