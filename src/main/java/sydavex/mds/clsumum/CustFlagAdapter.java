/*
 * Keeps one flag row per customer, holding the customer id, a DSR id and a nilai value, in the
 * table named by config.rsCustFlag. createCustomer fills that table from the customer table, and
 * fetchAllFlag joins the two back together. UpdateCustFlag writes one customer's value and
 * CustFlagStatus reads it. The queries use the same idCust column name for both tables. open must
 * run before these calls.
 */
package sydavex.mds.clsumum;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class CustFlagAdapter {

    public final static String _idCust = "idCust";
    public final static String _nilai = "nilai";
    public final static String _IdDsr = "idDsr";

    private Context context;
    private SQLiteDatabase database;
    private DBHelper dbHelper;

    public CustFlagAdapter(Context ctx) {
        this.context = ctx;
    }

    public CustFlagAdapter open() throws SQLException {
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
     * Removes the flag rows of every DSR except the given one, returning true if any were removed.
     */
    public boolean deleteOtherDSR(String iIdDsr) {
        String awhere = _IdDsr + " <> ?";
        return database.delete(config.rsCustFlag, awhere, new String[]{iIdDsr}) > 0;
    }

    /**
     * Rows inserted here set only the customer and DSR ids, so nilai stays null until
     * UpdateCustFlag runs.
     */
    public void createCustomer() {
        database = dbHelper.getReadableDatabase();
        String columns = "SELECT  * from " + config.rsCustFlag;
        Cursor acur = database.rawQuery(columns, null);

        columns = "SELECT " + _idCust + "," + CustomerAdapter._iddsr + " from " + config.rsMstCust;
        Cursor acur2 = database.rawQuery(columns, null);

        if (acur != null) {
            if (acur.getCount() > 0) {
                // Rows are added only when customers outnumber flags. With 5 customers and 3 flag
                // rows, the NOT IN query below finds the customers with no flag yet. With 5 and 5,
                // nothing runs.
                if (acur2.getCount() > acur.getCount()) {

                    // DISTINCT with NOT IN keeps a customer that already has a flag from getting a
                    // second row.
                    columns = "SELECT DISTINCT " + _idCust + "," + CustomerAdapter._iddsr + " from "
                            + config.rsMstCust + " where " + _idCust
                            + " NOT IN (SELECT DISTINCT " + _idCust + " from " + config.rsCustFlag + ")";
                    acur.close();
                    acur = database.rawQuery(columns, null);
                    acur.moveToFirst();
                    while (acur.isAfterLast() == false) {
                        ContentValues values = new ContentValues();
                        values.put(_idCust, acur.getString(acur.getColumnIndex(_idCust)));
                        values.put(_IdDsr, acur.getString(acur.getColumnIndex(CustomerAdapter._iddsr)));
                        database.insert(config.rsCustFlag, null, values);
                        acur.moveToNext();
                    }
                }
            } else {
                // An empty flag table gets one row for each customer.
                acur2.moveToFirst();
                while (acur2.isAfterLast() == false) {
                    ContentValues values = new ContentValues();
                    values.put(_idCust, acur2.getString(acur2.getColumnIndex(_idCust)));
                    values.put(_IdDsr, acur2.getString(acur2.getColumnIndex(CustomerAdapter._iddsr)));
                    database.insert(config.rsCustFlag, null, values);
                    acur2.moveToNext();
                }
            }
            acur.close();
        }
        acur2.close();
    }

    public Cursor fetchAllFlag() {
        database = dbHelper.getReadableDatabase();
        String columns = "SELECT a." + config.custAdapter._idCust + ", a." + config.custAdapter._nama
                + ", a." + config.custAdapter._alamat + ", b." + config.custflagAdapter._nilai + " FROM "
                + config.rsMstCust + " a INNER JOIN " + config.rsCustFlag + " b ON a."
                + config.custAdapter._idCust + " = b." + config.custflagAdapter._idCust;
        // This is an inner join, so customers with no flag row are left out. The caller must close
        // the cursor.
        return database.rawQuery(columns, null);
    }

    public void UpdateCustFlag(String iIdCust, String inilai) {
        ContentValues values = new ContentValues();
        values.put(_nilai, inilai);
        database.update(config.rsCustFlag, values, CustomerAdapter._idCust + " = ?",
                new String[]{iIdCust});
    }

    public String CustFlagStatus(String iIdCust) {
        database = dbHelper.getReadableDatabase();
        String aflag = "";
        String columns = "SELECT " + _nilai + " from " + config.rsCustFlag
                + " where " + _idCust + " = ?";
        Cursor cur = null;
        try {
            cur = database.rawQuery(columns, new String[]{iIdCust});
            cur.moveToFirst();
            // For an unknown customer the cursor is empty, getString throws, and the catch turns
            // that into the empty string.
            aflag = cur.getString(0);
        } catch (Exception ex) {
            aflag = "";
        }
        if (cur != null) cur.close();
        return aflag;
    }
}
