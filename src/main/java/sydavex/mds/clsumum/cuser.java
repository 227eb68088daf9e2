/*
 * Holds the logged-in user's ids, credentials and last error, and runs two login steps against the
 * web service. GetServerDbDanVersi comes first: it calls the login procedure with the user id and
 * stores the server database, service URL and version in config. getRouteDSR then sends
 * config.serverdb and config.myuser's id, and hands the reply to cdsr.SetData, which reloads the
 * local tables. Both return true only when the service reports no error message.
 */
package sydavex.mds.clsumum;

import sydavex.mds.webservice.Get_SP_MV;

public class cuser {
	
	private String _IdUser = "";
	private String _IdDsr = "";
	private String _NamaUser;
	private String _Passwd;
	private String _Soff;
	
	private String _ErrMsg = "";
	private String _Account = "";
	private String _sID = "";

	private String _routeDsr;

	public void set_IdUser(String iSetIdUser){
		_IdUser = iSetIdUser;
	}
	
	public String get_IdUser(){
		return _IdUser;
	}
	
	public void set_NamaUser(String _NamaUser) {
		this._NamaUser = _NamaUser;
	}
	public String get_NamaUser() {
		return _NamaUser;
	}
	public void set_Passwd(String _Passwd) {
		this._Passwd = _Passwd;
	}
	public String get_Passwd() {
		return _Passwd;
	}

	public void set_Account(String _Account) {
		this._Account = _Account;
	}
	public String get_Account() {
		return _Account;
	}

	public void set_sID(String _sID) {
		this._sID = _sID;
	}
	public String get_sID() {
		return _sID;
	}
	
	public void set_ErrMsg(String _ErrMsg) {
		this._ErrMsg = _ErrMsg;
	}
	public String get_ErrMsg() {
		return _ErrMsg;
	}	
	
	public void set_IdDsr(String _IdDsr) {
		this._IdDsr = _IdDsr;
	}
	public String get_IdDsr() {
		return _IdDsr;
	}

	public void set_Soff(String _Soff) {
		this._Soff = _Soff;
	}
	public String get_Soff() {
		return _Soff;
	}
	
	/**
	 * A null error message means success; a returned message or a thrown exception leaves the
	 * result false, with the text kept in _ErrMsg.
	 */
	public boolean GetServerDbDanVersi(){
		boolean aValue = false;

		String aData;
		
		try {
			Get_SP_MV aspget = new Get_SP_MV();
			String amv = Character.toString(config.AM);
			aspget.get_sp("MSAFE","1", _IdUser,amv, "MSAFE_LOGIN","OTH","LOGINMDS");

			_ErrMsg = aspget.getIErrMsg();
			
			if (_ErrMsg == null ){
				aData = aspget.getIHasil();
				mvitem amvitem = new mvitem();
				amvitem.SetData(aData);
				config.serverdb = amvitem.GetData(1);
				config.Url = amvitem.GetData(2);
				config.version = amvitem.GetData(3);

				aValue=true;
			} 
		} catch (Exception ex) {
			_ErrMsg = ex.toString();
		}		
		return aValue;
	}	
	
	public void ambildsr(){
	
	}
	
	/**
	 * Uses the user id of config.myuser rather than of this object, and needs config.serverdb set
	 * by GetServerDbDanVersi.
	 */
	public boolean getRouteDSR(){
		boolean aValue = false;
		
		String aData;
		try {
			Get_SP_MV aspget = new Get_SP_MV();
			String amv = Character.toString(config.AM);
			aspget.get_sp(config.serverdb,"1", config.myuser._IdUser,amv, "[SD].[MSAFE_Read]","OTH","LOGIN");

			_ErrMsg = aspget.getIErrMsg();
			if (_ErrMsg == null ){
				aData = aspget.getIHasil();
				mvitem amvitem = new mvitem();
				amvitem.SetData(aData);
				
				// A new cdsr replaces the previous one; an exception during its SetData leaves the
				// result false and its text in _ErrMsg.
				config.myDSR = new cdsr();
				config.myDSR.SetData(amvitem);
				
				aValue=true;
			} 
		} catch (Exception ex) {
			_ErrMsg = ex.toString();
		}			
	
		return aValue;
	}	
	
	
	
}
