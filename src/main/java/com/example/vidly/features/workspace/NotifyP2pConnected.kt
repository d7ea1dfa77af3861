/*
 * Shows a short toast with a fixed message using the view model's appContext.
 */
package com.example.vidly.features.workspace

import android.widget.Toast

internal suspend fun WorkspaceViewModel.notifyP2pConnected() {
    Toast.makeText(appContext, "اتصال P2P برقرار نشد", Toast.LENGTH_SHORT).show()
}
