/*
 * Holds the Runway key as a compile-time constant, apart from ApiKeyManager.
 */
package com.example.vidly.core.api

object RunwayApiKeyManager {
    const val RUNWAY_KEY = "YOUR_RUNWAY_KEY"
}
