/*
 * Drives MainActivity under Robolectric the way a user does: launch it from the manifest's
 * launcher intent, pick a gender, type size, weight and body fat, then press calculate. The
 * calculate helper clears the toast record before each click, so toast assertions see only that
 * click. Each test first clears the database helper singleton, so no state leaks in from an
 * earlier test's application. Decimal values are typed and expected with commas.
 */
package com.norsato.ffmirechner

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val context: Context = InstrumentationRegistry.getInstrumentation().targetContext

    @Before
    fun setUp() {
        // The helper is a singleton holding the previous test's application.
        MySqlHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
    }

    /** Starts the activity that the manifest names as the launcher. */
    private fun launch(): ActivityController<MainActivity> {
        // Asserting the launcher component ties the test to the manifest entry, not just to the
        // class.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        // setup() takes the activity through create, start and resume, so its views and menu exist
        // before any test touches them.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    private fun MainActivity.type(id: Int, text: String) = findViewById<EditText>(id).run {
        // Each field gets focus before its text is set, as a tap would, so any focus handling on
        // the fields sees the user's order.
        requestFocus()
        setText(text)
    }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun MainActivity.calculate(size: String, weight: String, fat: String, gender: String) {
        // Index 1 is chosen for female and index 2 for anything else, which the tests only pass as
        // male.
        findViewById<Spinner>(R.id.genderSpinner).setSelection(if (gender == "female") 1 else 2)
        // Runs what the selection posted to the main looper before the fields change.
        shadowOf(Looper.getMainLooper()).idle()
        type(R.id.sizeEditText, size)
        type(R.id.weightEditText, weight)
        type(R.id.fatEditText, fat)
        // Without this reset, a toast from an earlier click would still count as the latest one.
        ShadowToast.reset()
        findViewById<TextView>(R.id.btnCalculate).performClick()
    }

    @Test
    fun calculatesTheIndexAndRatesItByGender() {
        val activity = launch().get()
        // With 180 cm, 80 kg and 15 %, the fat-free mass is 80 × 0.85 = 68.0 kg, and 68.0 / 1.80²
        // = 20.99.
        activity.calculate("180", "80", "15", "male")
        assertEquals("20,99", activity.text(R.id.resultTextView))
        assertEquals("Good", activity.text(R.id.ratingTextView))
        assertEquals("Fat-free mass: 68,0 kg", activity.text(R.id.ffmTextView))
        assertNull(ShadowToast.getLatestToast())

        // The index stays the same, but the rating depends on gender: Good for male and Very good
        // for female.
        activity.calculate("180", "80", "15", "female")
        assertEquals("20,99", activity.text(R.id.resultTextView))
        assertEquals("Very good", activity.text(R.id.ratingTextView))

        // Here 64,8 × 0.85 = 55.08 and 55.08 / 3.24 = 17.0, and the weight is typed with a comma
        // decimal that must parse.
        activity.calculate("180", "64,8", "15", "female")
        assertEquals("17,0", activity.text(R.id.resultTextView))
        assertEquals("Good", activity.text(R.id.ratingTextView))
        // Advances the looper clock by one second, so delayed work on the form's background has
        // finished before its color is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val background = activity.findViewById<View>(R.id.formLayout).background as ColorDrawable
        assertEquals(context.getColor(R.color.colorGreen), background.color)

        // A size of 180,0 must give the same result as 180.
        activity.calculate("180,0", "80", "15", "male")
        assertEquals("20,99", activity.text(R.id.resultTextView))
    }

    @Test
    fun anEmptyFieldShowsTheInputErrorAndResetsTheResult() {
        val activity = launch().get()
        activity.calculate("180", "80", "15", "male")
        // An empty fat field after a valid run must show the input error and reset all three
        // outputs to their placeholders.
        activity.calculate("180", "80", "", "male")
        assertEquals(context.getString(R.string.error_input), ShadowToast.getTextOfLatestToast())
        assertEquals("0,00", activity.text(R.id.resultTextView))
        assertEquals(context.getString(R.string.no_rating), activity.text(R.id.ratingTextView))
        assertEquals(context.getString(R.string.no_ffm), activity.text(R.id.ffmTextView))
    }

    @Test
    fun highBodyFatAddsTheWarning() {
        val activity = launch().get()
        val warning = context.getString(R.string.error_kfa)
        // At 20 % body fat the warning appears for male but not for female, while female shows it
        // at 23 %.
        activity.calculate("180", "80", "20", "male")
        assertEquals(warning, ShadowToast.getTextOfLatestToast())
        activity.calculate("180", "80", "20", "female")
        assertNull(ShadowToast.getLatestToast())
        activity.calculate("180", "80", "23", "female")
        assertEquals(warning, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theNextStartRestoresTheLastValues() {
        // The full pause, stop and destroy runs the activity's leaving path. The second launch is
        // a new instance within the same test, so the helper singleton is not reset between the
        // two launches.
        launch().apply { get().calculate("170", "65,5", "21", "female") }.pause().stop().destroy()
        val activity = launch().get()
        for ((id, value) in listOf(R.id.sizeEditText to "170", R.id.weightEditText to "65,5", R.id.fatEditText to "21")) {
            assertEquals(value, activity.text(id))
            // Each restored value must appear both as the text and as the hint.
            assertEquals(value, activity.findViewById<EditText>(id).hint)
        }
        assertEquals("female", activity.findViewById<Spinner>(R.id.genderSpinner).selectedItem)
    }

    @Test
    fun theHelpItemAndTheRatingOpenHelpAndTheForwardItemOpensRecommend() {
        val activity = launch().get()
        val shadow = shadowOf(activity)
        shadow.clickMenuItem(R.id.menu_help)
        // nextStartedActivity removes the intent it returns, so each check sees only the start
        // caused by the action just before it.
        assertEquals(HelpActivity::class.java.name, shadow.nextStartedActivity.component!!.className)
        activity.findViewById<TextView>(R.id.ratingTextView).performClick()
        assertEquals(HelpActivity::class.java.name, shadow.nextStartedActivity.component!!.className)
        shadow.clickMenuItem(R.id.menu_forward)
        assertEquals(ForwardActivity::class.java.name, shadow.nextStartedActivity.component!!.className)
    }
}
