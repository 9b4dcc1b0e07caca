/*
 * Shows recent destinations in a RecyclerView from a list that is replaced as a whole. Each
 * assignment calls notifyDataSetChanged. Rows are inflated from item_recent_destinations, and
 * RecentDestinationsHolder.bind gets each destination along with the tap callback.
 */
package com.solnodor.app.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.solnodor.app.R
import com.solnodor.app.domain.entities.RecentDestination

class RecentDestinationsAdapter(private val onDestinationSelected: (RecentDestination) -> Unit) :
    RecyclerView.Adapter<RecentDestinationsHolder>() {

    /**
     * An empty list by default gives zero rows; a new list must be assigned to show data, because
     * only assignment triggers a redraw.
     */
    var recentDestinations: List<RecentDestination> by kotlin.properties.Delegates.observable(listOf()) { _, _, _ ->
        notifyDataSetChanged()
    }

    /**
     * Passes parent with attachToRoot false, so the layout gets the parent's layout params while
     * RecyclerView does the attaching.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentDestinationsHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_recent_destinations, parent, false)
        return RecentDestinationsHolder(view)
    }

    override fun getItemCount(): Int = recentDestinations.size

    override fun onBindViewHolder(holder: RecentDestinationsHolder, position: Int) {
        // position indexes straight into recentDestinations, so it stays in range only while
        // getItemCount reports that same list's size.
        holder.bind(recentDestinations[position], onDestinationSelected)
    }
}
