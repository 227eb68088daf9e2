/*
 * Holds a customer's id, name and address as plain fields with getters and setters; config keeps
 * one shared instance of it.
 */
package sydavex.mds.clsumum;

public class ccust {
	String _idCust;
	String _namaCust;
	String _alamat;
	
	public String get_idCust() {
		return _idCust;
	}
	public void set_idCust(String _idCust) {
		this._idCust = _idCust;
	}
	public String get_namaCust() {
		return _namaCust;
	}
	public void set_namaCust(String _namaCust) {
		this._namaCust = _namaCust;
	}
	public String get_alamat() {
		return _alamat;
	}
	public void set_alamat(String _alamat) {
		this._alamat = _alamat;
	}	
	
	
}
