/*
 * Holds the route strings that destinations are registered under and navigated to, grouped by area
 * of the app. Matching uses the string values only, so each value must stay unique and must be the
 * same at registration and at navigation.
 */
package com.example.vidly.navigation

object Routes {

    // Auth
    const val Login = "login"

    /**
     * The braces mark a path argument. Navigating to otp/ followed by a number, such as otp/123,
     * matches this route and exposes the number under the key phone. The workspace, video call and
     * media viewer routes work the same way. A value that contains a slash, such as a file path,
     * would split into extra segments and fail to match unless it is encoded.
     */
    const val OtpWithPhone = "otp/{phone}"

    const val CompleteProfile = "complete_profile"

    const val Dashboard = "dashboard"

    const val Projects = "projects"

    const val VideoProjects = "video_projects"
    const val CreateVideo = "create_video"

    const val ImageProjects = "image_projects"
    /**
     * The value reads image_create, not create_image, so callers must use this constant and not
     * build the string by pattern.
     */
    const val CreateImage = "image_create"

    const val MusicProjects = "music_projects"
    const val CreateMusic = "create_music"

    const val AiAssistant = "ai_assistant"

    const val History = "history"
    const val Settings = "settings"
    const val Profile = "profile"

    // 🎬 Video tools
    const val CinemaStudio = "cinema_studio"

    const val MotionControl = "motion_control"
    const val TextToVideo = "text_to_video"
    const val ImageToVideo = "image_to_video"
    const val VideoEdit = "video_edit"
    const val ProductVideo = "product_video"

    // 🖼 Image tools
    const val ImageStudio = "image_studio"
    const val ImageEdit = "image_edit"
    const val MagicReplace = "magic_replace"
    const val BackgroundAi = "background_ai"
    const val ImageQuality = "image_quality"

    const val ProductStudio = "product_studio"

    // 🧠 AI tools
    const val StyleLab = "style_transfer"
    const val MultiStudio = "multi_studio"
    const val PortraitStudio = "portrait_studio"

    const val AutoSubtitle = "auto_subtitle"
    const val VideoEditor = "video_editor"
    const val ViralEffects = "viral_effects"

    const val VidlyContacts = "vidly_contacts"
    const val VidlyChat = "vidly_chat"

    // Workspace of a contact
    const val Workspace = "workspace/{friendUserId}"

    // Video call
    const val VideoCall = "video_call/{targetUserId}/{isOffer}"

    // Media viewer
    const val MediaViewer = "media_viewer/{path}/{type}"

    const val VidlyPro = "vidly_pro"

}
