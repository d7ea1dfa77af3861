/*
 * Room table dummy_table: one integer primary key, id, defaulting to 1.
 */
package com.example.vidly.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "dummy_table")
data class DummyEntity(
    @PrimaryKey
    val id: Int = 1
)
