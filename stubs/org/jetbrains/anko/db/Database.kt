// Stand-in for anko-sqlite (org.jetbrains.anko.db), which is not served here: only the members
// the app calls, doing the real work on Android's SQLite.
package org.jetbrains.anko.db

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

abstract class ManagedSQLiteOpenHelper(ctx: Context, name: String?, version: Int = 1) :
        SQLiteOpenHelper(ctx, name, null, version) {

    /** Runs [f] on the open database, then closes it. */
    @Synchronized
    fun <T> use(f: SQLiteDatabase.() -> T): T {
        try {
            return writableDatabase.f()
        } finally {
            close()
        }
    }
}

class SqlType(val definition: String) {
    operator fun plus(modifier: SqlType) = SqlType("$definition ${modifier.definition}")
}

val INTEGER = SqlType("INTEGER")
val TEXT = SqlType("TEXT")
val PRIMARY_KEY = SqlType("PRIMARY KEY")

fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean = false, vararg columns: Pair<String, SqlType>) {
    val ifNot = if (ifNotExists) "IF NOT EXISTS " else ""
    val definitions = columns.joinToString(", ") { "`${it.first}` ${it.second.definition}" }
    execSQL("CREATE TABLE $ifNot`$tableName`($definitions)")
}

fun SQLiteDatabase.select(tableName: String) = SelectQueryBuilder(this, tableName)

class SelectQueryBuilder(val db: SQLiteDatabase, val tableName: String) {
    var selection: String? = null
        private set
    var selectionArgs = arrayOf<String>()
        private set

    /** Turns each {name} of [select] into a ? parameter bound to the value of that name. */
    fun whereArgs(select: String, vararg args: Pair<String, Any>): SelectQueryBuilder {
        val values = args.toMap()
        val bound = mutableListOf<String>()
        selection = Regex("\\{(\\w+)\\}").replace(select) {
            val name = it.groupValues[1]
            bound += values.getValue(name).toString()
            "?"
        }
        selectionArgs = bound.toTypedArray()
        return this
    }
}

fun <T : Any> SelectQueryBuilder.parseList(parser: RowParser<T>): List<T> =
        db.query(tableName, null, selection, selectionArgs, null, null, null).use { cursor ->
            val rows = mutableListOf<T>()
            while (cursor.moveToNext()) rows += parser.parseRow(cursor)
            rows
        }

interface RowParser<out T> {
    fun parseRow(cursor: Cursor): T
}

/** Builds T through its constructor whose parameters match the row's columns, in their order. */
inline fun <reified T : Any> classParser(): RowParser<T> = object : RowParser<T> {
    override fun parseRow(cursor: Cursor): T {
        val constructor = T::class.java.constructors.first { it.parameterCount == cursor.columnCount }
        val values = constructor.parameterTypes.mapIndexed { i, type ->
            when {
                cursor.isNull(i) -> null
                type == Int::class.java -> cursor.getInt(i)
                else -> cursor.getString(i)
            }
        }
        return constructor.newInstance(*values.toTypedArray()) as T
    }
}
