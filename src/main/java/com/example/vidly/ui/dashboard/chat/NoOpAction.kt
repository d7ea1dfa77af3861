/*
 * A callback that does nothing, usable where a handler is required but no action is wanted.
 */
package com.example.vidly.ui.dashboard.chat

class NoOpAction : () -> Unit {
    override fun invoke() {}
}
