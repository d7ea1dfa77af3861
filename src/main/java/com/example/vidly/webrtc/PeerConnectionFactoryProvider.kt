/*
 * Keeps one process-wide factory and EGL base. getFactory runs initialize on first use, which
 * creates the EGL base, initializes the WebRTC library and builds the factory with an audio module
 * and video codecs sharing that EGL context. dispose releases the factory and clears the flag, so
 * the next getFactory rebuilds it while reusing the EGL base.
 */
package com.example.vidly.webrtc

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.PeerConnectionFactory
import org.webrtc.audio.JavaAudioDeviceModule

/**
 * Lazily creates a shared PeerConnectionFactory and EglBase.
 */
object PeerConnectionFactoryProvider {
    private var factory: PeerConnectionFactory? = null
    private var eglBase: EglBase? = null
    /**
     * Set only at the end of initialize and cleared by dispose; getFactory checks it to decide
     * whether to build.
     */
    private val initialized = AtomicBoolean(false)

    fun getFactory(context: Context): PeerConnectionFactory {
        if (!initialized.get()) {
            initialize(context)
        }
        return factory ?: throw IllegalStateException("PeerConnectionFactory not initialized")
    }

    fun getEglBase(): EglBase {
        if (eglBase == null) {
            eglBase = EglBase.create()
        }
        return eglBase!!
    }

    private fun initialize(context: Context) {
        // The EGL base is fetched first so the encoder and decoder factories share the context
        // that getEglBase hands out.
        val eglBaseContext = getEglBase().eglBaseContext
        
        PeerConnectionFactory.initialize(
            PeerConnectionFactory.InitializationOptions.builder(context.applicationContext)
                .setEnableInternalTracer(true)
                .createInitializationOptions()
        )

        val audioDeviceModule = JavaAudioDeviceModule.builder(context)
            .setUseHardwareAcousticEchoCanceler(true)
            .setUseHardwareNoiseSuppressor(true)
            .createAudioDeviceModule()

        factory = PeerConnectionFactory.builder()
            .setAudioDeviceModule(audioDeviceModule)
            .setVideoEncoderFactory(DefaultVideoEncoderFactory(eglBaseContext, true, true))
            .setVideoDecoderFactory(DefaultVideoDecoderFactory(eglBaseContext))
            .createPeerConnectionFactory()

        initialized.set(true)
    }

    fun dispose() {
        // Only the factory is released; eglBase stays alive for reuse.
        factory?.dispose()
        factory = null
        initialized.set(false)
    }
}
