/*
 * Feeds data-only remote messages straight into the messaging service's onMessageReceived and
 * checks what comes out. A message carrying both push_title and push_message posts one
 * notification whose tap intent targets SplashActivity. A message with an operation posts a
 * ClientPushEvent on the default EventBus and, with only one of the two texts, no notification.
 * onNewToken stores the token in preferences and registers it with the stub server,
 * asynchronously, so that check polls the stub.
 */
package com.solnodor.app

import android.app.NotificationManager
import com.google.firebase.messaging.RemoteMessage
import com.solnodor.app.domain.entities.events.ClientPushEvent
import com.solnodor.app.services.MyFirebaseMessagingService
import com.solnodor.app.ui.activities.SplashActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(ServerTestRunner::class)
class PushTest {

    /**
     * Collects every ClientPushEvent delivered while registered; the test reads the list right
     * after the pushes without idling, so delivery must happen within the onMessageReceived calls.
     */
    class Received {
        val events = mutableListOf<ClientPushEvent>()
        @Subscribe fun on(event: ClientPushEvent) { events.add(event) }
    }

    /**
     * create() runs the service's onCreate; JUnit builds a new test instance per test, so each
     * test gets its own service.
     */
    private val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()

    /**
     * Reads every notification posted so far from Robolectric's shadow of the system notification
     * manager.
     */
    private fun notifications() =
        shadowOf(service.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * The pairs become the message's data map; push("a" to "b") gives data {a=b}.
     */
    private fun push(vararg data: Pair<String, String>) = service.onMessageReceived(RemoteMessage(mapOf(*data)))

    @Test
    fun titleAndMessageShowANotificationThatOpensSplash() {
        push("push_title" to "Viaje terminado", "push_message" to "Total a pagar: $40")
        // single() throws on zero or several notifications, so exactly one must have been posted.
        val notification = notifications().single()
        assertEquals(MyFirebaseMessagingService.CHANNEL_ID, notification.channelId)
        assertEquals("Viaje terminado", shadowOf(notification).contentTitle)
        // The shadow of the PendingIntent exposes the Intent it wraps.
        assertEquals(SplashActivity::class.java.name,
            shadowOf(notification.contentIntent).savedIntent.component?.className)
    }

    @Test
    fun travelMessagesPostTheirEventsAndWithoutTitleOrMessageNoNotification() {
        val received = Received()
        // Registered before the pushes and unregistered after them, so the subscriber does not
        // outlive the test on the shared default bus.
        EventBus.getDefault().register(received)
        push("operation" to "request_service_notify_client", "uuid" to "u1", "push_title" to "Tu conductor va en camino",
            "data_travel" to """{"travel_status_id":2,"uuid":"u1"}""",
            "driver_data" to """{"plaque":"ABC-101","stars":4.8,"name":"Ana Torres","photo_url":"","telephone":"1"}""")
        push("operation" to "driver_cancel_travel", "uuid" to "u2", "push_message" to "El conductor canceló tu viaje",
            "data_travel" to """{"travel_status_id":7,"uuid":"u2"}""")
        push("operation" to "driver_start_travel", "uuid" to "u3", "data_travel" to """{"travel_status_id":4,"uuid":"u3"}""")
        push("operation" to "driver_end_travel", "uuid" to "u4", "data_travel" to """{"travel_status_id":6,"uuid":"u4"}""")
        EventBus.getDefault().unregister(received)
        // Events must arrive in the same order as the pushes.
        assertEquals(listOf("u1", "u2", "u3", "u4"), received.events.map { it.uuid })

        val accepted = received.events.first()
        assertEquals(2, accepted.dataTravel.travelStatusId)
        assertEquals("Ana Torres", accepted.driverData?.name)
        val cancelled = received.events[1]
        assertEquals("u2", cancelled.uuid)
        assertEquals(7, cancelled.dataTravel.travelStatusId)
        // The cancel push has no driver_data, so driverData stays null.
        assertNull(cancelled.driverData)
        // u1 has only push_title and u2 only push_message, and neither posts a notification.
        assertTrue(notifications().isEmpty())
    }

    /**
     * Asks the stub what it recorded for this token: a guest flag or the user's telephone.
     */
    private fun registeredFor(pushToken: String) = Server.call("GET", "stub/push-token?token=$pushToken")

    @Test
    fun newTokenIsStoredAndRegisteredAsGuestOrForTheUser() {
        // A unique token, because one stub server serves the whole run.
        val guestToken = "push-" + Server.uniqueTelephone()
        service.onNewToken(guestToken)
        assertEquals(guestToken, globals().tokenPush)
        idleUntil { registeredFor(guestToken).getBoolean("guest") }

        val telephone = Server.newUser()
        globals().token = Server.login(telephone)
        globals().setLogin(true)
        val userToken = "push-" + Server.uniqueTelephone()
        service.onNewToken(userToken)
        // optString gives an empty string when "user" is missing, so polling continues instead of
        // throwing.
        idleUntil { registeredFor(userToken).optString("user") == telephone }
    }
}
