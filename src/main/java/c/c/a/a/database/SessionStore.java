/*
 * Keeps saved login sessions in a local SQLite table. One SessionStore opens the writable database
 * once and keeps it; toValues and toSession convert between a Session and a row, passing the user
 * name and password through KeyUtil.encode on write and KeyUtil.decode on read. saveSession
 * updates the row with the matching stored user name or inserts a new one, stamping the current
 * time that loadSessions sorts by, newest first.
 */
package c.c.a.a.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.common.KeyUtil;
import app.login.model.Session;

import java.util.ArrayList;
import java.util.List;

public class SessionStore {

    private SQLiteDatabase database;
    /**
     * Created on the first getInstance call; later calls return it and ignore their context
     * argument.
     */
    private static SessionStore instance;

    private SessionStore(Context context) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        database = databaseHelper.getWritableDatabase();
    }

    public static SessionStore getInstance(Context context) {
        if (instance == null) {
            instance = new SessionStore(context);
        }
        return instance;
    }

    class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            // Version 1 of the "user_db" database; raising this number makes SQLiteOpenHelper call
            // onUpgrade.
            super(context, "user_db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table if not exists session ( _id integer primary key autoincrement , mobile String, user_id String, user_name String, password String , email String , money integer, auto_login integer, last_login_time long );");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d("android__log", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            // Upgrading discards every saved session: the table is dropped and rebuilt empty, with
            // no migration of old rows.
            db.execSQL("DROP TABLE IF EXISTS session");
            onCreate(db);
        }
    }

    private Session toSession(Cursor cursor) {
        Session session = new Session();
        session.userId = cursor.getInt(cursor.getColumnIndex("user_id"));
        session.userName = KeyUtil.decode(cursor.getString(cursor.getColumnIndex("user_name")));
        session.password = KeyUtil.decode(cursor.getString(cursor.getColumnIndex("password")));
        session.mobile = cursor.getString(cursor.getColumnIndex("mobile"));
        session.money = cursor.getInt(cursor.getColumnIndex("money"));
        session.email = cursor.getString(cursor.getColumnIndex("email"));
        session.autoLogin = cursor.getInt(cursor.getColumnIndex("auto_login"));
        session.lastLoginTime = cursor.getLong(cursor.getColumnIndex("last_login_time"));
        return session;
    }

    private ContentValues toValues(Session session) {
        if (session == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("user_id", session.userId);
        values.put("user_name", KeyUtil.encode(session.userName));
        values.put("password", KeyUtil.encode(session.password));
        values.put("mobile", session.mobile);
        values.put("money", session.money);
        values.put("email", session.email);
        values.put("auto_login", session.autoLogin);
        // The saved time is the moment of saving, not session.lastLoginTime, so each save moves
        // that session to the front of loadSessions.
        values.put("last_login_time", System.currentTimeMillis());
        return values;
    }

    public Session[] loadSessions() {

        Cursor cursor = database.query("session", null, null, null, null, null, "last_login_time desc ");
        List<Session> userSessionList = new ArrayList<Session>();
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Session session = toSession(cursor);
                userSessionList.add(session);
                cursor.moveToNext();
            }
        }
        cursor.close();
        // An empty table yields null, not an empty array, so callers must check for null.
        if (userSessionList.size() > 0) {
            Session[] sessions = new Session[userSessionList.size()];
            return userSessionList.toArray(sessions);
        } else return null;
    }

    public boolean saveSession(Session session) {
        boolean result = false;
        if (session == null || database == null) {
            return result;
        }
        // A pending newPassword overwrites password on the caller's own Session object before it
        // is written.
        if (session.newPassword != null)
            session.password = session.newPassword;
        ContentValues values = toValues(session);
        // Rows are matched on the encoded user name, the same form toValues stores; update returns
        // the number of rows changed, so 0 falls through to insert, which returns the new row id
        // or -1 on failure.
        long id = database.update("session", values, "user_name=?", new String[]{KeyUtil.encode(session.userName)});
        if (id <= 0) {
            id = database.insert("session", null, values);
        }
        result = id > 0;

        return result;
    }

}
