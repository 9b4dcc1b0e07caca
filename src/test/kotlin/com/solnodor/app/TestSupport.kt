/*
 * Shared helpers for the Robolectric tests. idleUntil pumps the main looper while network replies
 * arrive on real threads; other helpers read started intents and shown alerts from Robolectric
 * shadows. Server is an HTTP client for the stub server at the address ServerTestRunner puts in
 * arre.api.url, and it builds fixtures: users, logins and travels advanced through stub-only
 * driver endpoints. globals() wraps the app's own preferences, so it sees what the app wrote and
 * its writes reach the app.
 */
package com.solnodor.app

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.gson.Gson
import com.solnodor.app.domain.entities.Travel
import com.solnodor.app.domain.entities.TravelData
import org.robolectric.RuntimeEnvironment
import com.solnodor.app.data.preferences.GlobalsImpl
import com.solnodor.app.data.preferences.PreferencesHelper
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

/** Runs the main looper until the condition holds; network answers arrive in real time. */
fun idleUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
    // The deadline is fixed once. The condition is checked after every idle, so idleUntil { true }
    // runs exactly one looper pass.
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        // Checked after the condition, so a pass that finishes late still succeeds.
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
        // Gives background network threads time to post their results before the next idle.
        Thread.sleep(10)
    }
}

fun globals() = GlobalsImpl(PreferencesHelper.getPreferences(RuntimeEnvironment.getApplication()))

/**
 * Peeks without consuming; idleUntilStarted later pops the same intent.
 */
fun startedActivity(activity: Activity): Intent? = shadowOf(activity).peekNextStartedActivity()

fun idleUntilStarted(activity: Activity, target: Class<*>): Intent {
    // Only the head of the started-intent queue is compared, so the awaited start must be the next
    // unconsumed one.
    idleUntil { startedActivity(activity)?.component?.className == target.name }
    return shadowOf(activity).nextStartedActivity
}

fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

/**
 * Null when the dialog has no title view.
 */
fun AlertDialog.titleText() = findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString()

fun AlertDialog.messageText() = findViewById<TextView>(android.R.id.message)?.text?.toString()

/** Waits for an alert with the given message, or any message when null. */
fun idleUntilAlert(message: String? = null): AlertDialog {
    var alert: AlertDialog? = null
    idleUntil {
        // getShownDialogs also keeps dismissed dialogs, hence the isShowing filter; lastOrNull
        // takes the newest match.
        alert = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
            .lastOrNull { it.isShowing && (message == null || it.messageText() == message) }
        alert != null
    }
    // Not null here, because idleUntil returns only once alert is set and otherwise throws.
    return alert!!
}

/** Calls on the stub server, as the driver app or the user's mailbox would. */
object Server {
    /**
     * A value ending in api/ loses that suffix, so paths can start with api/ or stub/.
     */
    private val base: String get() = System.getProperty("arre.api.url")!!.removeSuffix("api/")

    fun call(method: String, path: String, body: JSONObject? = null, token: String? = null): JSONObject {
        val connection = URL(base + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        connection.setRequestProperty("Content-Type", "application/json")
        token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        body?.let {
            connection.doOutput = true
            connection.outputStream.use { out -> out.write(it.toString().toByteArray()) }
        }
        // Error replies are read from errorStream, which may be null; the text is then empty.
        val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
        val text = stream?.bufferedReader()?.readText().orEmpty()
        // A non-object body is wrapped under "array"; "[1]" gives {"array":"[1]"} and an empty
        // body {"array":""}.
        return if (text.startsWith("{")) JSONObject(text) else JSONObject().put("array", text)
    }

    /**
     * The mask keeps 31 bits (0 to 2147483647); adding 1000000000 gives 1000000000 to 3147483647,
     * always ten digits.
     */
    fun uniqueTelephone() = (1000000000L + (UUID.randomUUID().mostSignificantBits and 0x7fffffff)).toString()

    /** A new user with a unique telephone and e-mail; returns its telephone. */
    fun newUser(password: String = "secret1"): String {
        val telephone = uniqueTelephone()
        call("POST", "api/v1/client/registrer", JSONObject().put("user", JSONObject()
            .put("name", "User $telephone").put("telephone", telephone)
            .put("email", "$telephone@mail.example").put("password", password)))
        return telephone
    }

    /** A travel requested by the user and finished by driver 6; returns its access code. */
    fun finishedTravel(token: String): String {
        val data = TravelData(19.4326, -99.1332, "Zócalo", 19.4270, -99.1677, "Ángel", 1, 0, 3, null, 1, "")
        call("POST", "api/v1/client/travel/request", JSONObject(Gson().toJson(Travel(data))), token)
        val uuid = call("GET", "api/v1/client/travel/current_travel", token = token).getJSONObject("data").getString("uuid")
        // Posts the statuses 2, 4 and 6 in turn for driver 6; the access code comes from the last
        // reply's travel object.
        return listOf(2, 4, 6).map { call("POST", "stub/driver/travel/$uuid/status", JSONObject().put("status", it).put("driver_id", 6)) }
            .last().getJSONObject("travel").getString("access_code")
    }

    /**
     * Throws when the reply has no data.token, so a failed login fails the calling test.
     */
    fun login(user: String, password: String = "secret1"): String =
        call("POST", "api/v1/client/login", JSONObject().put("data", user).put("password", password))
            .getJSONObject("data").getString("token")
}
