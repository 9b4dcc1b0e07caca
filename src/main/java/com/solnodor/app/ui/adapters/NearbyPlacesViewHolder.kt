/*
 * Shows one place's name and description and sends the tapped place to the callback.
 */
package com.solnodor.app.ui.adapters

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.solnodor.app.R
import com.solnodor.app.domain.entities.maps.NearbyPlace

class NearbyPlacesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(nearbyPlace: NearbyPlace, onPlaceSelected: (NearbyPlace) -> Unit) {
        itemView.findViewById<AppCompatTextView>(R.id.txtName).text = nearbyPlace.name
        // The address field shows the place's description.
        itemView.findViewById<AppCompatTextView>(R.id.txtAddress).text = nearbyPlace.description
        // Replaced on each bind, so a recycled row reports its current place.
        itemView.setOnClickListener { onPlaceSelected.invoke(nearbyPlace) }
    }

}
