/*
 * Shows a screen of three text blocks whose string resources hold HTML, rendered with clickable
 * links under the shared sub-page toolbar.
 */
package com.norsato.ffmirechner

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.widget.TextView

class ForwardActivity : SubSiteActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout must be set before super.onCreate, because the base class finds the toolbar
        // in it and toolbar!! in initToolbar would otherwise throw.
        setContentView(R.layout.activity_forward)
        super.onCreate(savedInstanceState)
        loadTextViews()
    }

    private fun loadTextViews(){
        val legdayTextView = findViewById<TextView>(R.id.forward_legday_text)
        val likeTextView = findViewById<TextView>(R.id.forward_like_text)
        val appTextView = findViewById<TextView>(R.id.forward_app_text)

        val legdayText = resources.getString(R.string.forward_legday_text)
        prepareViewForHTMLText(legdayTextView, legdayText)
        val likeText = resources.getString(R.string.forward_like_text)
        prepareViewForHTMLText(likeTextView, likeText)
        val appText = resources.getString(R.string.forward_app_text)
        prepareViewForHTMLText(appTextView, appText)
    }

    private fun prepareViewForHTMLText(view: TextView, text: String){
        // From API 24 the overload taking a mode flag is used; older releases only have the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view.text = Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT)
        } else {
            view.text = Html.fromHtml(text)
        }
        // Necessary to make links clickable.
        view.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun initToolbar() {
        // The title is set before super makes the toolbar the action bar.
        toolbar!!.title = resources.getString(R.string.title_activity_forward)
        super.initToolbar()
    }
}
