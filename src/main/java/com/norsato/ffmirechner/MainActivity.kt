/*
 * Works out a fat-free mass index from height in centimetres, weight in kilograms and body fat
 * percentage, then rates it by gender and colours the form to match. onCreate binds the views,
 * opens the SQLite helper, fills the form from the one stored row and wires up the calculate
 * button. The gender spinner and the button both end in calculateFFMI. It checks the inputs, shows
 * the index, rating and fat-free mass, fades the form colour and saves the inputs for the next
 * launch. The public gender field is shared state: the spinner writes it, and the rating, colour
 * and fat warning read it.
 */
package com.norsato.ffmirechner

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.crashlytics.android.Crashlytics

import io.fabric.sdk.android.Fabric

import java.math.BigDecimal

import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select

class MainActivity : AppCompatActivity() {

    /**
     * Holds the spinner's selected text and stays empty until the first selection arrives. The
     * rating and colour lookups compare it with R.string.male and R.string.female, so any other
     * value falls back to their defaults.
     */
    var gender = ""

    private lateinit var database: MySqlHelper

    private lateinit var formLayout: LinearLayout

    private lateinit var sizeEditText: EditText
    private lateinit var weightEditText: EditText
    private lateinit var fatEditText: EditText
    private lateinit var resultTextView: TextView
    private lateinit var ratingTextView: TextView
    private lateinit var ffmTextView: TextView
    private lateinit var genderSpinner: Spinner

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        /* Crashlytics start*/
        Fabric.with(this, Crashlytics())

        setContentView(R.layout.activity_main)

        initToolbar()

        // Must be assigned before loadValues, which reads the stored row, and before any
        // calculation calls storeValues.
        database = MySqlHelper.getInstance(this)

