/*
 * Picks and holds a WebRTC camera capturer, using Camera2 when the device supports it and trying
 * front cameras before back ones. switchCamera and stopCamera act only on the held capturer, so
 * they do nothing until createVideoCapturer has stored one. stopCamera releases the held objects
 * and then clears them.
 */
package com.example.vidly.features.video_call

import android.content.Context
import android.util.Log
import org.webrtc.Camera1Enumerator
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraEnumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoCapturer

class CameraEngine(private val context: Context) {

    private var videoCapturer: CameraVideoCapturer? = null
    private var surfaceTextureHelper: SurfaceTextureHelper? = null

    fun createVideoCapturer(): VideoCapturer? {
        val enumerator: CameraEnumerator = if (Camera2Enumerator.isSupported(context)) {
            Camera2Enumerator(context)
        } else {
            // Passing false turns off capture to texture, so Camera1 frames arrive as byte
            // buffers.
            Camera1Enumerator(false)
        }

        val deviceNames = enumerator.deviceNames

        // Pehle Front Camera dhoondein (Selfie ke liye)
        for (deviceName in deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                Log.d("VidlyWebRTC", "Found Front Facing Camera: $deviceName")
                // The null events handler leaves capturer events unobserved, and a null result
                // makes the loop move on to the next device.
                videoCapturer = enumerator.createCapturer(deviceName, null)
                if (videoCapturer != null) return videoCapturer
            }
        }

        // Agar Front na mile toh Back Camera lein
        for (deviceName in deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                Log.d("VidlyWebRTC", "Found Back Facing Camera: $deviceName")
                videoCapturer = enumerator.createCapturer(deviceName, null)
                if (videoCapturer != null) return videoCapturer
            }
        }

        return null
    }

    fun switchCamera() {
        // The null handler means the outcome of the switch is not reported.
        videoCapturer?.switchCamera(null)
    }

    fun stopCamera() {
        videoCapturer?.stopCapture()
        videoCapturer?.dispose()
        surfaceTextureHelper?.dispose()
        videoCapturer = null
        surfaceTextureHelper = null
    }
}
