/*
 * Feeds a RecyclerView with travel history rows and reports row taps through the constructor's
 * callback. Setting travels redraws the whole list, and each row is filled by
 * HistoryViewHolder.bind.
 */
package com.solnodor.app.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.solnodor.app.R
import com.solnodor.app.domain.entities.TravelHistory
import kotlin.properties.Delegates

class HistoryAdapter(private val onTravelSelected: (TravelHistory) -> Unit) :
    RecyclerView.Adapter<HistoryViewHolder>() {

    /**
     * The observer fires only when a new list is assigned, and it rebinds every row; changes
     * inside a list object never reach it.
     */
    var travels: List<TravelHistory> by Delegates.observable(listOf()) { _, _, _ ->
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_history, parent, false)
        return HistoryViewHolder(view)
    }

    override fun getItemCount(): Int = travels.size

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        holder.bind(travels[position], onTravelSelected)
    }

}
