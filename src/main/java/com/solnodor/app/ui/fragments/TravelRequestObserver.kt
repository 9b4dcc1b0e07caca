/*
 * Updates the main fragment's request screen when a travel request result arrives. With drivers,
 * it puts them on the map, runs a countdown that steps a "connecting with driver #n" message once
 * per driver, and schedules a timeout for the same length. When the timeout fires, it restores the
 * form, clears the drivers, shows a sorry dialog and logs a no-response event. Without drivers, it
 * picks an error message, shows the dialog at once, restores the form and logs a no-drivers event
 * to both analytics loggers.
 */
package com.solnodor.app.ui.fragments

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils
import com.solnodor.app.R
import com.solnodor.app.domain.entities.TravelResponse
import com.solnodor.app.domain.entities.getTimeout
import com.solnodor.app.extensions.hideProgressTravelDialog
import com.solnodor.app.utils.helpers.ArreLog
import com.facebook.appevents.AppEventsLogger
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class TravelRequestObserver(
  private val bundle: Bundle,
  private val fragment: MainFragment
) : Observer<TravelResponse?> {

  override fun onChanged(response: TravelResponse?) {
    // Inside run the fragment is the receiver, so view, getString, googleMapX, handlerTimeout and
    // alertNoDrivers below are the fragment's members, and javaClass logs the fragment's class
    // name.
    fragment.run {
      ArreLog.d(javaClass.simpleName, "travel was requested. $response")
      // The progress dialog is hidden on every path, including a null response.
      hideProgressTravelDialog(this)
      var errorMessage = ""
      when {
        // Caso ideal
        response != null && !response.drivers.isNullOrEmpty() -> {
          when {
            !response.drivers.isNullOrEmpty() -> {
              googleMapX?.addNearbyDrivers(response.drivers)
              // The drivers list is non-empty here, so the interval division cannot be by zero.
              // The first tick comes at start, so with a 30000 ms timeout and 3 drivers the
              // message steps #1, #2, #3 about every 10 s, and then onFinish blanks it.
              object : CountDownTimer(
                response.getTimeout(),
                response.getTimeout() / response.drivers.size
              ) {
                private var driverNumber = 1
                override fun onTick(millisUntilFinished: Long) {
                  ThreadUtils.runOnUiThread {
                    ArreLog.d(MainFragment.TAG, "Valor de driverNumber $driverNumber")
                    val txt = view?.findViewById<TextView>(R.id.txt_background_request_message)
                    // driverNumber is shown before it increments, so the first message reads #1.
                    txt?.text = "Conectando con el conductor cercano  #${driverNumber++}"
                  }
                }

                override fun onFinish() {
                  val txt = view?.findViewById<TextView>(R.id.txt_background_request_message)
                  txt?.text = ""
                }

              }.start()
              // Drivers are known to be non-empty here, so this yields the response's error text
              // if it has one, otherwise the busy-drivers string.
              errorMessage = when {
                !response.error.isNullOrEmpty() -> response.error
                response.drivers.isNullOrEmpty() -> getString(R.string.main_request_no_drivers)
                !response.drivers.isNullOrEmpty() -> getString(R.string.main_request_busy_drivers)
                else -> ""
              }

              // The dialog is built now but shown only when the timeout below fires.
              alertNoDrivers =
                MaterialAlertDialogBuilder(requireContext())
                  .setTitle(R.string.common_we_sorry)
                  .setMessage(errorMessage)
                  .setPositiveButton(getString(R.string.common_ok)) { _, _ -> }
                  .create()

              // Runs after the same delay as the countdown, so the screen resets when the driver
              // messages end.
              handlerTimeout.postDelayed(
                {
                  requireView().findViewById<LinearLayout>(R.id.bottomFormWrapper)?.visibility = View.VISIBLE
                  requireView().findViewById<View>(R.id.backgroundRequest)?.visibility = View.GONE
                  hideProgressTravelDialog(this)

                  googleMapX?.addNearbyDrivers(emptyList())
                  // The dialog is shown only if the fragment still has a context when the delay
                  // ends.
                  if (context != null) {
                    alertNoDrivers.show()
                  }

                  AppEventsLogger.newLogger(activity).logEvent("request_new_travel_no_response", bundle)
                  firebaseAnalytics?.logEvent("request_new_travel_no_response", bundle)
                },
                response.getTimeout()
              )
            }
          }
          // Returning skips the immediate dialog and the no-drivers logging below.
          return
        }
        // The branches are checked in order, so the response's error text takes precedence over
        // the emptiness of its driver list.
        response == null -> {
          errorMessage = getString(R.string.main_request_no_drivers)
        }
        !response.error.isNullOrEmpty() ->
          errorMessage = response.error
        response.drivers.isNullOrEmpty() ->
          errorMessage = getString(R.string.main_request_no_drivers)
        response.drivers.isNotEmpty() ->
          errorMessage = getString(R.string.main_request_busy_drivers)
      }

      alertNoDrivers =
        MaterialAlertDialogBuilder(requireContext())
          .setTitle(R.string.common_we_sorry)
          .setMessage(errorMessage)
          .setPositiveButton(getString(R.string.common_ok)) { _, _ -> }
          .create()

      // Here the dialog is shown at once rather than after a timeout.
      alertNoDrivers.show()
      val bottomFormWrapper: LinearLayout = requireView().findViewById(R.id.bottomFormWrapper)
      bottomFormWrapper.visibility = View.VISIBLE
      val backgroundRequest: View = requireView().findViewById(R.id.backgroundRequest)
      backgroundRequest.visibility = View.GONE

      // The same bundle goes to Facebook App Events and, when present, Firebase Analytics.
      AppEventsLogger.newLogger(activity).logEvent("request_new_travel_no_drivers", bundle)
      firebaseAnalytics?.logEvent("request_new_travel_no_drivers", bundle)
    }
  }

}
