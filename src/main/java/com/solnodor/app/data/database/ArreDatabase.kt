/*
 * Room database with a single RecentDestination table, stored in the file "arre.db" and opened
 * lazily as one process-wide instance. invoke uses double-checked locking on a volatile field, so
 * concurrent first callers build only one database. destroyDataBase closes it and clears the
 * field, so the next invoke reopens it.
 */
package com.solnodor.app.data.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.solnodor.app.domain.entities.RecentDestination

@Database(entities = [RecentDestination::class], version = 1, exportSchema = false)
abstract class ArreDatabase : RoomDatabase() {
    abstract fun recentDestinationsDao(): RecentDestinationsDao

    companion object {
        /**
         * The application context is used so the database does not keep an activity alive.
         */
        operator fun invoke(context: Context): ArreDatabase? {
            if (instance == null)
                synchronized(ArreDatabase::class) {
                    if (instance == null) instance = Room.databaseBuilder(
                        context.applicationContext,
                        ArreDatabase::class.java,
                        "arre.db"
                    ).build()
                }

            return instance
        }

        @Volatile
        private var instance: ArreDatabase? = null

        const val DATABASE_ERROR: Long = -1
    }

    fun destroyDataBase() {
        instance?.close()
        instance = null
    }
}
