/*
 * Runs a one-to-one video call screen in Compose on top of a WebRTC manager and a video call
 * manager, both taken from WebRtcManagerProvider. On entry it cancels the call notification,
 * checks or requests camera and microphone permission, and initialises two SurfaceViewRenderers.
 * It then registers manager callbacks that feed the ICE state and the local and remote video
 * tracks into Compose state and into renderer sinks. The caller (isOffer true) starts the call as
 * soon as permission is granted; the callee hears a ringtone and sees accept and reject buttons,
 * and starts the call only after accepting. When the screen leaves composition it unhooks the
 * callbacks, detaches the sinks and releases both renderers, while endVideoCall is called here
 * only from the hang-up and reject buttons.
 */
package com.example.vidly.ui.dashboard.chat

import android.Manifest
import android.content.pm.PackageManager
import android.media.RingtoneManager
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.FlipCameraAndroid
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.SignalCellularConnectedNoInternet4Bar
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.filled.VideocamOff
import androidx.compose.material.icons.filled.VolumeOff
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.example.vidly.core.network.ChatSocketManager
import com.example.vidly.core.notification.VidlyNotificationManager
import com.example.vidly.webrtc.PeerConnectionFactoryProvider
import com.example.vidly.webrtc.SignalingManager
import com.example.vidly.webrtc.WebRtcManagerProvider
import kotlinx.coroutines.launch
import org.webrtc.PeerConnection
import org.webrtc.RendererCommon
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoTrack

/**
 * Both ids are passed unchanged to startVideoCall; targetUserId also addresses the rejection
 * signal and is shown on the incoming overlay. onBack is invoked on permission denial, rejection,
 * hang-up and from the failure panel's button.
 */
