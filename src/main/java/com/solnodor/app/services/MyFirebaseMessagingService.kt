/*
 * Handles Firebase Cloud Messaging for the app: incoming data messages become in-app events and,
 * optionally, system notifications, and refreshed tokens are saved and sent to the backend.
 * onMessageReceived passes a non-empty data map to processData, which runs all four operation
 * handlers in turn. Each handler checks the "operation" key, and because the four constants
 * differ, at most one of them parses the JSON fields and posts a ClientPushEvent on the default
 * EventBus. A notification is shown whenever the map has both "push_title" and "push_message",
 * whatever the operation. Notification ids come from one counter in the companion object.
 */
package com.solnodor.app.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.solnodor.app.R
import com.solnodor.app.data.network.ArreServices
import com.solnodor.app.data.preferences.GlobalsImpl
import com.solnodor.app.data.preferences.PreferencesHelper
import com.solnodor.app.data.repositories.MainRepositoryImpl
import com.solnodor.app.domain.entities.events.ClientPushEvent
import com.solnodor.app.domain.entities.events.DataTravel
import com.solnodor.app.domain.entities.events.DriverData
import com.solnodor.app.ui.activities.SplashActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

class MyFirebaseMessagingService: FirebaseMessagingService() {

    companion object {
        const val CHANNEL_ID = "com.solnodor.app.channel"

        /**
         * Next id for showNotification, starting at 1; each notification takes the current value
         * as both its notify id and its PendingIntent request code and then bumps it, so ids run
         * 1, 2, 3 until the process restarts and the counter starts over.
         */
        var notificationId = 1

        //Push Notifications

        const val PUSH_SERVICE_NOTIFY_CLIENT = "request_service_notify_client"
        /**
         * Values of the "operation" data key; each selects exactly one handler in processData.
         */
        const val PUSH_DRIVER_CANCEL_TRAVEL = "driver_cancel_travel"
        const val PUSH_DRIVER_START_TRAVEL = "driver_start_travel"
        const val PUSH_DRIVER_END_TRAVEL = "driver_end_travel"

        /**
         * Registers CHANNEL_ID, the channel every notification here is built with, using a
         * user-visible name and description taken from string resources.
         */
        private fun createNotificationChannel(context: Context) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val name = context.getString(R.string.channel_name)
                val description = context.getString(R.string.channel_description)
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                val channel = NotificationChannel(CHANNEL_ID, name, importance)
                channel.description = description
                // Register the channel with the system; you can't change the importance
                // or other notification behaviors after this
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(channel)
            }
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        Log.d(javaClass.simpleName, "From: ${remoteMessage.from}")

        val data = remoteMessage.data
        // Only the data payload drives behaviour; a message with an empty data map posts no event
        // and shows no notification, even if it carries a notification payload, which is only
        // logged below.
        if (data.isNotEmpty()) {
            Log.d(javaClass.simpleName, "Message data payload: $data")
            processData(data)
        }

