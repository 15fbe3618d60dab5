@file:JvmName("MySqlHelperKt")

package com.norsato.ffmirechner

import android.content.Context

/**
 * Each access returns the single shared helper from getInstance.
 */
val Context.database: MySqlHelper
    get() = MySqlHelper.getInstance(applicationContext)
