package com.solnodor.app

import android.content.Intent
import android.os.Looper
import android.view.View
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
        val driver = DriverData("ABC-101", 4.8, "Ana Torres", "http://127.0.0.1/photos/driver-1.png", "5550000101")
        val intent = Intent(RuntimeEnvironment.getApplication(), DriverActivity::class.java).putExtra("DRIVER", driver)
        return Robolectric.buildActivity(DriverActivity::class.java, intent).setup().get()
    }

    private fun openRating(activity: DriverActivity): RatingDialog {
        activity.findViewById<View>(R.id.btnRating).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentByTag("RatingDialog") as RatingDialog
    }

    private fun DriverActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun driverIsShownAndTheRatingDialogNamesThem() {
        val activity = driverScreen()
        assertEquals("Ana Torres", activity.text(R.id.txtTitle))
        assertEquals("4.8", activity.text(R.id.txtStars))
        assertEquals("ABC-101", activity.text(R.id.txtLicensePlate))

        val title = openRating(activity).requireView().findViewById<TextView>(R.id.txtTitle).text.toString()
        assertEquals(activity.getString(R.string.rating_dialog_title, "Ana Torres"), title)
    }

    @Test
    fun ratingOrSkippingClosesTheDialog() {
        val activity = driverScreen()
        for (button in listOf(R.id.btnRating, R.id.btnSkip)) {
            openRating(activity).requireView().findViewById<View>(button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(activity.supportFragmentManager.findFragmentByTag("RatingDialog"))
        }
    }
}
