/*
 * Shares a travel by building a Firebase short dynamic link from its access code and handing it to
 * the system share chooser. A progress bar stays visible while the link is built and is hidden on
 * success and on failure.
 */
package com.solnodor.app.ui.fragments

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ProgressBar

import com.solnodor.app.R
import com.solnodor.app.domain.entities.events.DataTravel
import com.solnodor.app.ui.activities.base.hideProgress
import com.solnodor.app.ui.activities.base.showProgress
import com.google.firebase.dynamiclinks.ktx.androidParameters
import com.google.firebase.dynamiclinks.ktx.component1
import com.google.firebase.dynamiclinks.ktx.component2
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.dynamiclinks.ktx.shortLinkAsync
import com.google.firebase.ktx.Firebase

class TravelShareClickListener(
  private val fragment: MainFragment,
  private val travel: DataTravel
) : View.OnClickListener {

  override fun onClick(v: View) {
    // A travel with no uuid returns before any progress is shown.
    if (travel.uuid.isNullOrEmpty()) {
      return
    }
    val indeterminateBar: ProgressBar =
      fragment.requireView().findViewById(R.id.indeterminateBar)
    fragment.showProgress(indeterminateBar)
    val code = travel.accessCode
    Firebase.dynamicLinks.shortLinkAsync {
      // The access code is appended directly to the base link string.
      link = Uri.parse("https://links.example/travel".plus(code))
      domainUriPrefix = "https://links.example"
      androidParameters { }
    }
      .addOnSuccessListener { (shortLink, previewLink) ->
        val intent = Intent().apply {
          // ACTION_SEND with the text/plain type lets any app that accepts plain text receive the
          // message.
          action = Intent.ACTION_SEND
          putExtra(
            Intent.EXTRA_TEXT,
            fragment.getString(R.string.main_request_share_travel_url, shortLink.toString())
          )
          type = "text/plain"
        }

        // A null chooser title leaves the system's default title.
        val shareIntent = Intent.createChooser(intent, null)
        fragment.startActivity(shareIntent)
        fragment.hideProgress(fragment.requireView().findViewById(R.id.indeterminateBar))
      }
      .addOnFailureListener {
        // On failure the progress is only hidden, and nothing is shown to the user.
        fragment.hideProgress(fragment.requireView().findViewById(R.id.indeterminateBar))
      }
  }

}
