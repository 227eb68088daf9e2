/*
 * Keeps settings as key/value text pairs in the table named by config.rsConfig, where tipedata is
 * the key and nilai the value. Constants name the keys user, passwd and fotoreduce. Get1value
 * reads one value. Set1value writes one, updating the row when the key exists and inserting it
 * otherwise. open must run before either.
 */
package sydavex.mds.clsumum;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class ConfigAdapter {

    /**
     * Column names of the settings table. tipedata is its primary key, so each key has at most one
     * row.
     */
    public final static String _tipedata = "tipedata";
    public final static String _nilai = "nilai";

    public final static String _tipe_user = "user";
    public final static String _tipe_passwd = "passwd";
    public final static String _tipe_fotoreduce = "fotoreduce";

    private Context context;
    private SQLiteDatabase database;
    private DBHelper dbHelper;

    public ConfigAdapter(Context ctx) {
        this.context = ctx;
    }

    public ConfigAdapter open() throws SQLException {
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

    public String Get1value(String iTipe) {
        database = dbHelper.getReadableDatabase();
        String columns = "SELECT " + config.configAdapter._nilai + "  from " + config.rsConfig + " where  " + config.configAdapter._tipedata + " = ? ";
        Cursor acur = database.rawQuery(columns, new String[]{iTipe});
        // The empty string is returned when the key has no row.
        String aval = "";
        if (acur != null) {
            if (acur.getCount() > 0) {
                acur.moveToFirst();
                aval = acur.getString(0);
            }
            acur.close();
        }
        return aval;
    }

    public void Set1value(String iTipe, String iNilai) {
        database = dbHelper.getReadableDatabase();
        //Bisa di pakai buat nambah di konfig
        String columns = "SELECT " + config.configAdapter._nilai + "  from " + config.rsConfig + " where  " + config.configAdapter._tipedata + " = ? ";
        Cursor acur = database.rawQuery(columns, new String[]{iTipe});
        // Check then write: the select decides between update and insert, because inserting a key
        // that already exists would break the primary key.
        if (acur != null) {
            if (acur.getCount() > 0) {
                ContentValues args = new ContentValues();
                args.put(_nilai, iNilai);
                database.update(config.rsConfig, args, _tipedata + "=?", new String[]{iTipe});
            } else {
                ContentValues args = new ContentValues();
                args.put(_tipedata, iTipe);
                args.put(_nilai, iNilai);
                database.insert(config.rsConfig, null, args);
            }
            acur.close();
        } else {
            ContentValues args = new ContentValues();
            args.put(_tipedata, iTipe);
            args.put(_nilai, iNilai);
            database.insert(config.rsConfig, null, args);
        }
    }

    /**
     * True only if at least one setting was removed.
     */
    public boolean deleteAll() {
        return database.delete(config.rsConfig, null, null) > 0;
    }
}
