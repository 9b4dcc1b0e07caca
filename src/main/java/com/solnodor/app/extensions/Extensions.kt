/*
 * Helpers the screens share for navigation, alerts, text input, the soft keyboard, the travel
 * progress dialog, locations and dp-to-pixel sizes. Each Activity or Fragment variant turns its
 * receiver into an Activity, or its string resources into text, and forwards to one general
 * function, so each behaviour is written once.
 */
package com.solnodor.app.extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.solnodor.app.R
import com.solnodor.app.application.App
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlin.math.roundToInt

/**
 * Receiver form that passes itself as the activity; with the defaults it only starts activityClass
 * and keeps the caller open.
 */
fun Activity.openActivity(activityClass: Class<*>, finish: Boolean = false, bundle: Bundle? = null) =
    openActivity(activityClass, finish, bundle, this)

/**
 * Starts activityClass with the bundle as extras; finish also closes the calling activity.
 */
fun openActivity(activityClass: Class<*>, finish: Boolean = false, bundle: Bundle? = null, activity: Activity) {
    val intent = Intent(activity, activityClass)
    bundle?.let { intent.putExtras(it) }
    activity.startActivity(intent)
    if (finish) activity.finish()
}

/**
 * An alert with a single OK button; onAccept runs when it is pressed.
 */
fun showAlert(activity: Activity, title: String, message: String, onAccept: () -> Unit) {
    // The shown dialog is not returned, so callers cannot dismiss it themselves; onAccept is their
    // only hook.
    MaterialAlertDialogBuilder(activity)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(R.string.common_ok) { _, _ -> onAccept() }
        .show()
}

fun showAlert(activity: Activity, @StringRes title: Int, @StringRes message: Int, onAccept: () -> Unit) =
    showAlert(activity, activity.getString(title), activity.getString(message), onAccept)

/**
 * Both Fragment forms go through requireActivity, which throws IllegalStateException while the
 * fragment is not attached.
 */
fun Fragment.showAlert(title: String, message: String, onAccept: () -> Unit) =
    showAlert(requireActivity(), title, message, onAccept)

fun Fragment.showAlert(@StringRes title: Int, @StringRes message: Int, onAccept: () -> Unit) =
    showAlert(requireActivity(), title, message, onAccept)

/**
 * Calls onChange after every change of the text.
 */
fun TextView.onTextChange(onChange: (Editable?) -> Unit) {
    // The watcher is not returned, so it cannot be removed, and calling this twice on one view
    // runs both callbacks on every change.
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) = onChange(s)
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })
}

fun hideKeyboard(activity: Activity) {
    // Without a focused view a new, unattached View is used, whose window token is null.
    val view = activity.currentFocus ?: View(activity)
    val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}

fun showProgressTravelDialog(fragment: Fragment) =
    App.showProgressTravelDialog(fragment.parentFragmentManager)

fun hideProgressTravelDialog(fragment: Fragment) =
    App.hideProgressTravelDialog()

fun toLocation(latitude: Double, longitude: Double): Location =
    Location("location").apply {
        this.latitude = latitude
        this.longitude = longitude
    }

fun Int.dpToPx(context: Context): Int = toFloat().dpToPx(context)

/**
 * applyDimension multiplies by the display density and roundToInt goes to the nearest integer: 16
 * at density 2.0 gives 32, and 3 at density 1.5 gives 4.5, rounded to 5.
 */
fun Float.dpToPx(context: Context): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, context.resources.displayMetrics).roundToInt()
