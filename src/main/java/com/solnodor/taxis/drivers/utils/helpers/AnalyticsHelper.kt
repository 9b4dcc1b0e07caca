/*
 * Sends the call_driver event to Firebase Analytics and to the Facebook app events logger, with
 * the same bundle in both: the travel uuid, both telephones and a geo string.
 */
package com.solnodor.taxis.drivers.utils.helpers

import android.content.Context
import android.location.Location
import android.os.Bundle
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Analytics events, logged to both Firebase Analytics and the Facebook app events.
 */
object AnalyticsHelper {
    object Events {
        fun callDriver(
            uuid: String?,
            telephone: String,
            driverTelephone: String,
            location: Location,
            context: Context
        ) {
            val bundle = Bundle().apply {
                putString("uuid", uuid)
                putString("telephone", telephone)
                putString("driver_telephone", driverTelephone)
                // geo joins the coordinates with a comma, for example 19.4326,-99.1332 from the
                // default Double strings; a null uuid is stored as a null value.
                putString("geo", "${location.latitude},${location.longitude}")
            }
            FirebaseAnalytics.getInstance(context).logEvent("call_driver", bundle)
            AppEventsLogger.newLogger(context).logEvent("call_driver", bundle)
        }
    }
}
