/*
 * Row holder for a recent destination: bind writes its name and address and sets a click listener
 * that hands that same destination to the callback. Rebinding a recycled row replaces the previous
 * listener.
 */
package com.solnodor.app.ui.adapters

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.solnodor.app.R
import com.solnodor.app.domain.entities.RecentDestination

class RecentDestinationsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(destination: RecentDestination, onDestinationSelected: (RecentDestination) -> Unit) {
        itemView.findViewById<AppCompatTextView>(R.id.txtName).text = destination.name
        itemView.findViewById<AppCompatTextView>(R.id.txtAddress).text = destination.address
        itemView.setOnClickListener { onDestinationSelected.invoke(destination) }
    }

}
