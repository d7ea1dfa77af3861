/*
 * Records a workspace shared by two owners, with optional members, timestamps and an active flag.
 */
package com.example.vidly.core.chat.workspace

data class SharedWorkspace(
        val id:String,
        val ownerA:String,
        val ownerB:String,
        val members: List<String> = emptyList(),
        val createdAt:Long = System.currentTimeMillis(),
        val lastActiveAt:Long = System.currentTimeMillis(),
        val active:Boolean = true
)
