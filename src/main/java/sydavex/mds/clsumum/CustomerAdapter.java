/*
 * Reads and writes the customer master table named by config.rsMstCust, whose idCust column is its
 * integer primary key. Rows are written whole through createContentValues or one column at a time.
 * Reads return cursors, and most queries rename idCust to _id; getAllCust and getCustBy sort by
 * urutan and return null instead of an empty cursor, so callers must check for null. open must run
 * first. The read methods replace the shared database field with the readable database.
 */
package sydavex.mds.clsumum;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class CustomerAdapter {

    /**
     * Column names of the customer table as DBHelper creates it. The SQL here and in
     * CustFlagAdapter is built from these names.
     */
    public final static String _idCust = "idCust";
    public final static String _nama = "nama";
    public final static String _alamat = "alamat";
    public final static String _flag = "flag";
    public final static String _ket = "ket";
    public final static String _freezer = "frezer";
    public final static String _dsr = "dsr";
    public final static String _iddsr = "iddsr";
    public final static String _urutan = "urutan";
    public final static String _top = "jmltop";
    public final static String _bolehgiro = "Bolehgr";

    private Context context;
    private SQLiteDatabase database;
    private DBHelper dbHelper;

    public CustomerAdapter(Context ctx) {
        this.context = ctx;
    }

    /**
     * On failure the exception is printed and null is returned rather than thrown.
     */
    public CustomerAdapter open() throws SQLException {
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
     * Keeps only the customers of the given DSR and returns true if any others were removed.
     */
    public boolean deleteOtherDSR(String iIdDsr) {
        String awhere = _iddsr + " <> ?";
        return database.delete(config.rsMstCust, awhere, new String[]{iIdDsr}) > 0;
    }

    public long createCustomer(String idCust, String nama, String alamat, String flag,
                               String ket, String freezer, String dsr, String iIdDsr,
                               int urutan, int iJmlTop, int iBolehgr) {

        ContentValues initialValues = createContentValues(idCust, nama, alamat, flag,
                ket, freezer, dsr, iIdDsr, urutan, iJmlTop, iBolehgr);

        // Returns the new row id, or -1 when the insert fails, for instance when idCust is already
        // present.
        return database.insert(config.rsMstCust, null, initialValues);
    }

    public Cursor fetchAllCustomer() {
        database = dbHelper.getReadableDatabase();
        // Returns every column and row, unsorted. The caller closes the cursor.
        return this.database.query(config.rsMstCust, null, null, null, null, null, null);
    }


    /**
     * The result is the table's row count. The ORDER BY does not change it, and any query error
     * gives 0.
     */
    public int getJmlRow() {
        database = dbHelper.getReadableDatabase();
        String columns = "SELECT " + config.custAdapter._urutan + "  from "
                + config.rsMstCust + " order by " + config.custAdapter._urutan + " ASC";
        int aval = 0;
        try {
            Cursor cur = database.rawQuery(columns, null);
            aval = cur.getCount();
            cur.close();
        } catch (Exception ex) {
            aval = 0;
        }
        return aval;
    }

    public Cursor getAllCust() {
        database = dbHelper.getReadableDatabase();
        // idCust is renamed _id because Android's cursor-backed list adapters need a column of
        // that name.
        String columns = "SELECT " + _idCust + " as _id, " + _nama + ", "
                + _alamat + ", " + _flag + ", " + _ket + ", "
                + _freezer + ", " + _dsr + ", " + _urutan
                + " from " + config.rsMstCust + " order by " + config.custAdapter._urutan + " ASC";
        Cursor cur = database.rawQuery(columns, null);
        try {
            // moveToFirst and getString act as an emptiness test. On an empty result getString
            // throws, so the cursor is closed and null is returned. Callers therefore get either
            // null or a cursor already on its first row.
            cur.moveToFirst();
            cur.getString(0);
        } catch (Exception ex) {
            cur.close();
            cur = null;
        }
        return cur;
    }

    public Cursor getCustBy(String iCol, String iIsi) {
        database = dbHelper.getReadableDatabase();
        // iCol is written into the SQL as a column name, while iIsi is bound as the value. For
        // example, iCol flag with iIsi 1 selects the customers whose flag is 1, ordered by urutan.
        String columns = "SELECT " + _idCust + " as _id, "
                + config.custAdapter._nama + ", "
                + config.custAdapter._alamat + ", "
                + config.custAdapter._flag + ", "
                + config.custAdapter._ket + ", "
                + config.custAdapter._freezer + ", "
                + config.custAdapter._dsr + ", "
                + config.custAdapter._urutan
                + " from " + config.rsMstCust
                + " where " + iCol + " =? order by " + config.custAdapter._urutan + " ASC";
        Cursor cur = database.rawQuery(columns, new String[]{iIsi});
        try {
            cur.moveToFirst();
            cur.getString(0);
        } catch (Exception ex) {
            cur.close();
            cur = null;
        }
        return cur;
    }

    public void UpdateCustFlag(String iIdCust, String iFlag) {
        ContentValues values = new ContentValues();
        values.put(_flag, iFlag);
        database.update(config.rsMstCust, values, _idCust + " = ?",
                new String[]{iIdCust});

    }

    /**
     * For an unknown customer the cursor is empty, getString throws, and the empty string is
     * returned.
     */
    public String GetCustFlag(String iIdCust) {
        database = dbHelper.getReadableDatabase();
        String aflag = "";
        String columns = "SELECT " + _flag + " from " + config.rsMstCust
                + " where " + _idCust + " = ?";
        Cursor cur = null;
        try {
            cur = database.rawQuery(columns, new String[]{iIdCust});
            cur.moveToFirst();
            aflag = cur.getString(0);
        } catch (Exception ex) {
            aflag = "";
        }
        if (cur != null) cur.close();
        return aflag;
    }

    /**
     * Unlike getCustBy, this query has no ORDER BY, so position iRow follows SQLite's row order. A
     * position outside the result leaves the cursor on no row, and reading it then throws.
     */
    public Cursor getCustByRow(int iRow, String iCol, String iIsi) {
        database = dbHelper.getReadableDatabase();
        String columns = "SELECT " + _idCust + " as _id, "
                + config.custAdapter._nama + ", "
                + config.custAdapter._alamat + ", "
                + config.custAdapter._flag + ", "
                + config.custAdapter._ket + ", "
                + config.custAdapter._freezer + ", "
                + config.custAdapter._dsr + ", "
                + config.custAdapter._urutan
                + " from " + config.rsMstCust
                + " where " + iCol + " =?";
        Cursor cur = database.rawQuery(columns, new String[]{iIsi});
        cur.moveToPosition(iRow);
        return cur;
    }

    public Cursor getCustByID(String iIdCust) {
        database = dbHelper.getReadableDatabase();
        // The join gives one row per asset of the customer, with the asset's description in Desk.
        // A customer with no asset rows gives an empty cursor.
        String columns = "SELECT a." + config.custAdapter._idCust + " as _id, a."
                + config.custAdapter._nama + ", a."
                + config.custAdapter._alamat + ", b."
                + config.asetAdapter._Desk + " from "
                + config.rsMstCust + " a INNER JOIN " + config.rsAset + " b ON a.idCust = "
                + "? AND a.idCust = b." + config.asetAdapter._idCust;

        Cursor cur = null;
        try {
            cur = database.rawQuery(columns, new String[]{iIdCust});
        } catch (Exception ex) {
        }
        return cur;
    }

    public Cursor getCustByNamaId(String iQuery) {
        database = dbHelper.getReadableDatabase();
        // Only idCust is searched, as a substring: the query 12 becomes %12% and also matches
        // 3120. The result also carries jmltop and Bolehgr.
        String columns = "SELECT " + config.custAdapter._idCust + " as _id, "
                + config.custAdapter._nama + ", "
                + config.custAdapter._alamat + ","
                + config.custAdapter._top + ","
                + config.custAdapter._bolehgiro
                + " from " + config.rsMstCust
                + " where " + config.custAdapter._idCust + " LIKE ?";
        Cursor cur = null;
        try {
            cur = database.rawQuery(columns, new String[]{"%" + iQuery + "%"});
        } catch (Exception ex) {
        }
        return cur;
    }

    public boolean deleteAll() {
        return database.delete(config.rsMstCust, null, null) > 0;
    }

    public boolean deleteRow(String iCol, String iIsi) {
        // iCol is put into the SQL as a column name, and iIsi is bound as the value.
        return database.delete(config.rsMstCust, iCol + " = ?", new String[]{iIsi}) > 0;
    }

    public boolean updateCustomer(String idCust, String nama, String alamat, String flag,
                                  String ket, String freezer, String dsr, String iIdDsr,
                                  int urutan, int iTop, int iBolehgr) {

        // Every column is rewritten from the arguments, including idCust, which also selects the
        // row to update.
        ContentValues updateValues = createContentValues(idCust, nama, alamat,
                flag, ket, freezer, dsr, iIdDsr, urutan, iTop, iBolehgr);

        return database.update(config.rsMstCust, updateValues, _idCust
                + " = ?", new String[]{idCust}) > 0;
    }

    public boolean updateCustomerbyCol(String iCol, String iIsi, String iIdCust) {
        database = dbHelper.getReadableDatabase();
        ContentValues args = new ContentValues();
        args.put(iCol, iIsi);
        return database.update(config.rsMstCust, args, _idCust + "=?",
                new String[]{iIdCust}) > 0;
    }

    /**
     * urutan, jmltop and Bolehgr are stored as integers; the other columns as text.
     */
    private ContentValues createContentValues(String idCust, String nama, String alamat, String flag,
                                              String ket, String freezer, String dsr, String iIdDsr,
                                              int urutan, int iJmlTop, int iBolehgr) {
        ContentValues values = new ContentValues();
        values.put(_idCust, idCust);
        values.put(_nama, nama);
        values.put(_alamat, alamat);
        values.put(_flag, flag);
        values.put(_ket, ket);
        values.put(_freezer, freezer);
        values.put(_dsr, dsr);
        values.put(_iddsr, iIdDsr);
        values.put(_urutan, urutan);
        values.put(_top, iJmlTop);
        values.put(_bolehgiro, iBolehgr);

        return values;
    }
}
