/*
 * One Room row per project; createdAt sets newest-first order in the DAO listings.
 */
package com.example.vidly.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * With autoGenerate, inserting id 0 lets SQLite assign the id.
 */
@Entity(tableName = "projects")
data class ProjectEntity(
    @PrimaryKey(autoGenerate = true) val id: Long,
    val title: String,
    val filePath: String?,
    val thumbnailPath: String?,
    val type: String,
    val style: String,
    val duration: String,
    val createdAt: Long,
    val modelUsed: String = "Vidly AI",
    val cost: Int = 4,
    val status: String = "COMPLETED"
)
