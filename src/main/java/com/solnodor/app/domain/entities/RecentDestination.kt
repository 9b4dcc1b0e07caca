/*
 * Room stores each recent destination as a RecentDestinations row; id 0 means unset, so Room
 * assigns a key on insert.
 */
package com.solnodor.app.domain.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "RecentDestinations")
data class RecentDestination(
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0,
    @ColumnInfo(name = "recentLocationName")
    var name: String,
    var address: String,
    var latitude: Double,
    var longitude: Double
)
