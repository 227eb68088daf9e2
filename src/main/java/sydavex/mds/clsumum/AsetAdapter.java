/*
 * Stores and reads asset rows, each holding an asset id, a description and the id of the customer
 * it belongs to, in the table named by config.rsAset. open builds a DBHelper and keeps its
 * writable database in a field that later calls use, so it must run before any other method. The
 * read methods first replace that field with the readable database. close releases the helper.
 */
package sydavex.mds.clsumum;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class AsetAdapter {

    public static final String _IdAset = "idaset";
    public static final String _idCust = "IDCust";
    public static final String _Desk = "Desk";

    private Context context;
    private SQLiteDatabase database;
    private DBHelper dbHelper;

    public AsetAdapter(Context ctx) {
        this.context = ctx;
    }

    /**
     * On any failure the exception is printed and null is returned instead of the adapter, so a
     * call chained on the result would fail.
     */
    public AsetAdapter open() throws SQLException {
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

    public long createAset(String iIdCust, String iIdAset, String iDesk) {
        ContentValues initialValues = createContentValues(iIdCust, iIdAset, iDesk);
        // Returns the new row id, or -1 when SQLite rejects the insert.
        return database.insert(config.rsAset, null, initialValues);
    }

    public Cursor getAset(String iIdCust) {
        database = dbHelper.getReadableDatabase();
        String columns = "SELECT  * from " + config.rsAset + " where " + _idCust + "= ?";
        Cursor cur = null;
        try {
            cur = database.rawQuery(columns, new String[]{iIdCust});
        } catch (Exception ex) {
        }
        // Null if the query threw; otherwise a cursor before its first row, which the caller must
        // close.
        return cur;
    }

    public int getFreezerCount(String iIdCust) {
        String countQuery = "SELECT  * from " + config.rsAset + " where " + _idCust + "= ?";
        database = dbHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery(countQuery, new String[]{iIdCust});
        // Counts every asset row of the customer, so a customer with no assets gives 0.
        int cnt = cursor.getCount();
        cursor.close();
        return cnt;
    }

    public boolean deleteAll() {
        return database.delete(config.rsAset, null, null) > 0;
    }

    private ContentValues createContentValues(String iIdCust, String iIdAset, String iDesk) {
        ContentValues values = new ContentValues();
        values.put(_idCust, iIdCust);
        values.put(_IdAset, iIdAset);
        values.put(_Desk, iDesk);
        return values;
    }
}
