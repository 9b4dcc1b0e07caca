/*
 * Logs each cancel-with-reason response it observes, null included, under MainFragment's tag, and
 * does nothing else.
 */
package com.solnodor.app.ui.fragments

import androidx.lifecycle.Observer
import com.solnodor.app.domain.entities.responses.CancelTravelReasonResponse
import com.solnodor.app.utils.helpers.ArreLog

object CancelReasonObserver : Observer<CancelTravelReasonResponse?> {

    override fun onChanged(response: CancelTravelReasonResponse?) {
        // A null response is still logged, with the text "null" in the message.
        ArreLog.d(
            MainFragment.TAG,
            "Servicio de cancelacion con razon $response"
        )
    }
}
