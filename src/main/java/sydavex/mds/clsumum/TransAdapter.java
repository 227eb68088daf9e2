/*
 * Stores and queries transaction rows in the trans SQLite table, each keyed by DSR number,
 * customer and transaction type, with a flag column that records their progress. open must be
 * called before any other method, because it creates the helper and the database handle that every
 * query and update uses; close releases the helper. createTrans inserts a row or updates the one
 * already matching that key, and the cursor getters return null when no row matches. UpdateStatus
 * sets the flag of a single row, and getTransFlag reads flags back per customer.
 */
package sydavex.mds.clsumum;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class TransAdapter {

	/**
	 * Column names of the trans table; other code also reaches them through the shared
	 * config.transAdapter instance.
	 */
	public static final String _id = "idtr";
	public static final String _tgl = "tgl";
	public static final String _iddsr = "iddsr";
	public static final String _idcust = "idcust";
	public static final String _tipetrans = "tipetrans";
	public static final String _nilai = "nilai";
	public static final String _ket = "ket";
	public static final String _lokasifoto = "lokasifoto";
	public static final String _flag = "flag";
	public static final String _idsafe = "idsafe";

	private SQLiteDatabase database;
	private DBHelper dbHelper;
	private Context context;

	public TransAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Returns null instead of throwing when the helper or database cannot be created, so callers
	 * must check the result before using the adapter.
	 */
	public TransAdapter open() throws SQLException {
		try {
			dbHelper = new DBHelper(context);
			database = dbHelper.getWritableDatabase();
		} catch (Exception ex) {
			System.out.print(ex.toString());
			return null;
		}
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Deletes every transaction whose DSR differs from the given one, so only the current DSR's
	 * rows stay; returns true if at least one row was removed.
	 */
	public boolean deleteOtherDSR(String iIdDsr){
		 String awhere = _iddsr+" <> ?" ;
		 return database.delete(config.rstrans, awhere, new String[] { String.valueOf(iIdDsr) }) > 0;
	}
	
	/**
	 * Works as an upsert on the DSR, customer and type key: an existing row gets only its value
	 * replaced and its flag reset to 0, keeping its date, note and photo path, while a new key
	 * gets a full row with flag 0. Returns the number of updated rows or the new row id, which is
	 * -1 if the insert fails.
	 */
	public long createTrans(String iTgl, String iIdDsr, String iIdCust,
			String iTipetrans, String inilai, String iket, String iLokasiFoto) {

		long l;

		database = dbHelper.getReadableDatabase();

		// This select only decides between update and insert through its row count; the selected
		// columns are never read.
		String columns = "SELECT "+config.transAdapter._nilai+","+config.transAdapter._flag+" from "
				+ config.rstrans
				+ " where "
				+ config.transAdapter._iddsr + " = ? AND "+ config.transAdapter._idcust+" = ? AND "+
				config.transAdapter._tipetrans+" = ?";
		// Same key as the select, used with the same whereArgs so the update hits exactly the rows
		// that were counted.
		String where = config.transAdapter._iddsr+"=? AND "+_idcust+"=? AND "+config.transAdapter._tipetrans+"=?";
		String[] whereArgs = new String[] { String.valueOf(iIdDsr), String.valueOf(iIdCust), String.valueOf(iTipetrans) };
		
		Cursor acur = database.rawQuery(columns, whereArgs);

		if (acur != null) {
			if (acur.getCount()>0 ){
				// update
				ContentValues values = new ContentValues();

				values.put(_nilai, inilai);
				values.put(_flag, 0);
				l = database.update(config.rstrans, values, where, whereArgs);	
			} else {
				// insert

				ContentValues values = new ContentValues();

				values.put(_tgl, iTgl);
				values.put(_iddsr, iIdDsr);
				values.put(_idcust, iIdCust);
				values.put(_tipetrans, iTipetrans);
				values.put(_nilai, inilai);
				values.put(_ket, iket);
				values.put(_lokasifoto, iLokasiFoto);
				values.put(_flag, 0);

				l = database.insert(config.rstrans, null, values);
			}
		} else {
			// insert

			ContentValues values = new ContentValues();

			values.put(_tgl, iTgl);
			values.put(_iddsr, iIdDsr);
			values.put(_idcust, iIdCust);
			values.put(_tipetrans, iTipetrans);
			values.put(_nilai, inilai);
			values.put(_ket, iket);
			values.put(_lokasifoto, iLokasiFoto);
			values.put(_flag, 0);

			l = database.insert(config.rstrans, null, values);
		}
		if (acur != null) acur.close();
		return l;

	
	}

	/**
	 * Returns the matching rows positioned on the first one, or null when there are none: reading
	 * column 0 of an empty cursor throws, and the catch closes the cursor before returning null.
	 */
	public Cursor gettransnocall(String iIdDsr, String iIdCust, String iTipe) {
		database = dbHelper.getReadableDatabase();

		String columns = "SELECT *  from " + config.rstrans + " where "
				+ config.transAdapter._iddsr + " = ? and "+config.transAdapter._idcust+" = ? and "+
				config.transAdapter._tipetrans+" = ?";

		Cursor cur = database.rawQuery(columns, new String[] { String.valueOf(iIdDsr), String.valueOf(iIdCust), String.valueOf(iTipe) });
		
		try {
			cur.moveToFirst();
			cur.getString(0);

		} catch (Exception ex) {
			cur.close();
			return null;
		}

		return cur;
	}
	
	/**
	 * Same empty-to-null handling as gettransnocall, but matching every transaction type of the
	 * customer.
	 */
	public Cursor getAlltrans(String iIdDsr, String iIdCust) {
		database = dbHelper.getReadableDatabase();

		String columns = "SELECT *  from " + config.rstrans + " where "
				+ config.transAdapter._iddsr + " = ? and "+config.transAdapter._idcust+" = ?";

		Cursor cur = database.rawQuery(columns, new String[] { String.valueOf(iIdDsr), String.valueOf(iIdCust) });
		
		try {
			cur.moveToFirst();
			cur.getString(0);

		} catch (Exception ex) {
			cur.close();
			return null;
		}

		return cur;
	}	
	
	/**
	 * Returns the customer's rows whose flag is below iTipeStat, so a value of 2 gives flags 0 and
	 * 1; the cursor is not moved, may be empty, and must be closed by the caller.
	 */
	public Cursor getpendingtranspercust(String iIdDsr, String iIdCust, int iTipeStat) {
		database = dbHelper.getReadableDatabase();

		String columns = "SELECT *  from " + config.rstrans + " where "
				+ config.transAdapter._iddsr + " = ? and "+config.transAdapter._idcust+" = ? and "+
				config.transAdapter._flag+" < "+iTipeStat;

		Cursor cur = database.rawQuery(columns, new String[] { String.valueOf(iIdDsr), String.valueOf(iIdCust) });

		return cur;
	}

	/**
	 * Sets flag and idsafe on the row with the given idtr; the int id is written straight into the
	 * where clause, so no arguments are passed.
	 */
	public void UpdateStatus(int iId, int iStat, String iidsafe) {
		ContentValues values = new ContentValues();

		values.put(_flag, iStat);
		values.put(_idsafe, iidsafe);

		String where = config.transAdapter._id+"=" + iId;
		database.update(config.rstrans, values, where, null);

	}	

	public void UpdateStatus(int iId, int iStat) {
		ContentValues values = new ContentValues();

		values.put(_flag, iStat);
		
		String where = config.transAdapter._id+"=" + iId;
		database.update(config.rstrans, values, where, null);

	}
	
	/**
	 * Returns the flag of the first row for this customer and type, or an empty string when none
	 * matches, because the exception from reading an empty cursor is swallowed.
	 */
	public String getTransFlag(String iIdCust, String iTipe) {
		String aflag = "";

		database = dbHelper.getReadableDatabase();

		String columns = "SELECT "+config.transAdapter._flag
				+ " from " + config.rstrans + " where "
				+ config.transAdapter._idcust + " = ? and "+
				config.transAdapter._tipetrans+" = ?";

		Cursor cur = null;
		try {
			cur = database.rawQuery(columns, new String[] { String.valueOf(iIdCust), String.valueOf(iTipe) });		

			cur.moveToFirst();
			aflag = cur.getString(0);
		} catch (Exception ex) {
		}
		if (cur != null) cur.close();

		return aflag;
	}	
	
	/**
	 * Returns the flag of the customer's first row whose flag is below 2, or an empty string if no
	 * such row exists.
	 */
	public String getTransFlag(String iIdCust) {
		String aflag = "";

		database = dbHelper.getReadableDatabase();

		String columns = "SELECT "+config.transAdapter._flag
				+ " from " + config.rstrans + " where "
				+ config.transAdapter._idcust + " = ? AND "+config.transAdapter._flag+"< 2";
		
		
		Cursor cur = null;
		try {
			cur = database.rawQuery(columns, new String[] { String.valueOf(iIdCust) });		

			cur.moveToFirst();
			aflag = cur.getString(0);
		} catch (Exception ex) {
		}
		if (cur != null) cur.close();

		return aflag;
	}		

	/**
	 * Empties the whole table; returns true if any row was deleted.
	 */
	public boolean deleteAll() {
		return database.delete(config.rstrans, null, null) > 0;
	}
		
	
}
