/*
 * A contract for sending typed signals to a target user and receiving them through a callback.
 */
package com.example.vidly.webrtc

interface SignalingManager {
    var onSignalReceived: ((type: String, data: String, senderId: String, sessionType: String) -> Unit)?
    var currentUserId: String
    fun sendSignal(type: String, data: String, targetUserId: String, sessionType: String = "video_call")
}
