package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * A single stateless instance, so passing it as a slot gives the same argument on every
 * recomposition.
 */
internal object ComposableSingletonsPortraitScreen2 : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Icon(
            imageVector = Icons.Filled.Share,
            contentDescription = null,
            tint = Color.White
        )
    }

}
