/*
 * Keeps at most one account in SQLite. AccountManager calls load at startup to restore the login,
 * insert after each login, and update after a VIP code is redeemed. insert clears the table before
 * adding its row, and update changes phone and the redemption flag by userId.
 */
package com.ellevan.chengyu.manager

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.ellevan.chengyu.db.entity.PermissionUserEntitiy

/**
 * The local account table: the one logged-in account, a PermissionUserEntitiy row.
 */
class AccountDb(context: Context) : SQLiteOpenHelper(context, "account.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // isConvertVip is stored as INTEGER, 1 for true and 0 for false, since SQLite has no
        // boolean type.
        db.execSQL("CREATE TABLE account (userId TEXT PRIMARY KEY, phone TEXT, isConvertVip INTEGER)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /** The stored account, or null when nobody is logged in. */
    fun load(): PermissionUserEntitiy? {
        readableDatabase.rawQuery("SELECT userId, phone, isConvertVip FROM account LIMIT 1", null).use {
            if (!it.moveToFirst()) return null
            val account = PermissionUserEntitiy()
            account.userId = it.getString(0)
            account.phone = it.getString(1)
            // Any nonzero value reads as true, matching the 1 that insert and update write.
            account.setConvertVip(it.getInt(2) != 0)
            return account
        }
    }

    /** Replaces the stored account with this one. */
    fun insert(account: PermissionUserEntitiy) {
        // Deleting first keeps the table to a single row, so LIMIT 1 in load finds the account
        // written last.
        writableDatabase.delete("account", null, null)
        writableDatabase.execSQL("INSERT INTO account (userId, phone, isConvertVip) VALUES (?, ?, ?)",
            arrayOf(account.userId, account.phone, if (account.isConvertVip) 1 else 0))
    }

    fun update(account: PermissionUserEntitiy) {
        // Changes nothing if no row has this userId; newUser is not a column, so it is not stored.
        writableDatabase.execSQL("UPDATE account SET phone = ?, isConvertVip = ? WHERE userId = ?",
            arrayOf(account.phone, if (account.isConvertVip) 1 else 0, account.userId))
    }
}
