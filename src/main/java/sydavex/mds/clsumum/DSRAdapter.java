/*
 * Keeps DSR records in the table named by config.rsDSR: one row per IDDSR, plus text columns such
 * as KMawal, JamAwal and Bbm. createDSR adds a row only once. The other columns are then filled
 * one at a time through updateDSRbyCol and read through getval. open must run first, and the read
 * methods replace the shared database field with the readable database.
 */
package sydavex.mds.clsumum;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DSRAdapter {

    public final static String _idDsr = "IDDSR";
    public final static String _kmawal = "KMawal";
    public final static String _kmakhir = "KMakhir";
    public final static String _jamawal = "JamAwal";
    public final static String _jamakhir = "JamAkhir";
    public final static String _freezer = "frezer";
    public final static String _urutan = "urutan";

    public final static String _BBM = "Bbm";
    public final static String _Parkir = "Parkir";
    public final static String _Tol = "Tol";
    public final static String _Repair = "Repair";
    public final static String _Bongkar = "Bongkar";
    public final static String _NoteExp = "NoteExp";

    private Context context;
    private SQLiteDatabase database;
    private DBHelper dbHelper;

    public DSRAdapter(Context ctx) {
        this.context = ctx;
    }

    public DSRAdapter open() throws SQLException {
        try {
            dbHelper = new DBHelper(context);
            database = dbHelper.getWritableDatabase();
            return this;
        } catch (Exception ex) {
            System.out.print(ex.toString());
        }
        return null;
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Returns 1 when the DSR already exists, which is not a row id. Otherwise it returns the new
     * row id, or -1 on failure.
     */
    public long createDSR(String iIdDsr) {
        long aval = 0;
        // getDsr returns null when no row matches, and that null is what triggers the insert.
        Cursor acur = getDsr(iIdDsr, "");
        if (acur == null) {
            ContentValues initialValues = createContentValues(iIdDsr);
            aval = database.insert(config.rsDSR, null, initialValues);
        } else {
            acur.close();
            aval = 1;
        }
        return aval;
    }

    public Cursor fetchAllCustomer() {
        database = dbHelper.getReadableDatabase();
        // Returns every DSR row, unsorted. The caller closes the cursor.
        return this.database.query(config.rsDSR, null, null, null, null, null, null);
    }

    public Cursor getDsr(String iIdDsr, String iIsi) {
        database = dbHelper.getReadableDatabase();
        String columns = "SELECT  * from " + config.rsDSR + " where " + _idDsr + "= ?";
        Cursor cur = null;
        try {
            cur = database.rawQuery(columns, new String[]{iIdDsr});
            // For a missing DSR, getString throws on the empty cursor, so the cursor is closed and
            // null is returned. Otherwise the cursor is left on the first row.
            cur.moveToFirst();
            cur.getString(0);
        } catch (Exception ex) {
            if (cur != null) cur.close();
            cur = null;
        }
        return cur;
    }

    public String getval(String iIdDsr, String icol) {
        database = dbHelper.getReadableDatabase();
        // icol is placed into the SQL as a column name. The result is the empty string when the
        // DSR has no row.
        String columns = "SELECT  " + icol + " from " + config.rsDSR + " where " + _idDsr + "= ?";
        String aval = "";
        Cursor cur = null;
        try {
            cur = database.rawQuery(columns, new String[]{iIdDsr});
            cur.moveToFirst();
            aval = cur.getString(0);
        } catch (Exception ex) {
        }
        if (cur != null) cur.close();
        return aval;
    }

    public boolean deleteAll() {
        return database.delete(config.rsDSR, null, null) > 0;
    }

    /**
     * Keeps only the given DSR's row and returns true if any other row was removed.
     */
    public boolean deleteOtherDSR(String iIdDsr) {
        String awhere = config.dsrAdapter._idDsr + " <> ?";
        return database.delete(config.rsDSR, awhere, new String[]{iIdDsr}) > 0;
    }

    public boolean deleteRow(String iCol, String iIsi) {
        return database.delete(config.rsDSR, iCol + " = ?", new String[]{iIsi}) > 0;
    }

    /**
     * For example, iCol Bbm with iIsi 50000 sets that column for the given DSR. Returns false if
     * no row has that id.
     */
    public boolean updateDSRbyCol(String iCol, String iIsi, String iIDDsr) {
        database = dbHelper.getReadableDatabase();
        ContentValues args = new ContentValues();
        args.put(iCol, iIsi);
        return database.update(config.rsDSR, args, _idDsr + "=?",
                new String[]{iIDDsr}) > 0;
    }

    private ContentValues createContentValues(String iIdDSR) {
        ContentValues values = new ContentValues();
        values.put(_idDsr, iIdDSR);
        return values;
    }
}
