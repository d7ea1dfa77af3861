/*
 * Access flags for one user in one workspace. View and download default to allowed, and createdAt
 * defaults to construction time.
 */
package com.example.vidly.core.chat.workspace

data class WorkspacePermission(

    val id:String,

    val workspaceId:String,

    val userId:String,

    val canView:Boolean = true,
    val canDownload:Boolean = true,

    val createdAt:Long = System.currentTimeMillis()

)
