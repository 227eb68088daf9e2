package sydavex.mds.clsumum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A multi-value record. Attributes are 1-based and joined by config.AM; the values inside an
 * attribute are 1-based and joined by config.VM. Reading past the end gives "", and setting past
 * the end pads with empty attributes or values.
 */
public class mvitem {

	private final List<String> _atribut = new ArrayList<String>();

	public void SetData(String iData) {
		_atribut.clear();
		if (iData != null && !iData.equals("")) {
			_atribut.addAll(Arrays.asList(iData.split(Character.toString(config.AM), -1)));
		}
	}

	public void SetData(int iAtr, String iNilai) {
		while (_atribut.size() < iAtr) _atribut.add("");
		_atribut.set(iAtr - 1, iNilai == null ? "" : iNilai);
	}

	public void SetData(int iAtr, int iVal, String iNilai) {
		List<String> avalues = values(iAtr);
		while (avalues.size() < iVal) avalues.add("");
		avalues.set(iVal - 1, iNilai == null ? "" : iNilai);
		SetData(iAtr, join(avalues, config.VM));
	}

	public String GetData(int iAtr) {
		return iAtr >= 1 && iAtr <= _atribut.size() ? _atribut.get(iAtr - 1) : "";
	}

	public String GetData(int iAtr, int iVal) {
		List<String> avalues = values(iAtr);
		return iVal >= 1 && iVal <= avalues.size() ? avalues.get(iVal - 1) : "";
	}

	public int DCount(int iAtr) {
		return values(iAtr).size();
	}

	public String Contents() {
		return join(_atribut, config.AM);
	}

	private List<String> values(int iAtr) {
		String adata = GetData(iAtr);
		List<String> avalues = new ArrayList<String>();
		if (!adata.equals("")) avalues.addAll(Arrays.asList(adata.split(Character.toString(config.VM), -1)));
		return avalues;
	}

	private static String join(List<String> iValues, char iSep) {
		StringBuilder asb = new StringBuilder();
		for (int i = 0; i < iValues.size(); i++) {
			if (i > 0) asb.append(iSep);
			asb.append(iValues.get(i));
		}
		return asb.toString();
	}
}
