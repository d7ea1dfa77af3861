/*
 * Runs one WebRTC peer connection to a single remote user for a call or a chat. It builds the
 * connection, its audio and video transceivers and three labelled data channels. Offers, answers
 * and ICE candidates travel through the signaling manager, and teardown disposes everything.
 * Incoming signals arrive through the callback set in init and are dispatched on the IO pool,
 * while initialize, startLocalMedia and closeConnection take pcMutex before touching the
 * connection. Offer collisions are settled by comparing user ids, and candidates that arrive
 * before a remote description are queued until it is set.
 */
package com.example.vidly.webrtc

import android.content.Context
import android.util.Log
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.CandidatePairChangeEvent
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.IceCandidateErrorEvent
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.MediaStreamTrack
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpTransceiver
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoCapturer
import org.webrtc.VideoSource
import org.webrtc.VideoTrack

/**
 * WebRtcManager: The Media Kernel.
 * Orchestrates the complete RTC lifecycle.
 */
class WebRtcManager(
    internal val context: Context,
    private val signaling: SignalingManager,
    private val iceManager: IceManager,
    internal val scope: CoroutineScope
) {
    /**
     * Used for error and warning logs; the diagnostic lines use the fixed tags VIDLY_FORENSIC and
     * VIDLY_DIAG instead.
     */
    private val TAG = "VidlyWebRTC"
    /**
     * Null before the first initialize and after each teardown; every use goes through ?. or an
     * early return, so calls in that window do nothing.
     */
    internal var peerConnection: PeerConnection? = null

    /**
     * Raised by one only when initializeInternal builds a new connection, not on reuse.
     * closeConnection compares a caller's generation against it, so a close aimed at an older
     * connection leaves a newer one alone.
     */
    @Volatile
    var connectionGeneration = 0
        private set
    /**
     * A fresh random UUID for each connection built; in this class it only appears in log lines.
     */
    private var activeSessionId: String? = null
    /**
     * Kotlin's Mutex is not reentrant, so code already holding it must call the Internal variants
     * directly rather than a locking wrapper, or it would suspend waiting on itself.
     */
    internal val pcMutex = Mutex()

    /**
     * Fetched from PeerConnectionFactoryProvider on every rebuild and set back to null by
     * teardown.
     */
    internal var factory: PeerConnectionFactory? = null
    /**
     * Both ids are compared as strings in isPolite; an empty targetUserId always makes this side
     * impolite.
     */
    var currentUserId: String = ""
    var targetUserId: String = ""
    /**
     * "video_call" is the only value that adds audio and video transceivers; any other value
     * leaves the connection with data channels only. The value is also sent with every outgoing
     * signal.
     */
    private var currentSessionType: String = "video_call"

    // Internal mutable references to track nodes
    var localVideoTrack: VideoTrack? = null
        /**
         * Filled by setupLocalMedia and attached to the first transceiver of matching kind;
         * teardown disables, disposes and nulls both local tracks.
         */
        internal set
    internal var localAudioTrack: AudioTrack? = null
    /**
     * Set from onTrack when a remote receiver carries a video track; cleared by teardown.
     */
    var remoteVideoTrack: VideoTrack? = null
        private set

    /**
     * Teardown disposes these sources and the surface texture helper only after the tracks built
     * on them.
     */
    internal var localVideoSource: VideoSource? = null
    internal var localAudioSource: AudioSource? = null
    internal var localSurfaceTextureHelper: SurfaceTextureHelper? = null

    /**
     * Guarded by synchronized on the list itself, because candidates are queued from signal
     * coroutines while flushes run from description callbacks on other threads.
     */
    private val pendingRemoteCandidates = mutableListOf<IceCandidate>()
    /**
     * Cleared by teardown together with the held offer fields.
     */
    @Volatile
    internal var isAnswerPending = false
    /**
     * True while createOfferInternal waits on createOffer and setLocalDescription. handleOffer
     * counts it as an offer collision, and createOfferInternal uses it to skip a second
     * overlapping offer.
     */
    private var isMakingOffer = false
    private var isIgnoringOffer = false
    private var isSettingRemoteAnswerPending = false

    /**
     * Allows at most three ICE restarts in a row; a CONNECTED or COMPLETED state sets it back to
     * 0.
     */
    private var iceRestartCount = 0
    /**
     * When true, onRenegotiationNeeded starts no offer.
     */
    internal var ignoreRenegotiation = false
    private var currentTracksGeneration = -1
    /**
     * getAndSet makes teardownInternal return at once while another teardown is running, so two
     * callers never dispose the same objects together.
     */
    private val isTeardownInProgress = AtomicBoolean(false)
    /**
     * Completed by startLocalMedia once setupLocalMedia has run.
     */
    private var mediaReadyDeferred = CompletableDeferred<Unit>()

    // Callbacks for the UI
    var onLocalVideoTrackCreated: ((VideoTrack) -> Unit)? = null
    /**
     * All three callbacks are invoked through scope.launch on Dispatchers.Main, never directly on
     * the WebRTC observer thread.
     */
    var onRemoteVideoTrackReceived: ((VideoTrack) -> Unit)? = null
    var onConnectionStateChanged: ((PeerConnection.IceConnectionState) -> Unit)? = null

    /**
     * Data channel managers by channel label.
     */
    private val channelRegistry = mapOf<String, DataChannelManager>(
        "fileTransfer" to DataChannelManager(),
        "ws_control" to DataChannelManager(),
        "ws_data" to DataChannelManager()
    )
    /**
     * The !! cannot fail, because the map literal above always contains the fileTransfer key.
     */
    val dataChannelManager = channelRegistry["fileTransfer"]!!

    /**
     * Returns null for any label other than the three registered ones.
     */
    fun getDataChannelManager(label: String): DataChannelManager? {
        return channelRegistry[label]
    }

    init {
        // Registered when the manager is constructed, so signals that arrive before initialize are
        // still dispatched.
        signaling.onSignalReceived = { type, data, from, sessionType ->
            handleIncomingSignal(type, data, from, sessionType)
        }
    }

    // ---------------------------------------------------------------------------
    // Lifecycle
    // ---------------------------------------------------------------------------

    suspend fun initialize(currentId: String, targetId: String, isOffer: Boolean, sessionType: String = "video_call") = withContext(Dispatchers.IO) {
        // Holding the lock for the whole of initializeInternal keeps teardown, offers and track
        // attachment from interleaving with setup.
        pcMutex.withLock {
            initializeInternal(currentId, targetId, isOffer, sessionType)
        }
    }

    /**
     * Either reuses the live connection or tears it down and builds a new one. Reuse needs an
     * existing connection to the same target whose ICE state is neither CLOSED nor FAILED; a null
     * state from a missing connection never reaches that test.
     */
    private suspend fun initializeInternal(currentId: String, targetId: String, isOffer: Boolean, sessionType: String) {
        // Read before any field changes, because the reuse check below needs the old connection's
        // ICE state.
        val state = peerConnection?.iceConnectionState()
        val sigState = peerConnection?.signalingState()
        
        Log.i("VIDLY_FORENSIC", "stage=INITIALIZE_START user=$currentId target=$targetId isOffer=$isOffer sessionType=$sessionType time=${System.currentTimeMillis()}")
        
        // An empty currentId falls back to the id held by the signaling manager.
        currentUserId = if (currentId.isNotEmpty()) currentId else signaling.currentUserId
        // The previous target and session type are kept so the reuse check compares against the
        // connection that exists now.
        val prevTarget = targetUserId
        targetUserId = targetId
        val prevSessionType = currentSessionType
        currentSessionType = sessionType

        // Idempotency & Reuse Logic
        if (peerConnection != null && prevTarget == targetId && state != PeerConnection.IceConnectionState.CLOSED && state != PeerConnection.IceConnectionState.FAILED) {
            Log.i("VIDLY_FORENSIC", "stage=SESSION_REUSE user=$currentUserId target=$targetId session=$activeSessionId time=${System.currentTimeMillis()}")
            // Upgrade path: Chat -> Video
            if (prevSessionType != "video_call" && sessionType == "video_call") {
                // Example: a chat connection to user B that is initialized again with video_call
                // for B gains audio and video transceivers on the same connection. On the offering
                // side it also renegotiates instead of being rebuilt.
                currentSessionType = "video_call"
                setupTransceivers("video_call")
                if (isOffer) ensureNegotiation()
            }
            // Reuse returns without changing the generation or the session id.
            return
        }

        // Hard Teardown
        val newGen = connectionGeneration + 1
        // The new generation and session id are computed before teardown, but they are stored only
        // after it.
        val sessionId = UUID.randomUUID().toString()
        Log.i("VIDLY_FORENSIC", "stage=SESSION_CREATED user=$currentUserId session=$sessionId gen=$newGen target=$targetId type=$sessionType time=${System.currentTimeMillis()}")
        
        // Example: with connectionGeneration 3, the old connection's objects are disposed first
        // and only then does the generation become 4. Any close still holding 3 is ignored from
        // then on.
        teardownInternal(connectionGeneration)
        connectionGeneration = newGen
        activeSessionId = sessionId
        
        this.factory = PeerConnectionFactoryProvider.getFactory(context)
        Log.i("VIDLY_FORENSIC", "stage=PEER_CONNECTION_CREATED user=$currentUserId session=$activeSessionId gen=$connectionGeneration time=${System.currentTimeMillis()}")

        // UNIFIED_PLAN with MAXBUNDLE and required RTCP mux carries all media and data over one
        // transport. GATHER_ONCE stops gathering after the first pass, and a pool size of 0 means
        // no candidates are gathered ahead of an offer or answer.
        val config = PeerConnection.RTCConfiguration(iceManager.getIceServers()).apply {
            sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
            continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_ONCE
            iceTransportsType = PeerConnection.IceTransportsType.ALL
            tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.ENABLED
            bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE
            rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE
            iceCandidatePoolSize = 0
        }

        // If the factory is null or creation fails, peerConnection stays null and the setup calls
        // below do nothing.
        peerConnection = factory?.createPeerConnection(config, createPcObserver())
        
        // Transceivers and data channels are added before any offer, so the first offer already
        // describes them.
        setupTransceivers(currentSessionType)
        setupDataChannels()

        // Only the offering side sends an offer here; the answering side waits for handleOffer.
        if (isOffer) {
            createOfferInternal()
        }
    }

    /**
     * Each kind is added only when no transceiver of that kind exists, so the reuse path can call
     * this again safely. Any session type other than video_call does nothing.
     */
    private fun setupTransceivers(sessionType: String) {
        if (sessionType == "video_call") {
            val pc = peerConnection ?: return
            // Ensure audio exists
            if (pc.transceivers.none { it.mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO }) {
                pc.addTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO, RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.SEND_RECV))
            }
            // Ensure video exists
            if (pc.transceivers.none { it.mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO }) {
                pc.addTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO, RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.SEND_RECV))
            }
            // attachLocalTracks waits for pcMutex in a new coroutine, so when this runs under the
            // lock the tracks are attached only after the current holder releases it.
            attachLocalTracks()
        }
    }

    /**
     * Both peers open channels with the same three labels; channels announced by the remote side
     * reach onDataChannel and are handed to the manager for that label as well.
     */
    private fun setupDataChannels() {
        // One default Init is shared by all three channels.
        val dcInit = DataChannel.Init()
        channelRegistry.forEach { (label, manager) ->
            val channel = peerConnection?.createDataChannel(label, dcInit)
            channel?.let { manager.initialize(it) }
        }
    }

    // ---------------------------------------------------------------------------
    // Observers & State
    // ---------------------------------------------------------------------------

    private fun createPcObserver() = object : PeerConnection.Observer {
        // WebRTC calls these observer methods on its own thread; anything bound for the UI is
        // moved to Main with scope.launch.
        override fun onSignalingChange(state: PeerConnection.SignalingState?) {
            Log.i("VIDLY_DIAG", "SIGNALING_STATE_CHANGE user=$currentUserId state=$state time=${System.currentTimeMillis()}")
        }
        override fun onIceConnectionChange(state: PeerConnection.IceConnectionState?) {
            Log.i("VIDLY_DIAG", "ICE_CONNECTION_STATE_CHANGED user=$currentUserId session=$activeSessionId state=$state time=${System.currentTimeMillis()}")
            state?.let {
                handleIceState(it)
                // handleIceState runs synchronously on the observer thread, while the UI callback
                // is posted to Main.
                scope.launch(Dispatchers.Main) { onConnectionStateChanged?.invoke(it) }
            }
        }
        // Each local candidate is sent as soon as it is gathered, as JSON with the three keys that
        // handleRemoteCandidate parses.
        override fun onIceCandidate(candidate: IceCandidate?) {
            candidate?.let {
                val candString = it.sdp
                // Classifies the candidate by the typ token in its line, for logs only; relay is
                // tested first.
                val type = when {
                    candString.contains("typ relay") -> "RELAY"
                    candString.contains("typ srflx") -> "SRFLX"
                    candString.contains("typ host") -> "HOST"
                    else -> "UNKNOWN"
                }
                Log.i("VIDLY_DIAG", "ICE_LOCAL_GENERATED [Type: $type] sdpMid=${it.sdpMid} sdpMLineIndex=${it.sdpMLineIndex}")
                
                val msg = "{\"sdpMid\":\"${it.sdpMid}\",\"sdpMLineIndex\":${it.sdpMLineIndex},\"candidate\":\"${it.sdp}\"}"
                signaling.sendSignal("ice", msg, targetUserId, currentSessionType)
            }
        }
        override fun onIceCandidateError(event: IceCandidateErrorEvent?) {
            Log.e("VIDLY_DIAG", "ICE_CANDIDATE_ERROR: code=${event?.errorCode} text=${event?.errorText} url=${event?.url} address=${event?.address}")
        }
        // Remote-opened channels are matched to a manager by label, and a channel with an unknown
        // label is dropped.
        override fun onDataChannel(dc: DataChannel?) {
            dc?.let { channelRegistry[it.label()]?.initialize(it) }
        }
        // Only video tracks are kept and passed to the UI; other kinds are only logged.
        override fun onTrack(transceiver: RtpTransceiver?) {
            val track = transceiver?.receiver?.track()
            Log.i("VIDLY_DIAG", "REMOTE_TRACK_RECEIVED user=$currentUserId type=${track?.kind()} time=${System.currentTimeMillis()}")
            if (track is VideoTrack) {
                remoteVideoTrack = track
                scope.launch(Dispatchers.Main) { onRemoteVideoTrackReceived?.invoke(track) }
            }
        }
        override fun onIceGatheringChange(state: PeerConnection.IceGatheringState?) {
             Log.i("VIDLY_DIAG", "ICE_GATHERING_STATE user=$currentUserId state=$state time=${System.currentTimeMillis()}")
        }
        override fun onRenegotiationNeeded() {
            // ensureNegotiation checks for STABLE again under the lock, since the state can change
            // before its coroutine runs.
            if (!ignoreRenegotiation && peerConnection?.signalingState() == PeerConnection.SignalingState.STABLE) {
                ensureNegotiation()
            }
        }
        override fun onConnectionChange(state: PeerConnection.PeerConnectionState?) {
            Log.i("VIDLY_DIAG", "PC_CONNECTION_STATE user=$currentUserId state=$state time=${System.currentTimeMillis()}")
        }
        override fun onSelectedCandidatePairChanged(event: CandidatePairChangeEvent?) {
            Log.i("VIDLY_DIAG", "SELECTED_CANDIDATE_PAIR_CHANGED: user=$currentUserId session=$activeSessionId reason=${event?.reason}")
        }
        // The stream-based callbacks are left empty; with UNIFIED_PLAN, remote media arrives
        // through onTrack.
        override fun onAddStream(p0: MediaStream?) {}
        override fun onRemoveStream(p0: MediaStream?) {}
        override fun onIceCandidatesRemoved(p0: Array<out IceCandidate>?) {}
        override fun onIceConnectionReceivingChange(p0: Boolean) {}
    }

    /**
     * Example: the first three FAILED states each restart ICE and renegotiate, raising the count
     * to 1, 2 and 3. A fourth FAILED does nothing until CONNECTED or COMPLETED resets the count to
     * 0.
     */
    private fun handleIceState(state: PeerConnection.IceConnectionState) {
        if (state == PeerConnection.IceConnectionState.FAILED && iceRestartCount < 3) {
            iceRestartCount++
            peerConnection?.restartIce()
            ensureNegotiation()
        } else if (state == PeerConnection.IceConnectionState.CONNECTED || state == PeerConnection.IceConnectionState.COMPLETED) {
            iceRestartCount = 0
            // Every transition into CONNECTED or COMPLETED starts another polling loop.
            startStatsLogging()
        }
    }

    /**
     * Polls every 5000 ms while the scope is active and ICE stays CONNECTED or COMPLETED. The loop
     * ends once the state changes or the connection is nulled, because a null state matches
     * neither.
     */
    private fun startStatsLogging() {
        scope.launch {
            while (isActive && peerConnection?.iceConnectionState().let { it == PeerConnection.IceConnectionState.CONNECTED || it == PeerConnection.IceConnectionState.COMPLETED }) {
                // getStats returns its report through a callback, so each inbound-rtp
                // packetsReceived count is logged whenever the report arrives, while the loop
                // moves on to its delay.
                peerConnection?.getStats { report ->
                    report.statsMap.values.forEach { stats ->
                        if (stats.type == "inbound-rtp") {
                             val packets = stats.members["packetsReceived"]
                             Log.i("VIDLY_FORENSIC", "stage=RTP_RECEIVED user=$currentUserId packets=$packets time=${System.currentTimeMillis()}")
                        }
                    }
                }
                delay(5000)
            }
        }
    }

    /**
     * Starts a coroutine that takes pcMutex, so it can be called from observer callbacks and from
     * the reuse path without holding the lock itself.
     */
    private fun ensureNegotiation() {
        scope.launch {
            pcMutex.withLock {
                if (peerConnection?.signalingState() == PeerConnection.SignalingState.STABLE) {
                    createOfferInternal()
                }
            }
        }
    }

    // ---------------------------------------------------------------------------
    // Signal Orchestration
    // ---------------------------------------------------------------------------

    private suspend fun createOfferInternal() {
        // A call made while an offer is still in progress returns at once without sending
        // anything.
        if (isMakingOffer) return
        isMakingOffer = true
        
        // suspendCancellableCoroutine turns the SdpObserver callbacks into one result, with null
        // standing for a create failure.
        val offer = suspendCancellableCoroutine<SessionDescription?> { continuation ->
            peerConnection?.createOffer(object : SdpObserver {
                override fun onCreateSuccess(sdp: SessionDescription?) { continuation.resume(sdp) }
                override fun onSetSuccess() {}
                override fun onCreateFailure(error: String?) { continuation.resume(null) }
                override fun onSetFailure(error: String?) {}
            }, MediaConstraints())
        }
        
        // The offer is signalled only after setLocalDescription succeeds; a failed create or set
        // sends nothing.
        if (offer != null) {
            val success = suspendCancellableCoroutine<Boolean> { continuation ->
                peerConnection?.setLocalDescription(object : SdpObserver {
                    override fun onCreateSuccess(sdp: SessionDescription?) {}
                    override fun onSetSuccess() { continuation.resume(true) }
                    override fun onCreateFailure(error: String?) {}
                    override fun onSetFailure(error: String?) {
                        Log.e(TAG, "setLocalDescription(offer) failed: $error")
                        continuation.resume(false)
                    }
                }, offer)
            }
            if (success) {
                isMakingOffer = false
                Log.i("VIDLY_FORENSIC", "stage=OFFER_SENT user=$currentUserId target=$targetUserId sessionType=$currentSessionType time=${System.currentTimeMillis()}")
                signaling.sendSignal("offer", offer.description, targetUserId, currentSessionType)
            }
        }
        // Cleared on every path after the awaits, whether create or set succeeded or failed.
        isMakingOffer = false
    }

    private fun handleIncomingSignal(type: String, data: String, from: String, sessionType: String) {
        // Each signal runs in its own coroutine on the IO pool, so two signals can be handled at
        // the same time. Unknown types are ignored.
        // dispatchIncomingSignal (HandleIncomingSignal.kt) takes pcMutex for offers, answers and the
        // end signals, and tears the connection down on call_ended / call_rejected.
        scope.launch(Dispatchers.IO) {
            dispatchIncomingSignal(type, data, from, sessionType)
        }
    }

    /**
     * A collision is an offer arriving while this side is making an offer or is not STABLE. The
     * impolite side drops such an offer, while the polite side goes on to apply it.
     */
    internal suspend fun handleOffer(sdp: String, from: String, sessionType: String) {
        Log.i("VIDLY_FORENSIC", "stage=OFFER_RECEIVED user=$currentUserId from=$from sessionType=$sessionType time=${System.currentTimeMillis()}")
        // With no connection the state counts as STABLE, so an offer arriving before any setup is
        // never a collision.
        val currentState = peerConnection?.signalingState() ?: PeerConnection.SignalingState.STABLE
        val offerCollision = (isMakingOffer || currentState != PeerConnection.SignalingState.STABLE)
        val polite = isPolite()
        if (!polite && offerCollision) return
        
        // A connection is built as the answering side when none exists or the offer comes from a
        // user other than the current target. In the second case the old connection is torn down
        // first.
        if (peerConnection == null || targetUserId != from) {
            val id = if (currentUserId.isNotEmpty()) currentUserId else signaling.currentUserId
            initializeInternal(id, from, false, sessionType)
        }
        
        val pc = peerConnection ?: return
        // Queued candidates need the remote description in place. OfferSdpObserver then answers at
        // once, or holds a video call's answer until local media starts (Accept).
        pc.setRemoteDescription(
            OfferSdpObserver(this, sessionType, from),
            SessionDescription(SessionDescription.Type.OFFER, sdp)
        )
    }

    /**
     * Only a successful set flushes the candidates that were queued while no remote description
     * existed.
     */
    internal fun handleAnswer(sdp: String) {
        Log.i("VIDLY_FORENSIC", "stage=ANSWER_RECEIVED user=$currentUserId sessionType=$currentSessionType time=${System.currentTimeMillis()}")
        peerConnection?.setRemoteDescription(
            object : EmptySdpObserver() {
                 override fun onSetSuccess() { applyPendingCandidates() }
            },
            SessionDescription(SessionDescription.Type.ANSWER, sdp)
        )
    }

    /**
     * Example: with currentUserId "b" and targetUserId "a", "b" > "a", so this side is polite and
     * the other is impolite. Ordering is lexical, so "10" sorts below "9".
     */
    private fun isPolite(): Boolean = currentUserId > targetUserId && targetUserId.isNotEmpty()

    /**
     * Follows the same create-then-set steps as createOfferInternal. The answer goes to
     * targetUserId only after setLocalDescription succeeds, and a failure sends nothing.
     */
    internal suspend fun createAnswerInternal() {
        val answer = suspendCancellableCoroutine<SessionDescription?> { continuation ->
            peerConnection?.createAnswer(object : SdpObserver {
                override fun onCreateSuccess(sdp: SessionDescription?) { continuation.resume(sdp) }
                override fun onSetSuccess() {}
                override fun onCreateFailure(error: String?) { continuation.resume(null) }
                override fun onSetFailure(error: String?) {}
            }, MediaConstraints())
        }
        
        if (answer != null) {
            val success = suspendCancellableCoroutine<Boolean> { continuation ->
                peerConnection?.setLocalDescription(object : SdpObserver {
                    override fun onCreateSuccess(sdp: SessionDescription?) {}
                    override fun onSetSuccess() { continuation.resume(true) }
                    override fun onCreateFailure(error: String?) {}
                    override fun onSetFailure(error: String?) {
                        Log.e(TAG, "setLocalDescription(answer) failed: $error")
                        continuation.resume(false)
                    }
                }, answer)
            }
            if (success) {
                Log.i("VIDLY_FORENSIC", "stage=ANSWER_SENT user=$currentUserId target=$targetUserId sessionType=$currentSessionType time=${System.currentTimeMillis()}")
                signaling.sendSignal("answer", answer.description, targetUserId, currentSessionType)
            }
        }
    }

    /**
     * Parses the JSON produced by the remote side's onIceCandidate. A missing key or malformed
     * text throws, and the error is only logged.
     */
    internal fun handleRemoteCandidate(data: String) {
        try {
            val json = JSONObject(data)
            val candidate = IceCandidate(json.getString("sdpMid"), json.getInt("sdpMLineIndex"), json.getString("candidate"))
            
            val candString = candidate.sdp
            val type = when {
                candString.contains("typ relay") -> "RELAY"
                candString.contains("typ srflx") -> "SRFLX"
                candString.contains("typ host") -> "HOST"
                else -> "UNKNOWN"
            }
            
            if (peerConnection?.remoteDescription != null) {
                // addIceCandidate reports whether the engine accepted the candidate; the result is
                // only logged.
                val status = peerConnection?.addIceCandidate(candidate)
                Log.i("VIDLY_DIAG", "ADD_ICE_REMOTE [Type: $type] status=$status sdpMid=${candidate.sdpMid}")
            } else {
                // The size is read inside the same lock as the add, so the logged count matches
                // this insertion.
                val queued = synchronized(pendingRemoteCandidates) {
                    pendingRemoteCandidates.add(candidate)
                    pendingRemoteCandidates.size
                }
                Log.i("VIDLY_DIAG", "QUEUE_ICE_REMOTE [Type: $type] totalQueued=$queued")
                // The remote description may have been set, and the queue flushed, while this
                // candidate was being queued.
                if (peerConnection?.remoteDescription != null) applyPendingCandidates()
            }
        } catch (e: Exception) {
            Log.e("VIDLY_DIAG", "Error parsing remote ICE candidate: ${e.message}")
        }
    }

    /**
     * Copies and clears the queue inside one lock, then adds the candidates outside it. Example:
     * five queued and four accepted logs totalCount=5 successCount=4; rejected candidates are not
     * queued again.
     */
    internal fun applyPendingCandidates() {
        val drained = synchronized(pendingRemoteCandidates) {
            pendingRemoteCandidates.toList().also { pendingRemoteCandidates.clear() }
        }
        val total = drained.size
        var success = 0
        drained.forEach { 
            if (peerConnection?.addIceCandidate(it) == true) success++ 
        }
        Log.i("VIDLY_DIAG", "APPLIED_PENDING_CANDIDATES totalCount=$total successCount=$success")
    }

    // ---------------------------------------------------------------------------
    // Media Kernel
    // ---------------------------------------------------------------------------

    suspend fun startLocalMedia(videoCapturer: VideoCapturer?) {
        // The lock is taken before switching to Main, so setupLocalMedia runs on the main thread
        // while no other locked operation can run.
        pcMutex.withLock {
            withContext(Dispatchers.Main) {
                // setupLocalMedia (LocalMediaSetup.kt) makes the tracks, starts the camera capture,
                // attaches the tracks and sends an answer held for Accept.
                setupLocalMedia(videoCapturer)

                // A CompletableDeferred completes only once, so a later startLocalMedia call
                // leaves it unchanged.
                mediaReadyDeferred.complete(Unit)
            }
        }
    }

    /**
     * Attaches the local tracks to the transceivers under the connection lock.
     */
    private fun attachLocalTracks() {
        // Launched rather than run inline, because callers such as setupTransceivers may already
        // hold the non-reentrant lock.
        scope.launch {
             pcMutex.withLock {
                 attachLocalTracksInternal()
             }
        }
    }

    /**
     * The caller must hold pcMutex. Each local track goes to the first transceiver of its kind,
     * and a sender already carrying a track with the same id is left as is, so repeated calls
     * change nothing.
     */
    internal fun attachLocalTracksInternal() {
        val pc = peerConnection ?: return
        try {
            localAudioTrack?.let { track -> 
                pc.transceivers.find { it.mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO }?.let { transceiver ->
                    if (transceiver.sender.track()?.id() != track.id()) {
                        // true hands ownership of the track to the sender, which can then dispose
                        // it with the connection; teardown's dispose calls tolerate the resulting
                        // IllegalStateException.
                        transceiver.sender.setTrack(track, true)
                    }
                }
            }
            localVideoTrack?.let { track -> 
                pc.transceivers.find { it.mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO }?.let { transceiver ->
                    if (transceiver.sender.track()?.id() != track.id()) {
                        transceiver.sender.setTrack(track, true)
                    }
                }
            }
        } catch (e: Exception) { Log.e(TAG, "Error in attachLocalTracksInternal", e) }
    }

    /**
     * -1 closes whatever connection is current. Example: a caller holding generation 3 after a
     * rebuild to 4 finds 3 != 4, and nothing is torn down.
     */
    fun closeConnection(generation: Int = -1) {
        scope.launch(Dispatchers.IO) {
            pcMutex.withLock {
                val targetGen = if (generation != -1) generation else connectionGeneration
                if (generation == -1 || targetGen == connectionGeneration) {
                    teardownInternal(generation)
                }
            }
        }
    }

    /**
     * The caller must hold pcMutex. Each disposal sits in its own try, so one failure does not
     * stop the rest. Sources and the surface texture helper go after the tracks, and every
     * reference is nulled at the end.
     */
    internal fun teardownInternal(gen: Int = -1) {
        if (isTeardownInProgress.getAndSet(true)) return

        // Disable local tracks before teardown
        try {
            localVideoTrack?.setEnabled(false)
            localAudioTrack?.setEnabled(false)
        } catch (e: Exception) {
            Log.w(TAG, "Error disabling tracks prior to teardown: ${e.message}")
        }

        try {
            // The peer connection is closed and disposed before the local tracks
            peerConnection?.close()
            peerConnection?.dispose()
        } catch (e: Exception) { Log.e(TAG, "Error disposing peerConnection", e) }
        
        try { 
            localVideoTrack?.dispose() 
        } catch (e: IllegalStateException) { Log.d(TAG, "localVideoTrack already disposed by WebRTC engine") }
        catch (e: Exception) { Log.e(TAG, "Error disposing localVideoTrack", e) }

        try { 
            localAudioTrack?.dispose() 
        } catch (e: IllegalStateException) { Log.d(TAG, "localAudioTrack already disposed by WebRTC engine") }
        catch (e: Exception) { Log.e(TAG, "Error disposing localAudioTrack", e) }

        try { 
            localVideoSource?.dispose() 
        } catch (e: IllegalStateException) { Log.d(TAG, "localVideoSource already disposed") }
        catch (e: Exception) { Log.e(TAG, "Error disposing localVideoSource", e) }

        try { 
            localAudioSource?.dispose() 
        } catch (e: IllegalStateException) { Log.d(TAG, "localAudioSource already disposed") }
        catch (e: Exception) { Log.e(TAG, "Error disposing localAudioSource", e) }

        try {
            localSurfaceTextureHelper?.dispose()
        } catch (e: Exception) { Log.e(TAG, "Error disposing localSurfaceTextureHelper", e) }

        localVideoTrack = null
        localAudioTrack = null
        localVideoSource = null
        localAudioSource = null
        localSurfaceTextureHelper = null
        
        remoteVideoTrack = null
        peerConnection = null
        // Set to null here, then fetched again from the provider on the next rebuild.
        factory = null
        
        // The held offer belongs to the connection being torn down, so it is dropped with it.
        pendingOfferSdp = null
        pendingOfferFrom = null
        pendingOfferSessionType = null
        isAnswerPending = false

        // Reached on every path, because each step above catches its own exceptions; resetting the
        // flag lets a later teardown run.
        isTeardownInProgress.set(false)
    }

    /**
     * Volatile because coroutines on different threads can touch these fields; in this class only
     * teardown writes them.
     */
    @Volatile
    private var pendingOfferSdp: String? = null
    @Volatile
    private var pendingOfferFrom: String? = null
    @Volatile
    private var pendingOfferSessionType: String? = null

    // ---------------------------------------------------------------------------
    // Utilities
    // ---------------------------------------------------------------------------

    fun setMaxVideoBitrate(bitrateKbps: Int) {
        // Example: 1500 kbps sets maxBitrateBps to 1,500,000 on every encoding of each sender
        // carrying a video track. Senders without a video track are skipped, and there is no
        // effect without a connection. It runs without pcMutex.
        peerConnection?.senders?.forEach { sender ->
            if (sender.track() is VideoTrack) {
                val parameters = sender.parameters
                parameters.encodings.forEach { it.maxBitrateBps = bitrateKbps * 1000 }
                sender.setParameters(parameters)
            }
        }
    }
    /**
     * Only flips the track's enabled flag, leaving the sender and negotiation unchanged; both
     * toggles do nothing before local media exists.
     */
    fun toggleVideo(enabled: Boolean) { localVideoTrack?.setEnabled(enabled) }
    fun toggleAudio(enabled: Boolean) { localAudioTrack?.setEnabled(enabled) }

}
