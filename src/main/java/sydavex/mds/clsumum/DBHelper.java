/*
 * Opens the app's SQLite database, named by New_DB_NAME at schema version 4, and creates its six
 * tables: settings, DSR, customer master, transactions, assets and customer flags. Each adapter
 * builds its own DBHelper in open and gets its database from it.
 */
package sydavex.mds.clsumum;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    public static final String New_DB_NAME = "mds4";
    /**
     * Raising this number makes SQLite call onUpgrade the next time the database is opened on a
     * device that still has the older version.
     */
    public static final int version = 4;

    Context _context;
    private SQLiteDatabase db;

    public DBHelper(Context context) {
        super(context, New_DB_NAME, null, version);
        this._context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each statement uses if not exists, so onUpgrade can call this to rebuild only the
        // dropped tables. If one statement fails, the statements after it are skipped and the
        // error is only printed.
        try {
            db.execSQL("create table if not exists " + config.rsConfig + " (tipedata text primary key, nilai  text  null); ");
            db.execSQL("create table if not exists " + config.rsDSR + " (IDDSR integer primary key, KMawal text  null, KMakhir text  null, JamAwal text  null, JamAkhir text  null,Bbm text  null,Parkir text  null,Tol text  null,Repair text  null,Bongkar text  null,NoteExp text  null); ");
            db.execSQL("create table if not exists " + config.rsMstCust + " (idCust integer primary key, nama text  null, alamat text  null, flag text  null, ket text  null, frezer text  null, dsr text  null, iddsr text  null, urutan integer  null,jmltop integer null ,Bolehgr integer null); ");
            db.execSQL("create table if not exists " + config.rstrans + " (idtr integer primary key autoincrement, tgl text  null, iddsr text  null, idcust text  null, tipetrans text  null, idsafe text  null, nilai text  null, ket text  null, flag integer  null, lokasifoto text  null); ");
            // The asset table has no key, so a customer can have many asset rows. The flag table
            // below has no key either.
            db.execSQL("create table if not exists " + config.rsAset + " (IDCust integer, idaset text  null, Desk text  null); ");
            db.execSQL("create table if not exists " + config.rsCustFlag + " (" + config.custflagAdapter._IdDsr + " integer, "
                    + config.custflagAdapter._idCust + " integer  null, " + config.custflagAdapter._nilai + " text  null); ");

        } catch (Exception ex) {
            System.out.print(ex.toString());
        }
    }

    /**
     * Deletes every row of the named table and keeps the open database in the db field.
     */
    public void clearAll(String iNamaTable) {
        db = getWritableDatabase();
        db.delete(iNamaTable, null, null);
    }

    /**
     * Only the customer and DSR tables are dropped, and their data is lost. The other tables and
     * their rows are kept; onCreate makes the dropped tables and any that are missing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + config.rsMstCust);
        db.execSQL("DROP TABLE IF EXISTS " + config.rsDSR);
        onCreate(db);
    }
}
