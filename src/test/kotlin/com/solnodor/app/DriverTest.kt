/*
 * Robolectric tests of the driver screen, built with a DriverData extra. The first test checks the
 * name, stars and plate labels and the name shown in the rating dialog, which is opened from its
 * button and found by its fragment tag. The second test logs a new user in, finishes a travel on
 * the server, then rates twice and skips once, checking each time that the dialog is gone. It
 * finally waits until the server reports the driver's stars.
 */
package com.solnodor.app

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import com.solnodor.app.domain.entities.events.DriverData
import com.solnodor.app.ui.activities.DriverActivity
import com.solnodor.app.ui.dialogs.RatingDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(ServerTestRunner::class)
class DriverTest {

    private fun driverScreen(): DriverActivity {
        val driver = DriverData("ABC-106", 4.0, "Fernando Gil", "http://127.0.0.1/photos/driver-6.png", "5550000106")
        val intent = Intent(RuntimeEnvironment.getApplication(), DriverActivity::class.java).putExtra("DRIVER", driver)
        return Robolectric.buildActivity(DriverActivity::class.java, intent).setup().get()
    }

    private fun openRating(activity: DriverActivity): RatingDialog {
        activity.findViewById<View>(R.id.btnRating).performClick()
        // Idling the main looper runs the pending fragment transaction, so the dialog can be found
        // by its tag right after the click.
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentByTag("RatingDialog") as RatingDialog
    }

    private fun DriverActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun driverIsShownAndTheRatingDialogNamesThem() {
        val activity = driverScreen()
        assertEquals("Fernando Gil", activity.text(R.id.txtTitle))
        assertEquals("4.0", activity.text(R.id.txtStars))
        assertEquals("ABC-106", activity.text(R.id.txtLicensePlate))

        val title = openRating(activity).requireView().findViewById<TextView>(R.id.txtTitle).text.toString()
        assertEquals(activity.getString(R.string.rating_dialog_title, "Fernando Gil"), title)
    }

    @Test
    fun ratingsGivenMakeTheDriversStarsOnTheServerAndSkippingClosesTheDialog() {
        globals().token = Server.login(Server.newUser())
        val code = Server.finishedTravel(globals().token)
        val activity = driverScreen()
        // Each pair is a button and the score set on the rating bar before pressing it; the dialog
        // is reopened for every pair.
        for ((button, score) in listOf(R.id.btnRating to 2f, R.id.btnRating to 5f, R.id.btnSkip to 1f)) {
            val dialog = openRating(activity).requireView()
            dialog.findViewById<RatingBar>(R.id.ratingBar).rating = score
            dialog.findViewById<View>(button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(activity.supportFragmentManager.findFragmentByTag("RatingDialog"))
        }
        idleUntil {
            // 3.5 is the mean of the two rated scores, 2 and 5; had the skipped 1 counted too, the
            // mean of the three would be about 2.67.
            Server.call("GET", "api/v1/guest/travel/$code").getJSONObject("data").getJSONObject("driver").getDouble("stars") == 3.5
        }
    }
}
