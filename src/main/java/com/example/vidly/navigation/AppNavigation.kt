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
import com.example.vidly.ui.dashboard.image.viewmodel.ImageStudioViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun AppNavigation() {

    val navController = rememberNavController()
    val context = LocalContext.current

    // 🔥 USER MANAGER
    val userManager = remember { UserManager(context) }
    val sessionManager = remember { SessionManager(context) }

    // 🔥 SOCKET INITIALIZATION
    LaunchedEffect(Unit) {
        val user = userManager.getUser()
        // A user with id 0 is only logged and never connected; with no stored user, nothing
        // happens at all.
        if (user != null && user.id != 0) {
            val token = sessionManager.getAccessToken()
            ChatSocketManager.connect(user.id.toString(), "0", token, context)
        } else if (user != null && user.id == 0) {
            Log.e("VidlySignaling", "User ID is 0! Session might be corrupted.")
        }
    }

    // 🚀 HANDLE INCOMING CALL INTENT
    LaunchedEffect(Unit) {
        val activity = context as? Activity
        val intent = activity?.intent
        val callerId = intent?.getStringExtra("incoming_call_user_id")
        // A blank id or "0" is not treated as a caller, the same way user id 0 is treated as
        // invalid elsewhere.
        if (callerId != null && callerId.isNotBlank() && callerId != "0") {
            // Here isOffer is false: this device answers the call rather than sending the offer.
            navController.navigate("video_call/$callerId/false") {
                // launchSingleTop stops a second call screen from being stacked on top of one that
                // is already showing.
                launchSingleTop = true
            }
            // Clearing the extra means a later read of this Intent finds no caller, so the same
            // incoming call does not open the call screen a second time.
            intent.removeExtra("incoming_call_user_id")
        }
    }

    // 🔥 GLOBAL MESSAGE LISTENER
    LaunchedEffect(Unit) {
        // Assigning the handler replaces any earlier one, so only one global message listener is
        // active at a time.
        ChatSocketManager.socket.onGlobalMessageReceived = { senderId, text, type, receiverId ->
            val chatType = type.toInt()
            val currentUser = userManager.getUser()

            if (currentUser != null && currentUser.id != 0 && senderId != currentUser.id.toString()) {
                // Each message is handled in its own coroutine on Dispatchers.IO, so the order in
                // which messages are handled may differ from the order they arrived.
                CoroutineScope(Dispatchers.IO).launch {
                    handleGlobalMessage(context, receiverId, senderId, text, chatType)
                }
            }
        }

        ChatSocketManager.socket.onFileMessage = { senderId, text, fileType, fileName, fileSize, type, receiverId ->
            val chatType = type.toInt()
            val currentUser = userManager.getUser()

            if (currentUser != null && currentUser.id != 0 && senderId != currentUser.id.toString()) {
                CoroutineScope(Dispatchers.IO).launch {
                    handleFileMessage(
                        context,
                        receiverId,
                        senderId,
                        text,
                        chatType,
                        fileType,
                        fileName,
                        fileSize
                    )
                }
            }
        }
    }

    // ✅ CALL DISPATCHER
    LaunchedEffect(Unit) {
        // collect suspends for as long as AppNavigation stays composed, so this effect does not
        // finish while the app is running.
        ChatSocketManager.socket.incomingSignals.collect { signal ->
            when (signal.type) {
                "offer" -> {
                    val callerId = signal.senderId
                    val lifecycleOwner = androidx.lifecycle.process.ProcessLifecycleOwner.get()
                    // Navigation is only used while the whole process is at least RESUMED;
                    // otherwise the call is announced through a notification instead.
                    val isAppInForeground = lifecycleOwner.lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)

                    if (!isAppInForeground) {
                        showIncomingCallNotification(context, callerId)
                    } else {
                        navController.navigate("video_call/$callerId/false") {
                            launchSingleTop = true
                        }
                    }
                }
                "answer", "candidate", "call_ended" -> { }
            }
        }
    }

    val activity = context as Activity
    // ✅ Pass SessionManager to AuthRepository
    val authRepository = remember { AuthRepository(sessionManager) }
    // This instance is created once per composition of AppNavigation and shared by image_studio
    // and magic_replace, so both screens see the same state.
    val imageStudioViewModel = remember { ImageStudioViewModel(context) }
    val token = sessionManager.getAccessToken()
    // The start screen depends only on whether an access token is stored. The token is not checked
    // for validity here.
    val startDestination = if (token != null) "dashboard" else "login"

    NavHost(navController = navController, startDestination = startDestination) {

        composable("login") { LoginScreen(authRepository, navController) }
        composable("video_projects"){VideoProjectsScreen(navController)}
        composable("image_projects"){ ImageProjectsScreen(navController)}
        composable("music_projects") { MusicProjectsScreen(navController)}

        composable("otp/{phone}") {
            OtpScreen(authRepository, context, userManager, sessionManager, navController)
        }

        composable("complete_profile") {
            CompleteProfileScreen(userManager, authRepository, navController)
        }

        composable("dashboard") { DashboardScreen(navController) }

        composable("projects") { ProjectsScreen(navController) }
        composable("create_video") { CreateVideoScreen(navController) }
        composable("text_to_video") { TextToVideoScreen(navController) }
        composable("image_to_video") { ImageToVideoScreen(navController) }
        composable("viral_effects") { ViralEffectsScreen(navController) }
        composable("product_video") { ProductVideoScreen(navController) }
        composable("cinema_studio") { CinemaStudioScreen(navController) }
        composable("motion_control") { MotionControlScreen(navController) }
        composable("video_edit") { VideoEditScreen(navController) }
        composable("auto_subtitle") { AutoSubtitleScreen(navController) }
        composable("video_editor"){ VideoEditorScreen(navController)}

        composable("image_studio") { ImageStudioScreen(navController, imageStudioViewModel) }
        composable("image_create") { ImageCreateScreen(navController) }

        composable("image_edit") { ImageEditScreen(navController) }

        composable("magic_replace") { MagicReplaceScreen(navController, imageStudioViewModel) }
        composable("style_transfer") { StyleTransferScreen(navController) }
        composable("background_ai"){BackgroundAiScreen(navController)}
        composable("portrait_studio"){PortraitStudioScreen(navController)}
        composable("product_studio"){ProductStudioScreen(navController)}
        composable("multi_studio") {MultiStudioScreen(navController)}
        composable("image_quality"){ImageQualityScreen(navController)}
       composable("create_music"){ CreateMusicScreen(navController)}

        composable("ai_assistant") { AiAssistantScreen(navController) }
        composable("history") { HistoryScreen(navController) }
        composable("profile") { ProfileScreen(navController) }
        composable("settings") { SettingsScreen(navController) }
        composable("vidly_pro"){VidlyProScreen(navController)}

        composable("vidly_chat") { VidlyChatScreen(userManager,navController) }
        composable("chat_list") { ChatListScreen(userManager,navController) }

        composable(
            "chat_room/{friendUserId}/{conversationId}"
        ){ ChatRoomScreen(userManager,navController) }

        composable("vidly_contacts"){ VidlyContactsScreen(navController)}



        composable(
            route = "workspace/{friendUserId}"
        ) {
            WorkspaceScreen(userManager,navController)
        }

        composable(
            route = "video_call/{targetUserId}/{isOffer}"
        ) {
            VideoCallScreen(userManager,navController)
        }

        composable("diagnostic") { DiagnosticScreen(navController) }

        composable(
            "media_viewer/{path}/{type}"
        ) {
            MediaViewerScreen(navController)
        }
    }
}
