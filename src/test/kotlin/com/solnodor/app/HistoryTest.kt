/*
 * Robolectric tests of the travel history list. After a finished travel the list holds one row
 * with origin, destination, a yyyy-MM-dd style date and an HH:mm style time. It stays empty for a
 * user with no travels and for a token the server refuses.
 */
package com.solnodor.app

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solnodor.app.ui.activities.HistoryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(ServerTestRunner::class)
class HistoryTest {

    /** Opens the history screen and waits until the server's answer has reached the list. */
    private fun openHistory(): RecyclerView {
        val controller = Robolectric.buildActivity(HistoryActivity::class.java).create()
        val list = controller.get().findViewById<RecyclerView>(R.id.historyRecyclerView)
        var answered = false
        // The observer is registered after create but before start, so the change is caught even
        // when the answer arrives during start or resume. Only onChanged is watched, not range
        // notifications.
        list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { answered = true }
        })
        controller.start().postCreate(null).resume().visible()
        idleUntil { answered }
        return list
    }

    private fun RecyclerView.rowText(id: Int) = findViewHolderForAdapterPosition(0)!!.itemView
        .findViewById<TextView>(id).text.toString()

    @Test
    fun finishedTravelIsListed() {
        globals().token = Server.login(Server.newUser())
        Server.finishedTravel(globals().token)

        val list = openHistory()
        // The adapter can have its data before the row is laid out, so the test waits for a bound
        // view holder at position 0 before reading it.
        idleUntil { list.findViewHolderForAdapterPosition(0) != null }
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("Zócalo", list.rowText(R.id.txtOrigin))
        assertEquals("Ángel", list.rowText(R.id.txtDestination))
        assertTrue(list.rowText(R.id.txtDate).matches(Regex("\\d{4}-\\d{2}-\\d{2}")))
        assertTrue(list.rowText(R.id.txtTime).matches(Regex("\\d{2}:\\d{2}")))
    }

    @Test
    fun emptyHistoryAndRefusedTokenLeaveTheListEmpty() {
        globals().token = Server.login(Server.newUser())
        assertEquals(0, openHistory().adapter!!.itemCount)

        globals().token = "unknown-token"
        assertEquals(0, openHistory().adapter!!.itemCount)
    }
}
