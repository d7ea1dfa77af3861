/*
 * NavigateToWallet is a data-free singleton event in this sealed navigation hierarchy.
 */
package com.example.vidly.ui.dashboard.image.viewmodel

sealed class ImageStudioNavEvent {
    object NavigateToWallet : ImageStudioNavEvent()
}
