/*
 * Wraps one WebRTC data channel so callers can send UTF-8 text or raw bytes and receive both
 * through optional callback properties. initialize stores the channel and registers an observer
 * that copies each incoming buffer, routes it by its binary flag, forwards state changes and
 * reports when queued outgoing data falls below the threshold. The send methods, getState and
 * getBufferedAmount all read the same stored channel, and close unregisters, closes and drops it.
 */
package com.example.vidly.webrtc

import android.util.Log
import java.nio.ByteBuffer
import org.webrtc.DataChannel

class DataChannelManager {

    companion object {
        /**
         * Outgoing buffered bytes below which onBufferedAmountLow fires: 1024 * 1024 = 1,048,576.
         */
        private const val BUFFER_THRESHOLD = 1024 * 1024L // 1MB
    }

    private var dataChannel: DataChannel? = null

    /**
     * Callbacks are read when each event arrives, so assigning them after initialize still takes
     * effect; a null callback drops the event.
     */
    var onBinaryMessage: ((ByteArray) -> Unit)? = null
    var onTextMessage: ((String) -> Unit)? = null
    var onStateChanged: ((DataChannel.State) -> Unit)? = null
    var onBufferedAmountLow: (() -> Unit)? = null

    /**
     * Initializes the manager with a new DataChannel instance.
     */
    fun initialize(channel: DataChannel) {
        dataChannel = channel
        channel.registerObserver(object : DataChannel.Observer {
            override fun onStateChange() {
                val state = channel.state()
                Log.d("VidlyWebRTC", "DataChannel [${channel.label()}] State: $state")
                if (state == DataChannel.State.OPEN) {
                    Log.i("VIDLY_FORENSIC", "stage=STAGE 18: DATA_CHANNEL_OPEN label=${channel.label()} time=${System.currentTimeMillis()} thread=${Thread.currentThread().name}")
                }
                onStateChanged?.invoke(state)
            }

            override fun onMessage(buffer: DataChannel.Buffer) {
                // Copies the bytes from the buffer's position to its limit into a new array, which
                // is then passed to the callback.
                val data = ByteArray(buffer.data.remaining())
                buffer.data.get(data)
                if (!buffer.binary) {
                    onTextMessage?.invoke(String(data, Charsets.UTF_8))
                } else {
                    onBinaryMessage?.invoke(data)
                }
            }

            override fun onBufferedAmountChange(previousAmount: Long) {
                val currentAmount = channel.bufferedAmount()
                // Fires on every change while under the threshold, not just on crossing it: 2 MB
                // to 500 KB fires, and a later 500 KB to 400 KB fires again.
                if (currentAmount < BUFFER_THRESHOLD) {
                    onBufferedAmountLow?.invoke()
                }
            }
        })
    }

    /**
     * Sends binary data over the channel.
     */
    fun sendBinary(data: ByteArray): Boolean {
        val channel = dataChannel ?: return false
        // Returns false instead of queueing when there is no channel or it is not OPEN.
        if (channel.state() != DataChannel.State.OPEN) return false
        
        val buffer = ByteBuffer.wrap(data)
        // The true flag marks the buffer as binary, so the receiver's onMessage routes it to
        // onBinaryMessage.
        return channel.send(DataChannel.Buffer(buffer, true))
    }

    /**
     * Sends text data over the channel.
     */
    fun sendText(text: String): Boolean {
        val channel = dataChannel ?: return false
        if (channel.state() != DataChannel.State.OPEN) return false
        
        val data = text.toByteArray(Charsets.UTF_8)
        val buffer = ByteBuffer.wrap(data)
        return channel.send(DataChannel.Buffer(buffer, false))
    }

    fun close() {
        // Unregistering first keeps the state change caused by close from reaching onStateChanged.
        dataChannel?.unregisterObserver()
        dataChannel?.close()
        dataChannel = null
    }

    fun getState(): DataChannel.State {
        // An uninitialized manager reports CLOSED, the same as a closed channel.
        return dataChannel?.state() ?: DataChannel.State.CLOSED
    }

    fun getBufferedAmount(): Long = dataChannel?.bufferedAmount() ?: 0

    fun isInitialized(): Boolean = dataChannel != null
}
