package com.example.vidly.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * The version bump has no migrations, so the destructive fallback drops and recreates the tables
 * on upgrade, losing stored projects.
 */
@Database(entities = [ProjectEntity::class], version = 2, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun projectDao(): ProjectDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: android.content.Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                // Another thread may have built it while this one waited for the lock.
                INSTANCE?.let { return it }
                // Application context so the database does not hold on to an Activity
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "vidly_main_db"
                )
                    .fallbackToDestructiveMigration()
                    .build()
                // Published before returning so later callers take the unsynchronized fast path.
                INSTANCE = instance
                instance
            }
        }
    }
}
