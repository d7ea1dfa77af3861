/*
 * Wraps one style name as a no-argument callback that stores it into selectedStyle when invoked.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.runtime.MutableState

internal class StyleSelectAction(
    private val styleItem: String,
    private val selectedStyle: MutableState<String>
) : (() -> Unit) {
    override fun invoke() {
        selectedStyle.value = styleItem
    }
}
