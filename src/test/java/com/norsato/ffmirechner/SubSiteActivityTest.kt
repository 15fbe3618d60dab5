/*
 * Builds the two secondary activities under Robolectric and checks their toolbar titles, the back
 * menu item of the help screen, and the link setup of the forward texts.
 */
package com.norsato.ffmirechner

import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SubSiteActivityTest {

    @Test
    fun helpShowsItsTitleAndBackStartsMain() {
        val activity = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        assertEquals(activity.getString(R.string.title_activity_help), activity.findViewById<Toolbar>(R.id.toolbar).title)
        // Back is judged by the activity it starts, which must be MainActivity.
        shadowOf(activity).clickMenuItem(R.id.menu_back)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun forwardShowsItsThreeTextsWithLinks() {
        val activity = Robolectric.buildActivity(ForwardActivity::class.java).setup().get()
        assertEquals(activity.getString(R.string.title_activity_forward), activity.findViewById<Toolbar>(R.id.toolbar).title)
        for (id in listOf(R.id.forward_legday_text, R.id.forward_like_text, R.id.forward_app_text)) {
            val view = activity.findViewById<TextView>(id)
            // The cast fails if the text is plain, so each view must hold styled text.
            val text = view.text as Spanned
            // Each text must hold exactly one URL span, and LinkMovementMethod is what makes that
            // span react to taps.
            assertEquals(1, text.getSpans(0, text.length, URLSpan::class.java).size)
            assertTrue(view.movementMethod is LinkMovementMethod)
        }
    }
}
