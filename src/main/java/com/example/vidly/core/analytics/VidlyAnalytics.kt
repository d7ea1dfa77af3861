/*
 * Reports analytics events by writing each one, with its parameters, to the Android debug log
 * under one tag.
 */
package com.example.vidly.core.analytics

import android.util.Log

object VidlyAnalytics {
    /**
     * Logs a structured analytics event.
     */
    fun trackEvent(event: AnalyticsEvent, params: Map<String, String> = emptyMap()) {
        Log.d("VIDLY_ANALYTICS", "Tracked Event: ${event.eventName} | Params: $params")
    }
}
