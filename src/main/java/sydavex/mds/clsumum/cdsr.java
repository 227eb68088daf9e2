/*
 * Holds the header of one DSR taken from an mvitem reply and rebuilds the local tables from it.
 * SetData copies fixed field positions into the fields and puts the session id on config.myuser.
 * It then replaces the customer and asset tables with the reply's value lists, removes customer,
 * flag and transaction rows of other DSRs, and records this DSR. The adapters in config must be
 * opened before SetData runs.
 */
package sydavex.mds.clsumum;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class cdsr {
	private String _noDSR;
	private String _TglDsR;
	private String _TipeDSR;
	private String _IDSoff;
	private String _Personal;
	private String _NamaPersonal;
	private String _Assistant;
	private String _NamaAssistant;
	private String _NoPol;
	private String _IDRute;
	
	private String _KmAwal;
	private String _KmAkhir;
	private String _Tol;
	private String _Parkir;
	private String _Bbm;
	private String _Repair;
	private String _JamAwal;
	private String _JamAkhir;
	private String _NoteExp;
	private String _Bongkar;
	
	public String get_noDSR() {
		return _noDSR;
	}

	public String get_TglDsR() {
		return _TglDsR;
	}

	/**
	 * Parses _TglDsR as month/day/year and returns only its four-digit year.
	 */
	public String get_TahunDsR()
	{
		DateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy");
		Date date = null;
		try {
			date = inputFormat.parse(_TglDsR);
		} catch (ParseException e) {
			e.printStackTrace();
		} 

		SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy");
		return outputFormat.format(date);
	}
	
	/**
	 * Parses _TglDsR the same way and returns it as day, abbreviated month name and year, with the
	 * month name taken from the default locale.
	 */
	public String Get_TglDSRFormat()
	{
		DateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy");
		Date date = null;
		try {
			date = inputFormat.parse(_TglDsR);
		} catch (ParseException e) {
			e.printStackTrace();
		} 

		SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");
		return outputFormat.format(date);
	}	
	
	public String get_TipeDSR() {
		return _TipeDSR;
	}
	
	public String get_IDSoff() {
		return _IDSoff;
	}
	
	public String get_Personal() {
		return _Personal;
	}
	
	public String get_NamaPersonal() {
		return _NamaPersonal;
	}
	public String get_Assistant() {
		return _Assistant;
	}
	
	public String get_NamaAssistant() {
		return _NamaAssistant;
	}
	
	public String get_NoPol() {
		return _NoPol;
	}
	
	public String get_IDRute() {
		return _IDRute;
	}	

	/**
	 * Field numbers refer to positions in the reply; note that names come from 12 and 13 while
	 * their ids come from 6 and 7.
	 */
	public void SetData(mvitem iMvitem){
		
		_noDSR      = iMvitem.GetData(1);
		_TglDsR     =iMvitem.GetData(2);
		_TipeDSR    =iMvitem.GetData(4);	
		_IDSoff     =iMvitem.GetData(5);
		_Personal   =iMvitem.GetData(6);
		_NamaPersonal   =iMvitem.GetData(12);
		_Assistant   =iMvitem.GetData(7);
		_NamaAssistant   =iMvitem.GetData(13);
		_NoPol      =iMvitem.GetData(16);
		_IDRute    =iMvitem.GetData(9);

		config.myuser.set_sID(iMvitem.GetData(23));
		
		// DCount gives the number of values in field 39; fields 39 to 41, 43 and 44 are parallel
		// per-customer lists read with the 1-based index i+1, and 43 and 44 must parse as
		// integers.
		int recCount = iMvitem.DCount(39);
		config.custAdapter.deleteAll();
		
		for (int i=0;i<recCount;i++){
			config.custAdapter.createCustomer(iMvitem.GetData(39, i+1), 
					iMvitem.GetData(40, i+1), 
					iMvitem.GetData(41, i+1), 
					"", "", "", "dsr",_noDSR, i+1, 
					Integer.parseInt(iMvitem.GetData(43, i+1)), Integer.parseInt(iMvitem.GetData(44, i+1))  );
		}
		

		
		recCount = iMvitem.DCount(45);
		
		// Failure to clear the asset table is ignored so that loading continues.
		try {
			config.asetAdapter.deleteAll();
		} catch (Exception ex) {
		}	
		
		
		for (int i=0;i<recCount;i++){
			config.asetAdapter.createAset(iMvitem.GetData(45, i+1),	iMvitem.GetData(46, i+1),	iMvitem.GetData(47, i+1));
		}

		
		// Runs after the new customers were stored under this DSR number, so only older rows are
		// removed; errors are ignored.
		try {
			config.custAdapter.deleteOtherDSR(_noDSR);
			config.custflagAdapter.deleteOtherDSR(_noDSR);
			config.transAdapter.deleteOtherDSR(_noDSR);
		} catch (Exception ex) {
		}
		
		
		// Creating this DSR before deleting the others makes sure its own row is the one kept.
		config.dsrAdapter.createDSR(_noDSR);
		config.dsrAdapter.deleteOtherDSR(_noDSR);
		
		
		
		
	}	

	public void save_inv(mvitem imvitem) {
		
	}	
	
	
}