        if (remoteMessage.notification != null) {
            Log.d(javaClass.simpleName, "Message Notification Body: $remoteMessage")
        }
    }

    /**
     * Every handler runs, and the non-matching ones just log and return; the notification check
     * runs whether or not any handler matched, so a message with an unknown operation but a title
     * and message still shows a notification.
     */
    private fun processData(data: Map<String, String>) {
        processCancelTravel(data)
        processRequestServiceNotifyClient(data)
        processStartTravel(data)
        processEndTravel(data)

        shouldShowNotification(data)
    }

    private fun processCancelTravel(data: Map<String, String>) {
        val operation = data["operation"]
        if (operation != PUSH_DRIVER_CANCEL_TRAVEL) {
            Log.d(
                javaClass.simpleName,
                "La operacion es diferente a $PUSH_DRIVER_CANCEL_TRAVEL puede generar error al parsear"
            )
            return
        }

        // A cancel carries no driver data, so the event's third argument is null; a missing
        // "data_travel" key gives Gson a null string, which it returns as a null object.
        val dataTravelString = data["data_travel"]
        val dataTravel = Gson().fromJson(dataTravelString, DataTravel::class.java)
        val event = ClientPushEvent(data["uuid"], dataTravel, null)
        EventBus.getDefault().post(event)
    }

    private fun processRequestServiceNotifyClient(data: Map<String, String>) {
        val operation = data["operation"]
        if (operation != PUSH_SERVICE_NOTIFY_CLIENT) {
            Log.d(
                javaClass.simpleName,
                "La operacion es diferente a $PUSH_SERVICE_NOTIFY_CLIENT puede generar error al parsear"
            )
            return
        }

        val gson = Gson()

        val driverDataString = data["driver_data"]
        val dataTravelString = data["data_travel"]

        // Both fields are JSON strings inside the flat data map; a missing key parses to null, so
        // the posted event can hold nulls.
        val dataTravel = gson.fromJson(dataTravelString, DataTravel::class.java)
        val driverData = gson.fromJson(driverDataString, DriverData::class.java)

        val event = ClientPushEvent(data["uuid"], dataTravel, driverData)
        EventBus.getDefault().post(event)
    }

    /**
     * Same parsing as processRequestServiceNotifyClient; the three arguments passed to
     * ClientPushEvent carry no operation value, so they do not record which push produced them.
     */
    private fun processStartTravel(data: Map<String, String>) {
        val operation = data["operation"]
        if (operation != PUSH_DRIVER_START_TRAVEL) {
            Log.d(
                javaClass.simpleName,
                "La operacion es diferente a $PUSH_DRIVER_START_TRAVEL puede generar error al parsear"
            )
            return
        }

        val gson = Gson()

        val driverDataString = data["driver_data"]
        val dataTravelString = data["data_travel"]

        val dataTravel = gson.fromJson(dataTravelString, DataTravel::class.java)
        val driverData = gson.fromJson(driverDataString, DriverData::class.java)

        val event = ClientPushEvent(data["uuid"], dataTravel, driverData)
        EventBus.getDefault().post(event)
    }

    private fun processEndTravel(data: Map<String, String>) {
        val operation = data["operation"]
        if (operation != PUSH_DRIVER_END_TRAVEL) {
            Log.d(
                javaClass.simpleName,
                "La operacion es diferente a $PUSH_DRIVER_END_TRAVEL puede generar error al parsear"
            )
            return
        }

        val gson = Gson()

        val driverDataString = data["driver_data"]
        val dataTravelString = data["data_travel"]

        val dataTravel = gson.fromJson(dataTravelString, DataTravel::class.java)
        val driverData = gson.fromJson(driverDataString, DriverData::class.java)

        val event = ClientPushEvent(data["uuid"], dataTravel, driverData)
        EventBus.getDefault().post(event)
    }

    private fun shouldShowNotification(data: Map<String, String>) {
        val title = data["push_title"]
        val message = data["push_message"]

        // Both keys must be present; either one missing means no notification, while empty strings
        // still pass and show a blank title or text.
        if (title != null && message != null) {
            Log.d(javaClass.simpleName, "Voy a mostrar la notificación con title: $title y mensaje: $message")
            showNotification(title, message)
        }
    }

    override fun onNewToken(token: String) {

        Log.d(javaClass.simpleName, "Refreshed token: $token")

        val pref = PreferencesHelper.getPreferences(this)
        val preferences = GlobalsImpl(pref)
        val repository = MainRepositoryImpl(
            ArreServices.instance,
            globals = preferences
        )
        // The token is stored before the network call, so it is kept even if registerPush fails;
        // the call runs on the IO dispatcher in GlobalScope, outside the service's lifecycle.
        preferences.tokenPush = token
        GlobalScope.launch(Dispatchers.IO) {
            repository.registerPush(token)
        }
    }

    private fun showNotification(title: String, message: String) {

        // On API 26 and higher a notification posted to a channel that was never created is not
        // displayed, so the channel is registered first every time.
        createNotificationChannel(applicationContext)

        // CLEAR_TOP with SINGLE_TOP reuses an existing SplashActivity instead of stacking a new
        // one, clearing activities above it in the task.
        val intent = Intent(this, SplashActivity::class.java)

        intent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP

        // A distinct request code per notification gives each its own PendingIntent; with one
        // shared code, FLAG_UPDATE_CURRENT would make them share one intent.
        val pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        val builder = NotificationCompat.Builder(applicationContext, CHANNEL_ID).apply {
            setSmallIcon(R.drawable.ic_push_icon)
            setLargeIcon(BitmapFactory.decodeResource(applicationContext.resources, R.mipmap.ic_launcher))
            setContentTitle(title)
            setContentText(message)
            setContentIntent(pendingIntent)
            priority = NotificationCompat.PRIORITY_DEFAULT
        }

        // The post-increment below readies the next id, so a later notification never replaces an
        // earlier one in this process.
        with(NotificationManagerCompat.from(applicationContext)) {
            // notificationId is a unique int for each notification that you must define
            notify(notificationId++, builder.build())
        }

    }
}
