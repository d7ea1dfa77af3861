/*
 * Builds the app's root navigation graph and, while it stays composed, connects the chat socket to
 * behaviour across the whole app. On first composition four effects run once each. They connect
 * the socket for a stored user, open a call screen from a launch-intent extra, save incoming text
 * and file messages from other senders on IO coroutines, and feed incoming signals to
 * VideoCallSignalCollector for as long as this composable lives. The managers, AuthRepository and
 * ImageStudioViewModel are remembered once and shared across destinations. The start route is
 * fixed once, from whether a token was stored at launch.
 */
package com.example.vidly.navigation

import android.app.Activity
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.example.vidly.core.network.ChatSocketManager
import com.example.vidly.core.session.SessionManager
import com.example.vidly.core.user.UserManager
import com.example.vidly.data.auth.AuthRepository
import com.example.vidly.ui.dashboard.assistant.AiAssistantScreen
import com.example.vidly.ui.dashboard.workflow.WorkflowBuilderScreen
import com.example.vidly.ui.dashboard.image.viewmodel.ImageStudioViewModel
import com.example.vidly.webrtc.WebRtcManagerProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun AppNavigation() {

    val navController = rememberNavController()
    val context = LocalContext.current

    // 🔥 USER MANAGER
    val userManager = remember { UserManager(context) }
    // Remembered so every destination and effect below works with the same SessionManager instance
    // across recompositions.
    val sessionManager = remember { SessionManager(context) }

    // 🔥 SOCKET INITIALIZATION
    LaunchedEffect(Unit) {
        // The socket is connected only for a stored user with a nonzero id. For example, a stored
        // id of 42 leads to connect("42", "0", token, context), while an id of 0 only logs an
        // error and leaves the socket unconnected.
        val user = userManager.getUser()
        if (user != null && user.id != 0) {
            // The call manager takes the socket's signals from now on, so an offer that arrives
            // while no call screen is open is not lost.
            WebRtcManagerProvider.getWebRtcManager(context)
            // The token is passed as read, even when it is null or blank. The socket connects as
            // long as the user check passes.
            val token = sessionManager.getAccessToken()
            ChatSocketManager.connect(user.id.toString(), "0", token, context)
        } else if (user != null && user.id == 0) {
            Log.e("VidlySignaling", "User ID is 0! Session might be corrupted.")
        }
    }

    // 🚀 HANDLE INCOMING CALL INTENT
    LaunchedEffect(Unit) {
        // A safe cast, so a non-Activity context skips the intent handling instead of throwing.
        val activity = context as? Activity
        val intent = activity?.intent
        val callerId = intent?.getStringExtra("incoming_call_user_id")
        // A missing, blank or "0" caller id opens nothing. An extra of "17" navigates to
        // video_call/17/false, and launchSingleTop keeps a second copy from stacking if that route
        // is already on top.
        if (callerId != null && callerId.isNotBlank() && callerId != "0") {
            navController.navigate("video_call/$callerId/false") {
                launchSingleTop = true
            }
            // Clearing the extra stops the same call screen from opening again if this effect runs
            // once more with the same Activity intent.
            intent.removeExtra("incoming_call_user_id")
        }
    }

    // 🔥 GLOBAL MESSAGE LISTENER
    LaunchedEffect(Unit) {
        // Assigning the callback replaces any handler set earlier on the socket. type.toInt()
        // throws on a non-numeric type. The current user is read on each message, and messages
        // whose sender is that user are not saved.
        ChatSocketManager.socket.onGlobalMessageReceived = { senderId, text, type, receiverId ->
            val chatType = type.toInt()
            val currentUser = userManager.getUser()

            if (currentUser != null && currentUser.id != 0 && senderId != currentUser.id.toString()) {
                // A new scope is created for each message and is not tied to this composable, so
                // saving continues even after the screen leaves composition.
                CoroutineScope(Dispatchers.IO).launch {
                    saveGlobalIncomingMessage(context, receiverId, senderId, text, chatType)
                }
            }
        }

        // Same filtering as for text messages. A null receiverId or fileType becomes an empty
        // string, and a null file name becomes "file" before saving.
        ChatSocketManager.socket.onFileMessage = { senderId, text, fileType, fileName, fileSize, type, receiverId ->
            val chatType = type.toInt()
            val currentUser = userManager.getUser()

            if (currentUser != null && currentUser.id != 0 && senderId != currentUser.id.toString()) {
                CoroutineScope(Dispatchers.IO).launch {
                    saveGlobalIncomingFileMessage(
                        context,
                        receiverId.orEmpty(),
                        senderId,
                        text,
                        chatType,
                        fileType.orEmpty(),
                        fileName ?: "file",
                        fileSize
                    )
                }
            }
        }
    }

    // ✅ CALL DISPATCHER
    LaunchedEffect(Unit) {
        // collect suspends for as long as AppNavigation stays composed, so this effect does not
        // finish while the app is running. VideoCallSignalCollector answers video-call offers with
        // the call screen (and a notification while the app is not in the foreground) and closes the
        // screen on call_ended / call_rejected; other signals are left to WebRtcManager.
        ChatSocketManager.socket.incomingSignals.collect(VideoCallSignalCollector(navController, context))
    }

    val activity = context as Activity
    // ✅ Pass SessionManager to AuthRepository
    val authRepository = remember { AuthRepository(sessionManager) }
    // One instance is shared by the image_studio and magic_replace routes, so state set in one is
    // visible in the other.
    val imageStudioViewModel = remember { ImageStudioViewModel(context) }
    // Read again on each recomposition, but only the first value reaches startDestination because
    // of remember.
    val token = sessionManager.getAccessToken()
    // The start screen depends only on whether an access token is stored when the app starts, so a
    // later sign-in doesn't reset the graph. The token is not checked for validity here.
    val startDestination = remember { if (!token.isNullOrBlank()) "dashboard" else "login" }

    // Routes with {placeholders} must be navigated to with every segment filled in, and each
    // destination reads its arguments from the back stack entry it is given.
    NavHost(navController = navController, startDestination = startDestination) {

        // Each destination object is built again whenever its entry composes, then invoked with
        // the composable scope and the back stack entry.
        composable("login") { LoginDestination(authRepository, navController).invoke(this, it) }
        composable("video_projects"){ VideoProjectsDestination(navController).invoke(this, it) }
        composable("image_projects"){ ImageProjectsDestination(navController).invoke(this, it) }
        composable("music_projects") { ProjectCategoryComposable(navController).invoke(this, it) }

        // Called directly rather than through invoke. The entry passed in carries the {phone}
        // argument.
        composable("otp/{phone}") {
            OtpDestination(authRepository, context, userManager, sessionManager, navController, it)
        }

        composable("complete_profile") {
            CompleteProfileDestination(userManager, authRepository, navController).invoke(this, it)
        }

        composable("dashboard") { DashboardDestination(navController).invoke(this, it) }

        composable("projects") { ProjectsDestination(navController).invoke(this, it) }
        composable("create_video") { CreateVideoDestination(navController).invoke(this, it) }
        composable("text_to_video") { TextToVideoDestination(navController).invoke(this, it) }
        composable("image_to_video") { ImageToVideoDestination(navController).invoke(this, it) }
        composable("viral_effects") { ViralEffectsDestination(navController).invoke(this, it) }
        composable("product_video") { ProductVideoDestination(navController).invoke(this, it) }
        composable("cinema_studio") { CinemaStudioDestination(navController).invoke(this, it) }
        composable("motion_control") { MotionControlDestination(navController).invoke(this, it) }
        composable("video_edit") { VideoEditDestination(navController).invoke(this, it) }
        composable("auto_subtitle") { AutoSubtitleDestination(navController).invoke(this, it) }
        composable("video_editor"){ VideoEditorDestination(navController).invoke(this, it) }

        composable("image_studio") { ImageStudioDestination(navController, imageStudioViewModel).invoke(this, it) }
        composable("image_create") { ImageCreateDestination(navController).invoke(this, it) }

        composable("image_edit") { ImageEditDestination(navController).invoke(this, it) }

        composable("magic_replace") { MagicReplaceDestination(navController, imageStudioViewModel).invoke(this, it) }
        composable("style_transfer") { StyleTransferDestination(navController).invoke(this, it) }
        composable("background_ai"){ BackgroundEditDestination(navController).invoke(this, it) }
        composable("portrait_studio"){ PortraitDestination(navController).invoke(this, it) }
        composable("product_studio"){ ProductDestination(navController).invoke(this, it) }
        composable("multi_studio") { MultiStudioDestination(navController).invoke(this, it) }
        composable("image_quality"){ ImageQualityDestination(navController).invoke(this, it) }
        composable("create_music"){ CreateMusicDestination(navController).invoke(this, it) }

        // These screens get only the controller and no back stack entry, so they take no route
        // arguments.
        composable("ai_assistant") { AiAssistantScreen(navController) }
        composable("workflow_builder") { WorkflowBuilderScreen(navController) }
        composable("history") { HistoryDestination(navController).invoke(this, it) }
        composable("profile") { ProfileComposable(navController).invoke(this, it) }
        composable("settings") { SettingsComposable(navController).invoke(this, it) }
        composable("vidly_pro"){ VidlyProComposable(navController).invoke(this, it) }

        composable("vidly_chat") { VidlyChatDestination(navController).invoke(this, it) }
        composable("chat_list") { ChatListComposable(userManager, navController).invoke(this, it) }

        // Both segments are required. For example, chat_room/17/5 matches with friendUserId "17"
        // and conversationId "5", while chat_room/17 matches no route.
        composable(
            "chat_room/{friendUserId}/{conversationId}"
        ){ ChatRoomComposable(userManager, navController).invoke(this, it) }

        composable("vidly_contacts"){ ContactsComposable(navController).invoke(this, it) }



        // friendUserId comes from the single path segment after workspace/.
        composable(
            route = "workspace/{friendUserId}"
        ) {
            WorkspaceComposable(userManager, navController).invoke(this, it)
        }

        // isOffer travels as a path string. The launch-intent handler above always passes "false"
        // here.
        composable(
            route = "video_call/{targetUserId}/{isOffer}"
        ) {
            VideoCallComposable(userManager, navController).invoke(this, it)
        }

        composable("diagnostic") { DiagnosticComposable(navController).invoke(this, it) }

        // The drawer's and the profile's logout reach the controller through this route.
        composable("logout") { LaunchedEffect(Unit) { logout(context, navController) } }

        // Each argument must fit in one path segment, so a file path containing slashes has to be
        // URL-encoded by the caller or the route will not match.
        composable(
            "media_viewer/{path}/{type}"
        ) {
            FullScreenMediaDestination(navController, it)
        }
    }
}