        /* Init form*/
        initForm()
        // The form views must be bound before the spinner and before loadValues. The listener is
        // attached before loadValues so that the stored gender it selects also reaches
        // onItemSelected and sets gender.
        initGenderSpinner()
        loadValues()
        initCalculateButton()
    }

    /* Inflate Options-Menu */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_toolbar, menu)
        return true
    }

    /* Handle click on 'help' or 'forward' */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.menu_help) {
            gotoHelpActivity()
            return true
        }
        if (id == R.id.menu_forward) {
            gotoForwardActivity()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setLogo(R.mipmap.icon_logo)
        toolbar.setTitleTextColor(Color.WHITE)
        toolbar.setSubtitleTextColor(Color.WHITE)
        this.setSupportActionBar(toolbar)
    }

    private fun initForm() {
        sizeEditText = findViewById(R.id.sizeEditText)
        weightEditText = findViewById(R.id.weightEditText)
        fatEditText = findViewById(R.id.fatEditText)
        resultTextView = findViewById(R.id.resultTextView)
        ratingTextView = findViewById(R.id.ratingTextView)
        ffmTextView = findViewById(R.id.ffmTextView)
        formLayout = findViewById(R.id.formLayout)
        genderSpinner = findViewById(R.id.genderSpinner)
        // Clears an input field as soon as it gets the focus
        val clearOnFocus = View.OnFocusChangeListener { view, hasFocus ->
            val text = view as EditText
            if (hasFocus) {
                text.setText("")
            }
        }
        sizeEditText.onFocusChangeListener = clearOnFocus
        weightEditText.onFocusChangeListener = clearOnFocus
        fatEditText.onFocusChangeListener = clearOnFocus
        // Tapping the rating text opens the help screen, the same as the help menu item.
        ratingTextView.setOnClickListener { gotoHelpActivity() }
    }

    private fun initCalculateButton() {
        val btnCalculate = findViewById<Button>(R.id.btnCalculate)
        // hideSoftKeyboard runs first because it needs the focused view's window token, which is
        // gone once the fields clear focus. Moving focus to the button keeps a field from
        // regaining focus and being cleared by clearOnFocus.
        btnCalculate.setOnClickListener {
            hideSoftKeyboard(this@MainActivity)
            sizeEditText.clearFocus()
            weightEditText.clearFocus()
            fatEditText.clearFocus()
            btnCalculate.requestFocus()
            calculateFFMI()
        }
    }

    private fun initGenderSpinner() {
        genderSpinner.adapter = ArrayAdapter(
                this, R.layout.spinner_item,
                resources.getStringArray(R.array.gender_items))
        genderSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // gender is updated before calculating so that the rating, colour and warning use
                // the new selection.
                gender = genderSpinner.selectedItem.toString()
                calculateFFMI()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
                // Nothing
            }
        }
    }

    /**
     * All the calculating happens right here!
     */
    private fun calculateFFMI() {
        val size = sizeEditText.text.toString()
        val weight = weightEditText.text.toString()
        val fat = fatEditText.text.toString()
        // An empty field becomes 0, which fails the range check below and produces the input error
        // instead of a result.
        val sizeInput = if (size.isEmpty()) "0" else size
        val weightInput = if (weight.isEmpty()) "0" else weight
        val kfaInput = if (fat.isEmpty()) "0" else fat
        // All three fields accept a comma as the decimal separator.
        var h = sizeInput.replace(",", ".").toDouble()
        var m = weightInput.replace(",", ".").toDouble()
        val kfa = kfaInput.replace(",", ".").toDouble()
        var fatFreeMass = 0.0

        // input-check
        if (h > 100 && h < 260 && m > 40 && m < 200 && kfa > 1 && kfa < 40) {
            m = m * (100 - kfa) / 100
            fatFreeMass = m
        }

        // input-check (fat-free-mass)
        if (fatFreeMass < 150 && fatFreeMass > 20) {
            // Height goes from centimetres to metres, and the index is then adjusted toward a 1.8
            // m reference. For example, 68 kg at 170 cm gives 68 / 2.89 = 23.53, plus 6.1 × 0.1 =
            // 0.61, for 24.14. At 180 cm the adjustment is 0.
            h = h / 100
            var ffmi = fatFreeMass / (h * h)
            ffmi = ffmi + 6.1 * (1.8 - h)
            // The result is shown with a comma as the decimal separator, to match the input style.
            resultTextView.text = roundTo2DecimalPlaces(ffmi).toString().replace(".", ",")
            ratingTextView.text = getRatingByFFMI(ffmi)
            ffmTextView.text = resources.getString(R.string.fat_free_mass_label, roundTo2DecimalPlaces(fatFreeMass).toString().replace(".", ","))
            fadeFormBackgroundColor(getColorByFFMI(ffmi))
            // Values are only saved after a valid result, so an input that fails the checks never
            // overwrites the stored row.
            storeValues()
            // && binds tighter than ||, so the warning shows when fat is over 18 for the male
            // labels written here, or over 22 for anyone. For example, 20 percent warns a male but
            // not a female.
            if (kfa > 18 && (gender == "männlich" || gender == "male") || kfa > 22) {
                val msg = resources.getString(R.string.error_kfa)
                showError(msg)
            }
        } else {
            val msg = resources.getString(R.string.error_input)
            showError(msg)
            resultTextView.text = resources.getString(R.string._0_00)
            ratingTextView.text = resources.getString(R.string.no_rating)
            ffmTextView.text = resources.getString(R.string.no_ffm)
        }
    }

    /**
     * The range checks run in sequence and overlap, so the last matching one wins. For a male,
     * 19.45 falls in two ranges and ends as the second. A value such as exactly 18.4 matches no
     * check and keeps the default, and so does any gender that is neither label.
     */
    private fun getRatingByFFMI(ffmi: Double): String {
        var rating = resources.getString(R.string.rating_normal)

        // Rating - Men
        if (gender == resources.getString(R.string.male)) {
            if (ffmi < 18.4) rating = resources.getString(R.string.rating_untrained)
            if (ffmi > 18.4 && ffmi < 19.5) rating = resources.getString(R.string.rating_normal)
            if (ffmi > 19.4 && ffmi < 20.5) rating = resources.getString(R.string.rating_normal)
            if (ffmi > 20.4 && ffmi < 21.5) rating = resources.getString(R.string.rating_good)
            if (ffmi > 21.4 && ffmi < 22.5) rating = resources.getString(R.string.rating_good)
            if (ffmi > 22.4 && ffmi < 23.5) rating = resources.getString(R.string.rating_verygood)
            if (ffmi > 23.4 && ffmi < 24.5) rating = resources.getString(R.string.rating_verygood)
            if (ffmi > 24.4 && ffmi < 25.6) rating = resources.getString(R.string.rating_limit)
            if (ffmi >= 25.6) rating = resources.getString(R.string.rating_anabol)
        }

        // Rating - Women
        if (gender == resources.getString(R.string.female)) {
            if (ffmi < 12.4) rating = resources.getString(R.string.rating_untrained)
            if (ffmi > 12.4 && ffmi < 14.5) rating = resources.getString(R.string.rating_normal)
            if (ffmi > 14.4 && ffmi < 15.5) rating = resources.getString(R.string.rating_normal)
            if (ffmi > 15.4 && ffmi < 17.5) rating = resources.getString(R.string.rating_good)
            if (ffmi > 17.4 && ffmi < 20.5) rating = resources.getString(R.string.rating_verygood)
            if (ffmi > 20.4 && ffmi < 21.5) rating = resources.getString(R.string.rating_verygood)
            if (ffmi > 21.4 && ffmi < 22.5) rating = resources.getString(R.string.rating_limit)
            if (ffmi >= 22.5) rating = resources.getString(R.string.rating_anabol)
        }
        return rating
    }

    /**
     * Uses the same thresholds as getRatingByFFMI, with colorBlue as the default, so the
     * background colour and the rating text always come from the same band.
     */
    private fun getColorByFFMI(ffmi: Double): Int {
        var color = ContextCompat.getColor(this, R.color.colorBlue)

        // Color - Men
        if (gender == resources.getString(R.string.male)) {
            if (ffmi < 18.4) color = ContextCompat.getColor(this, R.color.colorAsphalt)
            if (ffmi > 18.4 && ffmi < 19.5) color = ContextCompat.getColor(this, R.color.colorBlue)
            if (ffmi > 19.4 && ffmi < 20.5) color = ContextCompat.getColor(this, R.color.colorBlueDark)
            if (ffmi > 20.4 && ffmi < 21.5) color = ContextCompat.getColor(this, R.color.colorGreen)
            if (ffmi > 21.4 && ffmi < 22.5) color = ContextCompat.getColor(this, R.color.colorGreenDark)
            if (ffmi > 22.4 && ffmi < 23.5) color = ContextCompat.getColor(this, R.color.colorOrange)
            if (ffmi > 23.4 && ffmi < 24.5) color = ContextCompat.getColor(this, R.color.colorOrangeDark)
            if (ffmi > 24.4 && ffmi < 25.6) color = ContextCompat.getColor(this, R.color.colorPurple)
            if (ffmi >= 25.6) color = ContextCompat.getColor(this, R.color.colorRed)
        }

        // Color - Women
        if (gender == resources.getString(R.string.female)) {
            if (ffmi < 12.4) color = ContextCompat.getColor(this, R.color.colorAsphalt)
            if (ffmi > 12.4 && ffmi < 14.5) color = ContextCompat.getColor(this, R.color.colorBlue)
            if (ffmi > 14.4 && ffmi < 15.5) color = ContextCompat.getColor(this, R.color.colorBlueDark)
            if (ffmi > 15.4 && ffmi < 17.5) color = ContextCompat.getColor(this, R.color.colorGreen)
            if (ffmi > 17.4 && ffmi < 20.5) color = ContextCompat.getColor(this, R.color.colorOrange)
            if (ffmi > 20.4 && ffmi < 21.5) color = ContextCompat.getColor(this, R.color.colorOrangeDark)
            if (ffmi > 21.4 && ffmi < 22.5) color = ContextCompat.getColor(this, R.color.colorPurple)
            if (ffmi >= 22.5) color = ContextCompat.getColor(this, R.color.colorRed)
        }
        return color
    }

    /**
     * The fade starts from the current background only if it is a plain colour; otherwise it
     * starts from 0. Over the same 600 ms, the result text colour follows the background through
     * the same transition.
     */
    private fun fadeFormBackgroundColor(toColor: Int) {
        var startColor = 0
        val background = formLayout.background

        if (background is ColorDrawable) startColor = background.color

        val backgroundColorAnimation = ValueAnimator.ofObject(ArgbEvaluator(), startColor, toColor)
        backgroundColorAnimation.duration = 600
        backgroundColorAnimation.addUpdateListener { animator -> formLayout.setBackgroundColor(animator.animatedValue as Int) }

        val textColorAnimation = ValueAnimator.ofObject(ArgbEvaluator(), startColor, toColor)
        textColorAnimation.duration = 600
        textColorAnimation.addUpdateListener { animator -> resultTextView.setTextColor(animator.animatedValue as Int) }

        backgroundColorAnimation.start()
        textColorAnimation.start()
    }

    private fun roundTo2DecimalPlaces(value: Double): Double {
        // BigDecimal(Double) keeps the exact binary value, so HALF_UP rounds that value. A literal
        // like 2.675, stored just below, becomes 2.67.
        return BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()
    }

    /**
     * Does nothing when no view has focus, because there is no window token to hide the keyboard
     * from.
     */
    private fun hideSoftKeyboard(activity: Activity) {
        val view = activity.currentFocus
        if (view != null) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Stores the entered values in SQLite
     */
    private fun storeValues() {
        // Saves the raw field text, commas included, not the parsed numbers. The row only changes
        // when all three fields are filled.
        val size = sizeEditText.text.toString()
        val weight = weightEditText.text.toString()
        val fat = fatEditText.text.toString()
        if (size.isNotEmpty() && weight.isNotEmpty() && fat.isNotEmpty()) {
            // The fixed _id of 1 combined with replace keeps a single user row, which is
            // overwritten on every valid calculation.
            val values = ContentValues().apply {
                put("_id", 1)
                put("size", size)
                put("weight", weight)
                put("fat", fat)
                put("gender", genderSpinner.selectedItem.toString())
            }
            database.use {
                replace(MySqlHelper.USER_TABLE_NAME, null, values)
            }
        }
    }

    /**
     * Loads stored preferences
     */
    private fun loadValues() {
        // loadUser returns an empty list on first launch, so the form then keeps its layout
        // defaults.
        val user = loadUser()
        if (user.isNotEmpty()) {
            // Each stored value becomes both the text and the hint, so the hint still shows it
            // after clearOnFocus empties the field.
            sizeEditText.setText(user[0].size)
            sizeEditText.hint = user[0].size
            weightEditText.setText(user[0].weight)
            weightEditText.hint = user[0].weight
            fatEditText.setText(user[0].fat)
            fatEditText.hint = user[0].fat
            sizeEditText.setText(user[0].size)
            sizeEditText.hint = user[0].size

            // Select the stored gender in the spinner
            if (user[0].gender == resources.getString(R.string.female)) {
                genderSpinner.setSelection(1)
            } else {
                genderSpinner.setSelection(2)
            }
        }
    }

    /**
     * Reads only the row with _id 1, written by storeValues, and maps each row to a User through
     * classParser.
     */
    private fun loadUser(): List<User> {
        val parser = classParser<User>()
        return database.use {
            select(MySqlHelper.USER_TABLE_NAME)
                    .whereArgs("(_id = {id})",
                            "id" to 1)
                    .parseList(parser)
        }
    }

    private fun gotoHelpActivity() {
        val intent = Intent(this, HelpActivity::class.java)
        startActivity(intent)
    }

    private fun gotoForwardActivity() {
        val intent = Intent(this, ForwardActivity::class.java)
        startActivity(intent)
    }

    /**
     * Shows validation and body fat warnings as a long toast. calculateFFMI can show two in a row
     * when the fat warning follows a result.
     */
    private fun showError(msg: String) {
        val toast = Toast.makeText(this, msg, Toast.LENGTH_LONG)
        toast.show()
    }
}
