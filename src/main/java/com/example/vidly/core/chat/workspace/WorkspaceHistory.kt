/*
 * Immutable record of one workspace shared by two users, with an optional closing time.
 */
package com.example.vidly.core.chat.workspace

data class WorkspaceHistory(

    val id:String,

    val workspaceId:String,

    val userA:String,
    val userB:String,

    val closedAt:Long? = null,

    val lastFileCount:Int = 0

)
