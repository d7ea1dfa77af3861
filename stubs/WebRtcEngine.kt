// Stand-in for WebRTC's native engine (libjingle_peerconnection_so), which can't load on the JVM.
// It is not the real engine: Robolectric instruments the library's Java classes
// (instrumentedPackages=org.webrtc in src/test/resources/robolectric.properties), and these
// shadows, listed in the same file, answer the calls that the app makes on them. There are no
// codecs, frames or STUN/TURN servers: the factory, the sources and the tracks are plain objects.
// Each PeerConnection listens on a loopback TCP port, which its SDP and its one host candidate
// name. The answering end (a=setup:active) dials the offering end once it has the other's
// description and candidate. The link then opens the data channels, carries their messages in
// order and tells each end of the other's media, between two ends in one process or in two.
package vidly.stubs

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong
import kotlin.concurrent.thread
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStreamTrack
import org.webrtc.PeerConnection
import org.webrtc.PeerConnection.SignalingState
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpReceiver
import org.webrtc.RtpSender
import org.webrtc.RtpTransceiver
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.VideoSource
import org.webrtc.VideoTrack

/**
 * Each library object gets a number from this shared counter in place of a native pointer, and its
 * shadow holds the state the native side would keep, reached through Shadow.extract. The factory
 * builds each PeerConnection and opens its shadow's loopback listener. Every signaling step,
 * candidate and link event of a connection is queued on that connection's single engine thread, so
 * observer callbacks arrive one at a time. connect() is re-run after each description or
 * candidate, and it opens the link only once all of them are present.
 */
private val handles = AtomicLong(1)

/** A library object as the native code hands one over: built on a fresh native handle. */
private fun <T> native(type: Class<T>): T =
    ReflectionHelpers.callConstructor(type, ClassParameter.from(java.lang.Long.TYPE, handles.getAndIncrement()))

private fun <T : MediaStreamTrack> track(type: Class<T>, id: String, kind: String): T =
    native(type).also { Shadow.extract<ShadowMediaStreamTrack>(it).apply { trackId = id; trackKind = kind } }

private fun kindOf(transceiver: RtpTransceiver) =
    if (transceiver.mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO) "audio" else "video"

/** The kinds of a description's media sections, in order ("audio", "video", "application"). */
private fun sections(sdp: SessionDescription) =
    sdp.description.lines().filter { it.startsWith("m=") }.map { it.substring(2).substringBefore(' ') }

@Implements(PeerConnectionFactory.Builder::class, isInAndroidSdk = false)
class ShadowPeerConnectionFactoryBuilder {
    @Implementation
    fun createPeerConnectionFactory(): PeerConnectionFactory = native(PeerConnectionFactory::class.java)
}

@Implements(PeerConnectionFactory::class, isInAndroidSdk = false)
class ShadowPeerConnectionFactory {
    /**
     * The RTCConfiguration is ignored here (no ICE servers, policies or other settings are read),
     * unlike the library, whose native engine is configured from it.
     */
    @Implementation
    fun createPeerConnection(config: PeerConnection.RTCConfiguration, observer: PeerConnection.Observer): PeerConnection =
        native(PeerConnection::class.java).also { Shadow.extract<ShadowPeerConnection>(it).open(observer) }

    /**
     * The constraints are ignored, and the source carries no audio; the library passes them to the
     * native audio source.
     */
    @Implementation
    fun createAudioSource(constraints: MediaConstraints): AudioSource = native(AudioSource::class.java)

    @Implementation
    fun createAudioTrack(id: String, source: AudioSource): AudioTrack = track(AudioTrack::class.java, id, "audio")

    /**
     * isScreencast is ignored, and the source never receives frames; in the library it tunes the
     * native source's adaptation.
     */
    @Implementation
    fun createVideoSource(isScreencast: Boolean): VideoSource = native(VideoSource::class.java)

    @Implementation
    fun createVideoTrack(id: String, source: VideoSource): VideoTrack = track(VideoTrack::class.java, id, "video")
}

@Implements(MediaStreamTrack::class, isInAndroidSdk = false)
class ShadowMediaStreamTrack {
    var trackId = ""
    var trackKind = ""

    @Implementation fun id() = trackId
    @Implementation fun kind() = trackKind
}

@Implements(RtpSender::class, isInAndroidSdk = false)
class ShadowRtpSender {
    private var held: MediaStreamTrack? = null

    /** The library's constructor asks the native sender for its media type; this one has none to ask. */
    @Implementation fun __constructor__(nativeRtpSender: Long) {}
    @Implementation fun setTrack(track: MediaStreamTrack?, takeOwnership: Boolean): Boolean { held = track; return true }
    @Implementation fun track(): MediaStreamTrack? = held
}

