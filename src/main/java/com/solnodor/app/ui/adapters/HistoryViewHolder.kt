/*
 * Fills one travel history row with its five text fields and wires the row click.
 */
package com.solnodor.app.ui.adapters

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.solnodor.app.R
import com.solnodor.app.domain.entities.TravelHistory

class HistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Runs on every bind, so a recycled view replaces its click listener and reports the travel
     * now shown, not the one it held before.
     */
    fun bind(travel: TravelHistory, onTravelSelected: (TravelHistory) -> Unit) {
        itemView.findViewById<AppCompatTextView>(R.id.txtDate).text = travel.date
        itemView.findViewById<AppCompatTextView>(R.id.txtDriver).text = travel.driver
        itemView.findViewById<AppCompatTextView>(R.id.txtOrigin).text = travel.origin
        itemView.findViewById<AppCompatTextView>(R.id.txtDestination).text = travel.destination
        itemView.findViewById<AppCompatTextView>(R.id.txtTime).text = travel.time
        itemView.setOnClickListener { onTravelSelected.invoke(travel) }
    }

}
