/*
 * Shared view click listener whose onClick does nothing.
 */
package com.solnodor.app.ui.fragments

import android.view.View

object OnTravelViewClickListener : View.OnClickListener {
  override fun onClick(v: View?) {
  }
}
