/*
 * Room database holding the chat messages table, opened through a single lazily built instance per
 * process. Each schema step from version 2 to 6 is a migration that only adds columns, so existing
 * messages are kept. A version 1 database has no migration and is instead wiped and recreated.
 * Callers reach the tables only through chatMessageDao().
 */
package com.example.vidly.features.chat.data.storage

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(entities = [ChatMessageEntity::class], version = 6, exportSchema = false)
abstract class ChatDatabase : RoomDatabase() {
    abstract fun chatMessageDao(): ChatMessageDao

    companion object {
        @Volatile
        private var INSTANCE: ChatDatabase? = null

        /**
         * Each migration adds nullable columns, so existing rows read NULL for the new fields and
         * no data is copied.
         */
        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE messages ADD COLUMN serverMessageId INTEGER DEFAULT NULL")
            }
        }

        val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE messages ADD COLUMN clientMessageId TEXT DEFAULT NULL")
            }
        }

        val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE messages ADD COLUMN replyToId INTEGER DEFAULT NULL")
                db.execSQL("ALTER TABLE messages ADD COLUMN replyToSender TEXT DEFAULT NULL")
                db.execSQL("ALTER TABLE messages ADD COLUMN replyToText TEXT DEFAULT NULL")
                // SQLite needs a default when adding a NOT NULL column, so every existing row gets
                // 0, which Room reads as false.
                db.execSQL("ALTER TABLE messages ADD COLUMN isDeletedForEveryone INTEGER NOT NULL DEFAULT 0")
            }
        }

        val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE messages ADD COLUMN transferId TEXT DEFAULT NULL")
            }
        }

        /**
         * The first INSTANCE check runs without locking, so calls after the first one never wait
         * on the lock.
         */
        fun getDatabase(context: Context): ChatDatabase {
            return INSTANCE ?: synchronized(this) {
                // Another thread may have built it while this one waited for the lock.
                INSTANCE?.let { return it }
                // Using applicationContext keeps the long-lived instance from holding on to
                // whatever context the caller passed.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    ChatDatabase::class.java,
                    "chat_database"
                ).addMigrations(MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6)
                    .fallbackToDestructiveMigrationFrom(1)
                    .build()
                
                // The instance is published only after build() succeeds, so a failed build leaves
                // INSTANCE null and the next call tries again.
                INSTANCE = instance
                instance
            }
        }
    }
}
