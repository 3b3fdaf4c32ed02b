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
        db.execSQL("CREATE TABLE account (userId TEXT PRIMARY KEY, phone TEXT, token TEXT, isConvertVip INTEGER)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /** The stored account, or null when nobody is logged in. */
    fun load(): PermissionUserEntitiy? {
        readableDatabase.rawQuery("SELECT userId, phone, token, isConvertVip FROM account LIMIT 1", null).use {
            if (!it.moveToFirst()) return null
            val account = PermissionUserEntitiy()
            account.userId = it.getString(0)
            account.phone = it.getString(1)
            account.token = it.getString(2)
            account.setConvertVip(it.getInt(3) != 0)
            return account
        }
    }

    /** Replaces the stored account with this one. */
    fun insert(account: PermissionUserEntitiy) {
        writableDatabase.delete("account", null, null)
        writableDatabase.execSQL("INSERT INTO account (userId, phone, token, isConvertVip) VALUES (?, ?, ?, ?)",
            arrayOf(account.userId, account.phone, account.token, if (account.isConvertVip) 1 else 0))
    }

    fun update(account: PermissionUserEntitiy) {
        writableDatabase.execSQL("UPDATE account SET phone = ?, token = ?, isConvertVip = ? WHERE userId = ?",
            arrayOf(account.phone, account.token, if (account.isConvertVip) 1 else 0, account.userId))
    }
}
