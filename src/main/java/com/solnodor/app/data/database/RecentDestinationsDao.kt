/*
 * Room DAO for the RecentDestinations table, with suspend writes and LiveData reads that Room
 * re-emits whenever the table changes.
 */
package com.solnodor.app.data.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.solnodor.app.domain.entities.RecentDestination

@Dao
interface RecentDestinationsDao {
    /**
     * REPLACE makes an insert with an existing primary key overwrite that row; the returned Long
     * is the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(destination: RecentDestination): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun update(destination: RecentDestination)

    @Query("SELECT * FROM RecentDestinations")
    fun getAll(): LiveData<List<RecentDestination>>

    /**
     * The name is bound as is, so callers must add % wildcards to get partial matches.
     */
    @Query("SELECT * FROM RecentDestinations WHERE recentLocationName LIKE :name")
    fun getAllByName(name: String): LiveData<List<RecentDestination>>

    @Query("DELETE FROM RecentDestinations")
    suspend fun deleteAll()
}
