/*
 * Lists the stages a workspace item's transfer can be in.
 */
package com.example.vidly.features.workspace.data

enum class TransferStatus {
    PENDING, TRANSFERRING, COMPLETED, FAILED, CANCELLED
}
