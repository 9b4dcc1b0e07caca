/*
 * Reverse-geocodes a Location taken from the intent and sends the address text, or an error
 * message, back through a ResultReceiver from the same intent. Each intent runs on the
 * IntentService worker thread: the receiver is stored in a field, Geocoder is asked for at most
 * one address, and deliverResultToReceiver packs the text into a Bundle sent with a result code.
 * Because the field is overwritten per intent, results go to the receiver of the intent being
 * handled.
 */
package com.solnodor.app.services

import android.app.IntentService
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.support.v4.os.ResultReceiver
import android.util.Log
import com.solnodor.app.R
import java.io.IOException
import java.util.Locale

class FetchAddressIntentService: IntentService("FetchAddressIntentService") {

    /**
     * Holds the receiver of the most recent intent; when it is null, the safe call in
     * deliverResultToReceiver drops the result.
     */
    private var receiver: ResultReceiver? = null

    override fun onHandleIntent(intent: Intent?) {
        intent?.let { theIntent->
            with(theIntent) {
                val geocoder = Geocoder(this@FetchAddressIntentService, Locale.getDefault())
                // Every try and catch branch assigns this, and an empty value marks a lookup that
                // raised no exception.
                var errorMessage: String
                
                receiver = getParcelableExtra("com.google.android.gms.location.sample.locationaddress.RECEIVER")
                val location = getParcelableExtra<Location>("com.google.android.gms.location.sample.locationaddress.LOCATION_DATA_EXTRA")
                
                val addresses = try {
                    geocoder.getFromLocation(location.latitude, location.longitude, 1).also {
                        errorMessage = ""
                    }
                } catch (ioException: IOException) {
                    errorMessage = getString(R.string.address_service_location_error)
                    Log.e(this@FetchAddressIntentService.javaClass.simpleName, errorMessage, ioException)
                    emptyList<Address>()
                } catch (illegalArgumentException: IllegalArgumentException) {
                    errorMessage = getString(R.string.address_service_location_error)
                    Log.e(this@FetchAddressIntentService.javaClass.simpleName, "$errorMessage. Latitude = ${location.latitude}, " +
                            "Longitude = ${location.longitude}", illegalArgumentException)
                    emptyList<Address>()
                }

                // Result code 1 reports a failure, 0 a found address
                if (addresses.isNullOrEmpty()) {
                    deliverResultToReceiver(1, errorMessage.ifBlank {
                        getString(R.string.address_service_location_error).also {
                            Log.e(this@FetchAddressIntentService.javaClass.simpleName, it)
                        }
                    })
                } else {
                    val address = addresses[0]
                    val addressLines = (0..address.maxAddressLineIndex).map{address.getAddressLine(it)}
                    Log.i(this@FetchAddressIntentService.javaClass.simpleName, "Address_found: $addressLines")
                    deliverResultToReceiver(0, addressLines.joinToString(separator = "\n"))
                }
            }
        }
    }

    private fun deliverResultToReceiver(resultCode: Int, message: String) {
        val bundle = Bundle().apply {
            putString("com.google.android.gms.location.sample.locationaddress.RESULT_DATA_KEY", message)
        }
        receiver?.send(resultCode, bundle)
    }
}
