/*
 * Shows the help layout under the shared sub-page toolbar, setting the layout before base setup so
 * the toolbar can be found.
 */
package com.norsato.ffmirechner

import android.os.Bundle

class HelpActivity : SubSiteActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_help)
        super.onCreate(savedInstanceState)
    }

    override fun initToolbar() {
        toolbar!!.title = resources.getString(R.string.title_activity_help)
        super.initToolbar()
    }
}
