/*
 * Opens the app's SQLite database through one shared helper, creating the User table when the
 * database is first made, and Context.database returns that same helper.
 */
package com.norsato.ffmirechner

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.createTable

class MySqlHelper(ctx: Context) : ManagedSQLiteOpenHelper(ctx, "ffmiDB") {

    override fun onCreate(db: SQLiteDatabase) {
        // Passing true makes this create-if-not-exists, and every column except the integer key
        // holds text.
        db.createTable(USER_TABLE_NAME, true,
                "_id" to INTEGER + PRIMARY_KEY,
                "size" to TEXT,
                "weight" to TEXT,
                "fat" to TEXT,
                "gender" to TEXT)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    companion object {
        private var instance: MySqlHelper? = null
        const val USER_TABLE_NAME = "User"

        /**
         * Synchronized so two threads cannot each build a helper on first access.
         */
        @Synchronized
        fun getInstance(ctx: Context): MySqlHelper {
            if (instance == null) {
                instance = MySqlHelper(ctx.applicationContext)
            }
            return instance!!
        }
    }
}

val Context.database: MySqlHelper
    get() = MySqlHelper.getInstance(applicationContext)
