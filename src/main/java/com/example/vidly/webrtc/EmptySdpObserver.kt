/*
 * Implements every SdpObserver callback as empty, so subclasses override only the ones they need.
 */
package com.example.vidly.webrtc

import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

/**
 * No-op SdpObserver.
 * Eliminates generic SDP callback boilerplate.
 */
open class EmptySdpObserver : SdpObserver {
    override fun onCreateSuccess(desc: SessionDescription?) {}
    override fun onSetSuccess() {}
    override fun onCreateFailure(msg: String?) {}
    override fun onSetFailure(msg: String?) {}
}
