/*
 * Holds at most one SharedWorkspace in memory. Creating a workspace replaces whatever was held.
 * Closing swaps in a copy that is marked inactive and stamped with a new last-active time.
 */
package com.example.vidly.core.chat.workspace

class WorkspaceManager {

    private var currentWorkspace: SharedWorkspace? = null

    fun createWorkspace(
        userA: String,
        userB: String
    ): SharedWorkspace {

        // The id is the current time in milliseconds; members holds exactly the two given
        // users.
        val workspace = SharedWorkspace(
            id = System.currentTimeMillis().toString(),
            ownerA = userA,
            ownerB = userB,
            members = listOf(userA, userB)
        )

        // Any earlier workspace is overwritten without being closed first.
        currentWorkspace = workspace

        return workspace
    }

    fun getWorkspace(): SharedWorkspace? {
        return currentWorkspace
    }

    fun closeWorkspace() {

        // If no workspace is held, the safe call leaves null in place, so closing does nothing.
        currentWorkspace = currentWorkspace?.copy(
            active = false,
            lastActiveAt = System.currentTimeMillis()
        )

    }

}
