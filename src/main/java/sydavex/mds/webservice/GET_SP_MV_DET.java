package sydavex.mds.webservice;

import sydavex.mds.clsumum.mvitem;

/**
 * Get_SP_MV whose answer record is read attribute by attribute: get_atN() is attribute N.
 */
public class GET_SP_MV_DET extends Get_SP_MV {

	private String get_at(int iAtr) {
		mvitem amv = new mvitem();
		amv.SetData(getIHasil());
		return amv.GetData(iAtr);
	}

	public String get_at1() {
		return get_at(1);
	}

	public String get_at2() {
		return get_at(2);
	}

	public String get_at3() {
		return get_at(3);
	}

	public String get_at6() {
		return get_at(6);
	}

	public String get_at7() {
		return get_at(7);
	}

	public String get_at10() {
		return get_at(10);
	}
}
