/*
 * Reacts to edits of the origin text. Unless the fragment's triggered flag is set, it passes the
 * text to onOriginChange and recenters the map on the device's last known location.
 */
package com.solnodor.app.ui.fragments

import android.location.Location
import android.text.Editable

import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng

class OriginTextChangeHandler(private val fragment: MainFragment) : (Editable?) -> Unit {

  override fun invoke(editable: Editable?) {
    if (!fragment.triggered) {
      fragment.onOriginChange(editable.toString())
      val fusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(fragment.requireContext())
      // A failed task or a null last location leaves the camera where it is.
      fusedLocationProviderClient.lastLocation.addOnCompleteListener {
        if (it.isSuccessful) {
          val location: Location? = it.result
          if (location != null) {
            fragment.googleMapX?.updateCamera(LatLng(location.latitude, location.longitude))
          }
        }
      }
    }

    // The flag is cleared after every call, so setting it skips only the next edit.
    fragment.triggered = false
  }

}
