package com.example.vidly.core.chat.workspace

class WorkspaceManager {

    private var currentWorkspace: SharedWorkspace? = null

    fun createWorkspace(
        userA: String,
        userB: String
    ): SharedWorkspace {

        // The id is the current time in milliseconds; allowedUsers holds exactly the two given
        // users.
        val workspace = SharedWorkspace(
            id = System.currentTimeMillis().toString(),
            userA = userA,
            userB = userB,
            allowedUsers = listOf(userA, userB)
        )

        // Only one workspace is held, so this replaces any earlier one.
        currentWorkspace = workspace

        return workspace
    }

    fun getWorkspace(): SharedWorkspace? {
        return currentWorkspace
    }

    fun closeWorkspace() {

        // Does nothing when no workspace exists; the closed copy stays readable through
        // getWorkspace.
        currentWorkspace = currentWorkspace?.copy(
            isActive = false,
            closedAt = System.currentTimeMillis()
        )

    }

}
