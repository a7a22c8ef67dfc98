/*
 * Stores JSON messages in a local SQLite table, keyed by the hash code of their text and stamped
 * with the time they were inserted. addMessage returns that key. getMessages returns the rows
 * oldest first, each paired with its key, and the caller passes a key back to deleteMessage to
 * remove that row. Each construction first purges rows older than 48 hours, which also opens the
 * database and so creates or upgrades the table.
 */
package fi.fenravo.kit.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SACCacheHelper extends SQLiteOpenHelper {

    private static final String LOG_TAG = "SACCacheHelper";

    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "sac_database";
    private static final String SAC_TABLE_NAME = "sac_messages";
    private static final String KEY_MESSAGE_ID = "message_id";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_TIMESTAMP = "timestamp";
    /**
     * 1000 × 60 × 60 × 48 = 172,800,000 ms.
     */
    private static final long TIMEOUT_INTERVAL = 1000l * 60l * 60l * 48l;  // 48 hours.

    /**
     * message_id is the integer primary key, so inserting an id that already exists is a conflict.
     */
    private static final String SAC_TABLE_CREATE = "CREATE TABLE " + SAC_TABLE_NAME + " ("
            + KEY_MESSAGE_ID + " INTEGER PRIMARY KEY, "
            + KEY_MESSAGE + " BLOB, "
            + KEY_TIMESTAMP + " INTEGER"
            + ");";

    public SACCacheHelper(Context con) {
        super(con, DATABASE_NAME, null, DATABASE_VERSION);
        // Calls getWritableDatabase, so the database is opened here, running onCreate or onUpgrade
        // as needed, rather than on first use.
        deleteOldMessages(System.currentTimeMillis() - TIMEOUT_INTERVAL);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SAC_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop and recreate the whole table; existing data is discarded.
        db.execSQL("DROP TABLE IF EXISTS " + SAC_TABLE_NAME + ";");
        db.execSQL(SAC_TABLE_CREATE);
    }

    public Integer addMessage(JSONObject sacObject) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Identical JSON text always gives the same id. Re-adding a message therefore replaces its
        // row and refreshes its timestamp instead of adding a second row.
        int hash = sacObject.toString().hashCode();
        values.put(KEY_MESSAGE_ID, hash);
        values.put(KEY_MESSAGE, sacObject.toString());
        values.put(KEY_TIMESTAMP, System.currentTimeMillis());
        db.insertWithOnConflict(SAC_TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);

        Log.d(LOG_TAG, String.format("Inserted {hash = %d}", hash) + sacObject.toString());
        return hash;
    }

    public void deleteMessage(Integer hash) {
        SQLiteDatabase db = this.getWritableDatabase();
        int count = db.delete(SAC_TABLE_NAME, KEY_MESSAGE_ID + "=?", new String[]{ String.valueOf(hash)});
        Log.d(LOG_TAG, String.format("Deleted {count = %d, hash = %d}", count, hash));
    }

    public void deleteOldMessages(long timestamp) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The cutoff is inclusive: with cutoff T, a row stamped T is removed and a row stamped T+1
        // stays.
        int count = db.delete(SAC_TABLE_NAME, KEY_TIMESTAMP + "<=" + timestamp, null);
        Log.d(LOG_TAG, "Deleted " + count + " messages");
    }

    public ArrayList<Pair<Integer, JSONObject>> getMessages() {
        SQLiteDatabase db = this.getWritableDatabase();

        String[] columns = { KEY_MESSAGE_ID, KEY_MESSAGE, KEY_TIMESTAMP };
        Cursor cursor = db.query(SAC_TABLE_NAME,
                columns, null, null, null, null,
                KEY_TIMESTAMP + " ASC");

        // Loop through all the SAC messages and form a list with them.
        ArrayList<Pair<Integer, JSONObject>> messages = new ArrayList<Pair<Integer, JSONObject>>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                try {
                    // Indexes follow the columns array: 0 is the id and 1 is the JSON text.
                    int hash = cursor.getInt(0);
                    JSONObject message = new JSONObject(cursor.getString(1));
                    Log.d(LOG_TAG, String.format("Got {hash = %d}", hash) + message.toString());
                    messages.add(new Pair<Integer, JSONObject>(hash, message));
                } catch (JSONException e) {
                    Log.d(LOG_TAG, "Failed to parse json: " + cursor.toString());
                }
            }
            cursor.close();
        }

        return messages;
    }
}