@Implements(RtpReceiver::class, isInAndroidSdk = false)
class ShadowRtpReceiver {
    /** The track the other end's media arrives on; it exists from the transceiver's creation. */
    var remote: MediaStreamTrack? = null

    @Implementation fun track(): MediaStreamTrack? = remote
}

@Implements(RtpTransceiver::class, isInAndroidSdk = false)
class ShadowRtpTransceiver {
    lateinit var kind: MediaStreamTrack.MediaType
    lateinit var rtpSender: RtpSender
    lateinit var rtpReceiver: RtpReceiver
    lateinit var way: RtpTransceiver.RtpTransceiverDirection

    @Implementation fun getMediaType() = kind
    @Implementation fun getSender() = rtpSender
    @Implementation fun getReceiver() = rtpReceiver
    @Implementation fun getDirection() = way
    @Implementation fun setDirection(direction: RtpTransceiver.RtpTransceiverDirection): Boolean { way = direction; return true }
}

@Implements(DataChannel::class, isInAndroidSdk = false)
class ShadowDataChannel {
    lateinit var link: ShadowPeerConnection
    var name = ""
    /** The channel's number at the end that created it, and whether that is this end. */
    var number = 0
    var mine = true
    @Volatile var now = DataChannel.State.CONNECTING
    @Volatile var observer: DataChannel.Observer? = null

    @Implementation fun registerObserver(observer: DataChannel.Observer) { this.observer = observer }
    @Implementation fun label() = name
    @Implementation fun state() = now
    @Implementation fun send(buffer: DataChannel.Buffer): Boolean = now == DataChannel.State.OPEN && link.send(this, buffer)

    fun turn(state: DataChannel.State) { now = state; observer?.onStateChange() }
}

@Implements(PeerConnection::class, isInAndroidSdk = false)
class ShadowPeerConnection {
    private lateinit var observer: PeerConnection.Observer
    private lateinit var server: ServerSocket
    /** The engine's signaling thread: every observer callback but a channel's messages runs on it. */
    private val engine = Executors.newSingleThreadExecutor { Thread(it, "webrtc-stand-in").apply { isDaemon = true } }
    private val session = handles.getAndIncrement()
    private val ufrag = UUID.randomUUID().toString().take(8)
    private val transceivers = CopyOnWriteArrayList<RtpTransceiver>()
    private val channels = CopyOnWriteArrayList<DataChannel>()
    private val incoming = ConcurrentHashMap<Int, DataChannel>()
    private val announced = mutableSetOf<RtpTransceiver>()
    @Volatile private var local: SessionDescription? = null
    @Volatile private var remote: SessionDescription? = null
    private var stableLocal: SessionDescription? = null
    @Volatile private var signaling = SignalingState.STABLE
    @Volatile private var ice = PeerConnection.IceConnectionState.NEW
    private var gathered = false
    private var candidate: InetSocketAddress? = null
    @Volatile private var link: Socket? = null
    @Volatile private var out: DataOutputStream? = null
    private var up = false
    @Volatile private var closed = false

    fun open(observer: PeerConnection.Observer) {
        this.observer = observer
        server = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        thread(isDaemon = true, name = "webrtc-stand-in-accept") {
            while (true) {
                val socket = runCatching { server.accept() }.getOrNull() ?: break
                // the dialing end first names this end's ICE username, as a connectivity check does
                val named = runCatching { DataInputStream(socket.getInputStream()).readUTF() == ufrag }.getOrDefault(false)
                post { if (named && link == null && !closed) { attach(socket); connect() } else socket.close() }
            }
        }
    }

    private fun post(work: () -> Unit) { runCatching { engine.execute(work) } }

    private fun attach(socket: Socket) {
        link = socket
        out = DataOutputStream(BufferedOutputStream(socket.getOutputStream()))
    }

    private fun frame(write: DataOutputStream.() -> Unit) {
        val o = out ?: throw IOException("not connected")
        synchronized(o) { o.write(); o.flush() }
    }

    @Implementation fun getLocalDescription() = local
    @Implementation fun getRemoteDescription() = remote
    @Implementation fun signalingState() = signaling
    @Implementation fun iceConnectionState() = ice

    @Implementation
    fun addTransceiver(mediaType: MediaStreamTrack.MediaType, init: RtpTransceiver.RtpTransceiverInit): RtpTransceiver {
        val receiver = native(RtpReceiver::class.java)
        Shadow.extract<ShadowRtpReceiver>(receiver).remote = UUID.randomUUID().toString().let {
            if (mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO) track(AudioTrack::class.java, it, "audio") else track(VideoTrack::class.java, it, "video")
        }
        return native(RtpTransceiver::class.java).also {
            Shadow.extract<ShadowRtpTransceiver>(it).apply {
                kind = mediaType; rtpSender = native(RtpSender::class.java); rtpReceiver = receiver; way = ReflectionHelpers.getField(init, "direction")
            }
            transceivers += it
        }
    }

