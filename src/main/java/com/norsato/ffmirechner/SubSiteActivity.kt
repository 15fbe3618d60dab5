/*
 * Base for secondary screens that starts Crashlytics, sets up the toolbar from the subclass's
 * layout, and offers a back item that opens MainActivity. Subclasses must call setContentView
 * before super.onCreate and may override initToolbar, calling super to finish setup.
 */
package com.norsato.ffmirechner

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.crashlytics.android.Crashlytics
import io.fabric.sdk.android.Fabric

open class SubSiteActivity: AppCompatActivity() {

    var toolbar: Toolbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())

        toolbar = findViewById(R.id.toolbar)
        initToolbar()
    }

    open fun initToolbar() {
        toolbar!!.setLogo(R.mipmap.icon_logo)
        toolbar!!.setTitleTextColor(Color.WHITE)
        setSupportActionBar(toolbar)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_toolbar_sub, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The back item starts a new MainActivity rather than finishing this one, and any other
        // item falls through to the default handling.
        if(item!!.itemId == R.id.menu_back) {
            val intent = Intent(applicationContext, MainActivity::class.java)
            startActivity(intent)
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
