/*
 * Wraps one SQLite file, udb_account.db, with static methods over a single table keyed by account
 * name. init must run before any other method, since they all use the helper it creates. Rows are
 * written with replace-on-conflict and read back with the newest login first. They also carry a
 * status column that insert sets to 0 and updateAllStatusExceptOne changes, which queries do not
 * read.
 */
package com.yy.android.udbopensdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.yy.android.udbopensdk.entity.AccountData;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts saved on this device, one row per account name.
 */
public class DbUtils {
    private static final String DB_NAME = "udb_account.db";
    private static final String TABLE = "account";
    private static final String[] COLUMNS = {"name", "pwd", "yyuid", "login_type", "last_login_type", "last_login_time"};

    private static SQLiteOpenHelper helper;

    /**
     * Opens the accounts of this context's app; a second call closes those opened before.
     */
    public static void init(Context context) {
        if (helper != null) {
            helper.close();
        }
        // Version 1 with an empty onUpgrade: the table is created once in onCreate and not altered
        // afterwards.
        helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // name is the primary key, so a second account with the same name replaces the
                // first through insert's conflict rule.
                db.execSQL("CREATE TABLE " + TABLE + " (name TEXT PRIMARY KEY, pwd TEXT, yyuid INTEGER,"
                        + " login_type INTEGER, last_login_type INTEGER, last_login_time INTEGER, status INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Saves the account, replacing the row of the same name.
     */
    public static void insert(AccountData account) {
        ContentValues values = new ContentValues();
        values.put("name", account.getAccount());
        values.put("pwd", account.getPwd());
        values.put("yyuid", account.getYyUid());
        values.put("login_type", account.loginType);
        values.put("last_login_type", account.getLastLoginType());
        values.put("last_login_time", account.getLastLoginTime());
        values.put("status", 0);
        // CONFLICT_REPLACE deletes the old row and inserts the new one, so every column, status
        // included, is rewritten rather than merged.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * @return the saved account of that name, or null
     */
    public static AccountData getAccountDataByName(String name) {
        // The name is the primary key, so at most one row can match.
        List<AccountData> accounts = query("name = ?", new String[]{name});
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    /**
     * @return the saved accounts, the last logged in first
     */
    public static List<AccountData> getAccountDataList() {
        return query(null, null);
    }

    public static void remove(String name) {
        helper.getWritableDatabase().delete(TABLE, "name = ?", new String[]{name});
    }

    public static void clearAccount() {
        helper.getWritableDatabase().delete(TABLE, null, null);
    }

    /**
     * Sets every account's status to status, but the named account's to statusOfName.
     */
    public static void updateAllStatusExceptOne(int status, String name, int statusOfName) {
        // For example, status 0, name "u1" and statusOfName 1 set every other row to 0 and u1's
        // row to 1; a name with no row changes only the others.
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("status", status);
        db.update(TABLE, values, "name != ?", new String[]{name});
        // The same ContentValues is reused, and put replaces its status before the second update.
        values.put("status", statusOfName);
        db.update(TABLE, values, "name = ?", new String[]{name});
    }

    private static List<AccountData> query(String selection, String[] selectionArgs) {
        List<AccountData> accounts = new ArrayList<>();
        // last_login_time DESC puts the most recent login first; rows with equal times have no set
        // order.
        Cursor cursor = helper.getReadableDatabase().query(TABLE, COLUMNS, selection, selectionArgs,
                null, null, "last_login_time DESC");
        try {
            // Columns are read by index in the order of COLUMNS, so that array and these getters
            // must change together.
            while (cursor.moveToNext()) {
                AccountData account = new AccountData();
                account.accountName = cursor.getString(0);
                account.pwd = cursor.getString(1);
                account.yyUid = cursor.getLong(2);
                account.loginType = cursor.getInt(3);
                account.last_loginType = cursor.getInt(4);
                account.last_loginTime = cursor.getLong(5);
                accounts.add(account);
            }
        } finally {
            // finally closes the cursor even when reading a row throws.
            cursor.close();
        }
        return accounts;
    }
}
