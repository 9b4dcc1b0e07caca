/*
 * Lists nearby places in a RecyclerView and reports taps through onPlaceSelected. Assigning
 * nearbyPlaces redraws everything; each row comes from item_nearby_places and is filled by
 * NearbyPlacesViewHolder.bind.
 */
package com.solnodor.app.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.solnodor.app.R
import com.solnodor.app.domain.entities.maps.NearbyPlace

class NearbyPlacesAdapter(private val onPlaceSelected: (NearbyPlace) -> Unit) :
    RecyclerView.Adapter<NearbyPlacesViewHolder>() {

    /**
     * Starts empty, so getItemCount is 0 until a list is set, and each new assignment calls
     * notifyDataSetChanged.
     */
    var nearbyPlaces: List<NearbyPlace> by kotlin.properties.Delegates.observable(listOf()) { _, _, _ ->
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NearbyPlacesViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_nearby_places, parent, false)
        return NearbyPlacesViewHolder(view)
    }

    override fun getItemCount(): Int = nearbyPlaces.size

    override fun onBindViewHolder(holder: NearbyPlacesViewHolder, position: Int) {
        // The lambda passed in at construction goes to every row, so one handler serves all
        // places.
        holder.bind(nearbyPlaces[position], onPlaceSelected)
    }
}