    @Implementation fun getTransceivers(): List<RtpTransceiver> = transceivers.toList()
    @Implementation fun getSenders(): List<RtpSender> = transceivers.map { it.sender }

    /**
     * DataChannel.Init is ignored. The channel's number is the count of channels made so far on
     * this end, so ordered, negotiated and an explicit id have no effect, whereas the library
     * applies them.
     */
    @Implementation
    fun createDataChannel(label: String, init: DataChannel.Init): DataChannel = channel(label, channels.size, true).also { channels += it }

    private fun channel(label: String, number: Int, mine: Boolean) = native(DataChannel::class.java).also {
        Shadow.extract<ShadowDataChannel>(it).apply { link = this@ShadowPeerConnection; name = label; this.number = number; this.mine = mine }
    }

    /**
     * The constraints are ignored, and an offer is built in any signaling state. Its sections
     * follow only the current transceivers and channels.
     */
    @Implementation
    fun createOffer(observer: SdpObserver, constraints: MediaConstraints) = post {
        observer.onCreateSuccess(SessionDescription(SessionDescription.Type.OFFER, sdp(offer = true)))
    }

    /**
     * The constraints are ignored here too. The only check made is that a remote offer is present.
     */
    @Implementation
    fun createAnswer(observer: SdpObserver, constraints: MediaConstraints) = post {
        if (signaling != SignalingState.HAVE_REMOTE_OFFER) observer.onCreateFailure("createAnswer needs a remote offer (state $signaling)")
        else observer.onCreateSuccess(SessionDescription(SessionDescription.Type.ANSWER, sdp(offer = false)))
    }

    /** A media section per transceiver (an answer: per section of the offer), and one for the data channels. */
    private fun sdp(offer: Boolean): String {
        val kinds = if (offer) transceivers.map { kindOf(it) } + listOfNotNull("application".takeIf { channels.isNotEmpty() })
            else sections(remote!!)
        return buildString {
            append("v=0\r\no=- $session ${handles.getAndIncrement()} IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n")
            kinds.forEachIndexed { mid, kind ->
                append(if (kind == "application") "m=application ${server.localPort} UDP/DTLS/SCTP webrtc-datachannel\r\n"
                    else "m=$kind ${server.localPort} UDP/TLS/RTP/SAVPF ${if (kind == "audio") 111 else 96}\r\n")
                append("c=IN IP4 127.0.0.1\r\na=mid:$mid\r\na=ice-ufrag:$ufrag\r\na=setup:${if (offer) "actpass" else "active"}\r\n")
                transceivers.firstOrNull { kindOf(it) == kind }?.let { t ->
                    append("a=${t.direction.name.lowercase().replace("_", "")}\r\n")
                    t.sender.track()?.let { append("a=msid:- ${it.id()}\r\n") }
                }
            }
        }
    }

    @Implementation
    fun setLocalDescription(observer: SdpObserver, sdp: SessionDescription) = post {
        val next = when {
            sdp.type == SessionDescription.Type.OFFER && signaling in listOf(SignalingState.STABLE, SignalingState.HAVE_LOCAL_OFFER) -> SignalingState.HAVE_LOCAL_OFFER
            sdp.type == SessionDescription.Type.ANSWER && signaling == SignalingState.HAVE_REMOTE_OFFER -> SignalingState.STABLE
            else -> return@post observer.onSetFailure("Called in wrong state: $signaling")
        }
        local = sdp
        moveTo(next)
        observer.onSetSuccess()
        if (!gathered) gather()
        connect()
    }

    @Implementation
    fun setRemoteDescription(observer: SdpObserver, sdp: SessionDescription) = post {
        // a remote offer over a local one rolls the local one back
        if (sdp.type == SessionDescription.Type.OFFER && signaling == SignalingState.HAVE_LOCAL_OFFER) { local = stableLocal; moveTo(SignalingState.STABLE) }
        val next = when {
            sdp.type == SessionDescription.Type.OFFER && signaling == SignalingState.STABLE -> SignalingState.HAVE_REMOTE_OFFER
            sdp.type == SessionDescription.Type.ANSWER && signaling == SignalingState.HAVE_LOCAL_OFFER -> SignalingState.STABLE
            else -> return@post observer.onSetFailure("Called in wrong state: $signaling")
        }
        remote = sdp
        moveTo(next)
        observer.onSetSuccess()
        connect()
    }

    private fun moveTo(state: SignalingState) {
        signaling = state
        if (state == SignalingState.STABLE) stableLocal = local
        observer.onSignalingChange(state)
    }