@Composable
fun VideoCallScreen(
    currentUserId: String,
    targetUserId: String,
    isOffer: Boolean,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    // Both managers are remembered, so recompositions reuse the same instances; the callbacks set
    // on webRtcManager below are properties of that shared object, which is why onDispose sets
    // them back to null.
    val webRtcManager = remember { WebRtcManagerProvider.getWebRtcManager(context) }
    val videoCallManager = remember { WebRtcManagerProvider.getVideoCallManager(context) }
    // Stays -1 until startVideoCall returns on this side, then holds
    // videoCallManager.activeGeneration; the frame-logging sinks read it on every frame, so frames
    // delivered before that point log -1.
    var sessionGeneration by remember { mutableStateOf(-1) }
    val scope = rememberCoroutineScope()
    
    // UI State
    var isMuted by remember { mutableStateOf(false) }
    var isVideoEnabled by remember { mutableStateOf(true) }
    var isSpeakerOn by remember { mutableStateOf(false) }
    var isPermissionsGranted by remember { mutableStateOf(false) }
    // For the caller the screen starts accepted, so no ringtone and no incoming overlay appear;
    // for the callee the false value makes effect 1 play the ringtone and makes effect 6 wait.
    var isCallAccepted by remember { mutableStateOf(isOffer) } // در تماس ورودی ابتدا false هست
    // Null until webRtcManager reports a state; only FAILED and DISCONNECTED change the UI,
    // switching the waiting overlay from a spinner to an error panel.
    var iceState by remember { mutableStateOf<PeerConnection.IceConnectionState?>(null) }

    // Ringtone Setup
    val ringtone = remember {
        try {
            val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
            RingtoneManager.getRingtone(context, uri)
        } catch (e: Exception) { null }
    }

    // WebRTC Renderers
    val localRenderer = remember { SurfaceViewRenderer(context) }
    // Both renderers are created once per composition and cannot be used until init runs in effect
    // 3; the same instances are handed to the AndroidView factories and released in onDispose, so
    // each new entry to the screen gets fresh ones.
    val remoteRenderer = remember { SurfaceViewRenderer(context) }
    // Both renderers are initialised with this shared EglBase's context in effect 3.
    val eglBase = remember { PeerConnectionFactoryProvider.getEglBase() }
    
    var localVideoTrack by remember { mutableStateOf<VideoTrack?>(null) }
    var remoteVideoTrack by remember { mutableStateOf<VideoTrack?>(null) }
    // Gates effect 4, so callbacks and sinks are wired only after both renderers initialised
    // without throwing; if init fails this stays false and no video is ever attached.
    var renderersInitialized by remember { mutableStateOf(false) }

    // 1. مدیریت زنگ در تماس ورودی
    LaunchedEffect(isCallAccepted) {
        // Reruns on every change of isCallAccepted: false plays the ringtone, true stops it. The
        // accept, reject and hang-up buttons also stop it directly, so the sound ends on the same
        // click.
        if (!isCallAccepted) {
            try {
                ringtone?.play()
            } catch (e: Exception) {}
        } else {
            try {
                ringtone?.stop()
            } catch (e: Exception) {}
        }
    }

    // 2. درخواست مجوزهای دوربین و میکروفون
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
        isPermissionsGranted = permissions.values.all { it }
        // A single denied permission leaves the screen; when all are granted, the state change
        // triggers effects 5 and 6.
        if (!isPermissionsGranted) onBack()
    }

    LaunchedEffect(Unit) {
        val notificationManager = VidlyNotificationManager(context)
        // Runs once on entry for both the caller and the callee, so any call notification is
        // cleared as soon as the screen opens.
        notificationManager.cancelCallNotification()
        
        val cameraPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        val audioPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
        // When both permissions are already held, the launcher is skipped and the state is set
        // directly; otherwise the system dialog's result arrives in the launcher callback above.
        if (cameraPermission && audioPermission) isPermissionsGranted = true
        else permissionLauncher.launch(arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO))
    }

    // 3. مقداردهی اولیه Renderers
    LaunchedEffect(Unit) {
        try {
            // init must come before any addSink. Both renderers are set up in one try block, so if
            // the local init throws, the remote renderer is never initialised and
            // renderersInitialized stays false.
            localRenderer.init(eglBase.eglBaseContext, null)
            localRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)
            localRenderer.setMirror(true)
            // The local preview is mirrored, and setZOrderMediaOverlay(true) places the small
            // local SurfaceView above the full-screen remote one.
            localRenderer.setZOrderMediaOverlay(true)

            remoteRenderer.init(eglBase.eglBaseContext, null)
            remoteRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)
            remoteRenderer.setEnableHardwareScaler(true)
            
            renderersInitialized = true
            Log.d("VideoCallScreen", "Renderers initialized successfully")
        } catch (e: Exception) { Log.e("VideoCallScreen", "Failed to initialize renderers", e) }
    }

    // 4. مدیریت چرخه حیات و نمایش ویدیوها
    DisposableEffect(renderersInitialized) {
        // On the first composition renderersInitialized is false and nothing is registered. The
        // effect reruns once the flag flips to true, which is the only run that wires anything,
        // and its onDispose runs when the screen leaves composition.
        if (!renderersInitialized) return@DisposableEffect onDispose { }

        // Forwards each ICE state change into Compose state, which drives the connecting or failed
        // overlay.
        webRtcManager.onConnectionStateChanged = { state ->
            iceState = state
        }

        // Called when the manager creates the local camera track. The track is stored so the
        // preview card can appear, a logging sink is added, and attaching localRenderer is
        // deferred into the screen's coroutine scope instead of being done inside the callback.
        webRtcManager.onLocalVideoTrackCreated = { track ->
            try {
                localVideoTrack = track
                // Adds a sink that writes one log line per delivered frame, holding the user, the
                // current session generation and the time.
                track.addSink { Log.i("VIDLY_FORENSIC", "stage=MEDIA_LOCAL_VIDEO_FRAMES user=${currentUserId} session=${sessionGeneration} time=${System.currentTimeMillis()}") }
                scope.launch {
                    try {
                        track.addSink(localRenderer)
                    } catch (e: Exception) { Log.e("VideoCallScreen", "Failed to attach local track", e) }
                }
            } catch (e: Exception) { Log.e("VideoCallScreen", "Error in local track callback", e) }
        }
        
        // Unlike the local path, the remote track is attached directly inside the callback, with
        // the coroutine scope used only if that throws. Storing remoteVideoTrack is what hides the
        // connecting overlay.
        webRtcManager.onRemoteVideoTrackReceived = { track ->
            try {
                remoteVideoTrack = track
                track.addSink { Log.i("VIDLY_FORENSIC", "stage=MEDIA_REMOTE_VIDEO_FRAMES user=${currentUserId} session=${sessionGeneration} time=${System.currentTimeMillis()}") }
                
                // اتصال مستقیم
                try {
                    track.addSink(remoteRenderer)
                    Log.d("VideoCallScreen", "Remote track attached directly")
                } catch (e: Exception) {
                    // Fallback if direct attach fails
                    scope.launch {
                        try {
                            track.addSink(remoteRenderer)
                        } catch (e: Exception) { Log.e("VideoCallScreen", "Failed to attach remote track", e) }
                    }
                }
            } catch (e: Exception) { Log.e("VideoCallScreen", "Error in remote track callback", e) }
        }

        // Try to attach existing tracks if available (e.g. on re-visit)
        val existingLocal = webRtcManager.localVideoTrack
        // Picks up tracks the manager already held before these callbacks were set. The
        // localVideoTrack == null check skips a track that a callback has already stored and
        // attached, so the renderer is not added twice.
        if (existingLocal != null && localVideoTrack == null) {
            localVideoTrack = existingLocal
            try {
                // The attach is tried synchronously first; the retry runs later in the screen's
                // coroutine scope and only logs if it fails again.
                existingLocal.addSink(localRenderer)
            } catch (e: Exception) {
                // If fails, retry in a coroutine
                scope.launch {
                    try {
                        existingLocal.addSink(localRenderer)
                    } catch (e: Exception) { Log.e("VideoCallScreen", "Failed to attach local track", e) }
                }
            }
        }

        val existingRemote = webRtcManager.remoteVideoTrack
        // Same catch-up for the remote track; storing it here also removes the connecting overlay
        // straight away.
        if (existingRemote != null && remoteVideoTrack == null) {
            remoteVideoTrack = existingRemote
            try {
                existingRemote.addSink(remoteRenderer)
            } catch (e: Exception) {
                // Retry mechanism
                scope.launch {
                    try {
                        existingRemote.addSink(remoteRenderer)
                    } catch (e: Exception) { Log.e("VideoCallScreen", "Failed to attach remote track", e) }
                }
            }
        }

        // Teardown order is: stop the ringtone, null the callbacks so later manager events no
        // longer touch this screen's state or its released renderers, remove the sinks, then clear
        // and release the renderers.
        onDispose {
            ringtone?.stop()
            webRtcManager.onConnectionStateChanged = null
            webRtcManager.onLocalVideoTrackCreated = null
            webRtcManager.onRemoteVideoTrackReceived = null
            
            // Clean sinks safely
            try {
                // Sinks are removed only from tracks recorded in this screen's state, before the
                // renderers are released; an error here is only logged, so clearing and release
                // still run.
                localVideoTrack?.removeSink(localRenderer)
                remoteVideoTrack?.removeSink(remoteRenderer)
            } catch (e: Exception) {
                Log.d("VideoCallScreen", "Error removing sinks", e)
            }

            // Clear renderers, then release them
            localRenderer.clearImage()
            remoteRenderer.clearImage()
            
            // The renderers belong to this screen, so they are released even while the manager
            // still reports an active session; the next entry creates new ones.
            localRenderer.release()
            remoteRenderer.release()
        }
    }

    // 5. فقط شلیک تماس (فقط برای کسی که اینجا استارت می‌زنه)
    LaunchedEffect(isPermissionsGranted) {
        // Reruns on each permission change, but only the caller starts the call here, passing true
        // as the third argument, and then records the session generation.
        if (isPermissionsGranted) {
            if (isOffer) {
                videoCallManager.startVideoCall(currentUserId, targetUserId, true)
                sessionGeneration = videoCallManager.activeGeneration
            }
        }
    }

    // 6. پذیرش تماس ورودی
    LaunchedEffect(isCallAccepted, isPermissionsGranted) {
        // Callee path: acceptance and permission may arrive in either order, and whichever becomes
        // true last starts the call, with false as the third argument plus an extra true.
        if (isCallAccepted && !isOffer && isPermissionsGranted) {
            videoCallManager.startVideoCall(currentUserId, targetUserId, false, true)
            sessionGeneration = videoCallManager.activeGeneration
        }
    }

    // --- UI Implementation ---
    Box(modifier = Modifier.fillMaxSize().background(Color(0xFF0F0F0F))) {
        
        // ۱. ویدیوی طرف مقابل (پس‌زمینه)
        AndroidView(factory = { remoteRenderer }, modifier = Modifier.fillMaxSize())

        // نمایش وضعیت اتصال / Overlay
        if (isCallAccepted && remoteVideoTrack == null) {
            // Shown only after acceptance and while no remote track exists. FAILED or DISCONNECTED
            // show an error panel with a back button; any other state, including null, shows a
            // spinner.
            val isFailed = iceState == PeerConnection.IceConnectionState.FAILED || iceState == PeerConnection.IceConnectionState.DISCONNECTED
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    if (isFailed) {
                        Icon(Icons.Default.SignalCellularConnectedNoInternet4Bar, contentDescription = null, modifier = Modifier.size(48.dp), tint = Color.Red)
                        Spacer(modifier = Modifier.height(16.dp))
                        Text("\u0627\u062e\u062a\u0644\u0627\u0644 \u062f\u0631 \u0634\u0628\u06a9\u0647 (ICE Failed)", color = Color.Red, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        Spacer(modifier = Modifier.height(8.dp))
                        Text("\u0627\u0645\u06a9\u0627\u0646 \u0628\u0631\u0642\u0631\u0627\u0631\u06cc \u062a\u0645\u0627\u0633 \u0645\u0633\u062a\u0642\u06cc\u0645 \u0648\u062c\u0648\u062f \u0646\u062f\u0627\u0631\u062f", color = Color.LightGray, fontSize = 12.sp)
                        Spacer(modifier = Modifier.height(16.dp))
                        Button(onClick = onBack, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF3B30))) {
                            Text("بازگشت")
                        }
                    } else {
                        CircularProgressIndicator(color = Color(0xFF7038FF))
                        Spacer(modifier = Modifier.height(16.dp))
                        Text("\u062f\u0631 \u062d\u0627\u0644 \u0628\u0631\u0642\u0631\u0627\u0631\u06cc \u062a\u0645\u0627\u0633 \u062a\u0635\u0648\u06cc\u0631\u06cc...", color = Color.White)
                    }
                }
            }
        }

        // ۲. ویدیوی شما (گوشه بالا سمت راست)
        if (isCallAccepted && localVideoTrack != null && isVideoEnabled) {
            // The local preview card exists only after acceptance, once a local track is known and
            // while video is enabled; turning video off removes the card, but localRenderer stays
            // remembered and keeps its sink.
            Card(
                modifier = Modifier.padding(24.dp).size(width = 110.dp, height = 170.dp).align(Alignment.TopEnd),
                shape = RoundedCornerShape(16.dp),
                elevation = CardDefaults.cardElevation(defaultElevation = 10.dp)
            ) {
                AndroidView(factory = { localRenderer }, modifier = Modifier.fillMaxSize())
            }
        }

        // پوشش وقتی هنوز تماس پذیرفته نشده
        if (!isCallAccepted) {
            // Drawn after the video views, so it covers them at 0.9 alpha; because the caller
            // starts accepted, only the callee ever sees it.
            Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.9f)), contentAlignment = Alignment.Center) {
                Column(verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                    Box(
                        modifier = Modifier.size(100.dp).background(Color(0xFF7038FF), CircleShape),
                        contentAlignment = Alignment.Center
                    ) { Icon(Icons.Default.Person, contentDescription = null, modifier = Modifier.size(50.dp), tint = Color.White) }
                    Spacer(modifier = Modifier.height(24.dp))
                    Text("\u062a\u0645\u0627\u0633 \u062a\u0635\u0648\u06cc\u0631\u06cc \u0648\u0631\u0648\u062f\u06cc", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    Text("\u0622\u06cc\u062f\u06cc: $targetUserId", color = Color.LightGray, fontSize = 16.sp)
                    Spacer(modifier = Modifier.height(60.dp))
                    
                    // Accept stops the ringtone and cancels the notification at once, then sets
                    // isCallAccepted, which triggers effects 1 and 6. Reject sends "call_rejected"
                    // with an empty JSON object to targetUserId, ends the call through the manager
                    // and leaves. The cast requires ChatSocketManager.socket to be a
                    // SignalingManager; otherwise it throws ClassCastException on the click.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.Top
                    ) {
                        // دکمه قبول
                        Button(
                            onClick = { 
                                ringtone?.let { try { it.stop() } catch (e: Exception) {} }
                                VidlyNotificationManager(context).cancelCallNotification()
                                isCallAccepted = true 
                            }, 
                            modifier = Modifier.size(80.dp), 
                            shape = CircleShape, 
                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4CAF50)),
                            contentPadding = PaddingValues(0.dp)
                        ) { 
                            Icon(Icons.Default.Videocam, contentDescription = "قبول", tint = Color.White, modifier = Modifier.size(40.dp)) 
                        }

                        // دکمه رد کردن
                        Button(
                            onClick = { 
                                ringtone?.let { try { it.stop() } catch (e: Exception) {} }
                                VidlyNotificationManager(context).cancelCallNotification()
                                val socket = ChatSocketManager.socket as SignalingManager
                                socket.sendSignal("call_rejected", "{}", targetUserId)
                                videoCallManager.endVideoCall()
                                onBack() 
                            }, 
                            modifier = Modifier.size(80.dp), 
                            shape = CircleShape, 
                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFF44336)),
                            contentPadding = PaddingValues(0.dp)
                        ) { 
                            Icon(Icons.Default.CallEnd, contentDescription = "رد تماس", tint = Color.White, modifier = Modifier.size(40.dp)) 
                        }
                    }
                }
            }
        }

        // ۴. دکمه‌های کنترلی (فقط بعد از پذیرش تماس)
        if (isCallAccepted) {
            // The control bar appears only after acceptance, centred at the bottom of the screen
            // above the remote video.
            Row(
                modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 60.dp).background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(40.dp)).padding(horizontal = 20.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Each toggle flips its local flag first and then passes the new value. toggleMic
                // receives the muted flag (true means muted), while toggleVideo receives the
                // enabled flag (true means on), so the two calls have opposite polarity. A white
                // fill marks the off state for mic and video but the on state for the speaker.
                IconButton(onClick = { isMuted = !isMuted; videoCallManager.toggleMic(isMuted) }, modifier = Modifier.size(48.dp).background(if (isMuted) Color.White else Color.White.copy(alpha = 0.15f), CircleShape)) {
                    Icon(if (isMuted) Icons.Default.MicOff else Icons.Default.Mic, null, tint = if (isMuted) Color.Black else Color.White)
                }
                IconButton(onClick = { isSpeakerOn = !isSpeakerOn; videoCallManager.toggleSpeaker(isSpeakerOn) }, modifier = Modifier.size(48.dp).background(if (isSpeakerOn) Color.White else Color.White.copy(alpha = 0.15f), CircleShape)) {
                    Icon(if (isSpeakerOn) Icons.Default.VolumeUp else Icons.Default.VolumeOff, null, tint = if (isSpeakerOn) Color.Black else Color.White)
                }
                // Ends the call through the manager before navigating back. Leaving composition
                // then runs onDispose, which unhooks the callbacks and releases the renderers.
                FloatingActionButton(onClick = { 
                    ringtone?.let { try { it.stop() } catch (e: Exception) {} }
                    VidlyNotificationManager(context).cancelCallNotification()
                    videoCallManager.endVideoCall(); onBack() 
                }, containerColor = Color(0xFFFF3B30), contentColor = Color.White, modifier = Modifier.size(60.dp), shape = CircleShape) {
                    Icon(Icons.Default.CallEnd, null, modifier = Modifier.size(32.dp))
                }
                // Example: starting from true, one tap sets isVideoEnabled to false and calls
                // toggleVideo(false). This removes the preview card and turns the button white
                // with a black VideocamOff icon.
                IconButton(onClick = { isVideoEnabled = !isVideoEnabled; videoCallManager.toggleVideo(isVideoEnabled) }, modifier = Modifier.size(48.dp).background(if (!isVideoEnabled) Color.White else Color.White.copy(alpha = 0.15f), CircleShape)) {
                    Icon(if (isVideoEnabled) Icons.Default.Videocam else Icons.Default.VideocamOff, null, tint = if (!isVideoEnabled) Color.Black else Color.White)
                }
                // Camera switching is delegated to the manager; the mirroring set on localRenderer
                // in effect 3 is not changed here.
                IconButton(onClick = { 
                    Log.d("VideoCallScreen", "User clicked switch camera")
                    videoCallManager.switchCamera() 
                }, modifier = Modifier.size(48.dp).background(Color.White.copy(alpha = 0.15f), CircleShape)) {
                    Icon(Icons.Default.FlipCameraAndroid, null, tint = Color.White)
                }
            }
        }
    }
}