    /** One host candidate: the loopback address and port where this connection listens. */
    private fun gather() {
        gathered = true
        observer.onIceGatheringChange(PeerConnection.IceGatheringState.GATHERING)
        observer.onIceCandidate(IceCandidate("0", 0, "candidate:1 1 tcp 2122260223 127.0.0.1 ${server.localPort} typ host tcptype passive"))
        observer.onIceGatheringChange(PeerConnection.IceGatheringState.COMPLETE)
    }

    /**
     * Only words 4 and 5 of the candidate line, the address and port, are read. sdpMid and the
     * line index are not matched to any media section.
     */
    @Implementation
    fun addIceCandidate(candidate: IceCandidate): Boolean {
        if (remote == null) return false
        val words = candidate.sdp.split(' ')
        post { this.candidate = InetSocketAddress(words[4], words[5].toInt()); connect() }
        return true
    }

    /** The answering end dials once it has both descriptions and the other's candidate; an end is up once it also has the link. */
    private fun connect() {
        val to = candidate
        if (link == null && !closed && local?.type == SessionDescription.Type.ANSWER && remote != null && to != null) {
            try {
                attach(Socket(to.address, to.port))
                frame { writeUTF(Regex("a=ice-ufrag:(\\S+)").find(remote!!.description)!!.groupValues[1]) }
            } catch (e: IOException) {
                return changeIce(PeerConnection.IceConnectionState.FAILED)
            }
        }
        val socket = link ?: return
        if (!up && !closed && local != null && remote != null) {
            up = true
            changeIce(PeerConnection.IceConnectionState.CONNECTED)
            // the other end learns this end's channels before any message on them
            channels.forEach { dc -> frame { writeByte('C'.code); writeInt(shadow(dc).number); writeUTF(dc.label()) } }
            channels.forEach { shadow(it).turn(DataChannel.State.OPEN) }
            thread(isDaemon = true, name = "webrtc-stand-in-link") { read(DataInputStream(BufferedInputStream(socket.getInputStream()))) }
        }
        // the other end's media, for each transceiver whose kind its description carries
        if (up) transceivers.filter { kindOf(it) in sections(remote!!) && announced.add(it) }.forEach { observer.onTrack(it) }
    }

    private fun changeIce(state: PeerConnection.IceConnectionState) {
        ice = state
        observer.onIceConnectionChange(state)
        observer.onConnectionChange(PeerConnection.PeerConnectionState.valueOf(state.name))
    }

    private fun shadow(dc: DataChannel) = Shadow.extract<ShadowDataChannel>(dc)

    /** The link's frames: 'C' a channel the other end created, 'D' a message on a channel. */
    private fun read(input: DataInputStream) {
        try {
            while (true) when (input.readByte().toInt().toChar()) {
                'C' -> {
                    val number = input.readInt()
                    val dc = channel(input.readUTF(), number, false)
                    incoming[number] = dc
                    observer.onDataChannel(dc)
                    shadow(dc).turn(DataChannel.State.OPEN)
                }
                'D' -> {
                    val senderMade = input.readBoolean()
                    val number = input.readInt()
                    val binary = input.readBoolean()
                    val bytes = ByteArray(input.readInt()).also { input.readFully(it) }
                    val dc = if (senderMade) incoming[number] else channels.getOrNull(number)
                    dc?.let { shadow(it).observer?.onMessage(DataChannel.Buffer(ByteBuffer.wrap(bytes), binary)) }
                }
            }
        } catch (e: IOException) {
            post {
                if (!closed) {
                    changeIce(PeerConnection.IceConnectionState.DISCONNECTED)
                    (channels + incoming.values).forEach { shadow(it).turn(DataChannel.State.CLOSED) }
                }
            }
        }
    }

    fun send(channel: ShadowDataChannel, buffer: DataChannel.Buffer): Boolean {
        val bytes = ByteArray(buffer.data.remaining()).also { buffer.data.get(it) }
        return runCatching {
            frame { writeByte('D'.code); writeBoolean(channel.mine); writeInt(channel.number); writeBoolean(buffer.binary); writeInt(bytes.size); write(bytes) }
        }.isSuccess
    }

    /**
     * States are set without calling the connection's observer or any channel's observer. The
     * library, unlike this stub, reports the closed signaling and connection states through the
     * observer when close is called.
     */
    @Implementation
    fun close() {
        if (closed) return
        closed = true
        signaling = SignalingState.CLOSED
        ice = PeerConnection.IceConnectionState.CLOSED
        runCatching { server.close() }
        runCatching { link?.close() }
        (channels + incoming.values).forEach { shadow(it).now = DataChannel.State.CLOSED }
        engine.shutdown()
    }
}
