/*
 * Runs one chat turn: it restores the saved conversation ahead of the visible messages, shows a
 * placeholder reply, asks the orchestrator to handle the request, and then overwrites that
 * placeholder in place with the outcome. Media results are checked on disk and added to the
 * project history as a gallery item, and credit failures become a toast plus navigation to the
 * "vidly_pro" route. Text results are used directly, or, when the orchestrator returns no text,
 * streamed chunk by chunk from the response engine into the same slot. The messages list is the
 * shared state: every later write goes through replyIndex, and the conversation is saved after
 * every outcome except a thrown exception.
 */
package com.example.vidly.ui.dashboard.chat

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.navigation.NavController
import com.example.vidly.core.ai.AiHistoryManager
import com.example.vidly.core.ai.AiMessage
import com.example.vidly.core.ai.AiResponseEngine
import com.example.vidly.core.history.HistoryItem
import com.example.vidly.core.history.HistoryManager
import com.example.vidly.core.media.VideoThumbnailGenerator
import com.example.vidly.core.orchestrator.VidlyAiOrchestrator
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.flowOn

/**
 * The history argument is passed unchanged to both the orchestrator and the streaming engine, so
 * the saved conversation loaded below only changes what is shown, not what is sent.
 */
@Suppress("LongParameterList")
suspend fun runAiRequest(
    messages: SnapshotStateList<AiMessage>,
    orchestrator: VidlyAiOrchestrator,
    userText: String,
    history: List<AiMessage>,
    attachedImage: String?,
    forceVideo: Boolean,
    forceImage: Boolean,
    forceMusic: Boolean,
    projectHistoryManager: HistoryManager,
    context: Context,
    navController: NavController,
    responseEngine: AiResponseEngine,
    historyManager: AiHistoryManager
) {
    // Fallback text used when a result carries no error message.
    val unknownText = "نامشخص"
    // 1) بارگذاری تاریخچه پایدار از حافظه پایه
    withContext(Dispatchers.IO) {
        // The history read runs on the IO dispatcher, and it may prepend saved messages, which is
        // why replyIndex is taken only after it.
        loadHistory(historyManager, messages)
    }
    // 2) افزودن پلیس‌هولدر پاسخ AI
    val replyIndex = messages.size
    // replyIndex is the position of this placeholder; for example, with 4 messages after loading,
    // it lands at index 4, and every later update rewrites messages[4] rather than appending.
    messages.add(AiMessage("در حال پردازش...", false))

    try {
        // Any exception from here to the end of the try, other than cancellation, lands in the
        // generic catch below, which writes the message into the placeholder and skips saving.
        val result = orchestrator.processUserRequest(
                    userText,
                    history,
                    attachedImage,
                    forceVideo,
                    forceImage,
                    forceMusic
                )

                // Media and text results take separate paths, and each path saves the conversation
                // once at its end.
                if (result.isMediaGeneration) {
                    if (result.isSuccess && result.localFilePath != null) {
                        val filePath = result.localFilePath!!
                        // A success flag alone is not enough: a blank path or a file missing on
                        // disk falls into the error branch below.
                        val fileExists = filePath.isNotBlank() && File(filePath).exists()

                        if (fileExists) {
                            val mediaTypeMime = result.mediaType

                            // The bound check covers the list having shrunk since the placeholder
                            // was added; in that case the reply text is dropped, but the gallery
                            // item is still recorded.
                            if (replyIndex < messages.size) {
                                messages[replyIndex] = AiMessage(
                                    text = "خروجی تولید شد 🎨",
                                    isUser = false,
                                    mediaUrl = filePath,
                                    mediaType = mediaTypeMime
                                )
                            }

                            // ذخیره در گالری
                            val itemType = when (mediaTypeMime?.uppercase()) {
                                "VIDEO" -> "VIDEO"
                                "AUDIO", "MUSIC" -> "MUSIC"
                                else -> "IMAGE"
                            }

                            // itemType is chosen from mediaType without regard to case: VIDEO
                            // stays VIDEO, AUDIO or MUSIC become MUSIC, and anything else,
                            // including null, becomes IMAGE. The default title follows that type.
                            val defaultTitle = when (itemType) {
                                "VIDEO" -> "ویدیوی Vidly AI"
                                "MUSIC" -> "موسیقی Vidly AI"
                                else -> "تصویر Vidly AI"
                            }

                            // A blank prompt falls back to the type's default title, and either
                            // title is cut to 35 characters below.
                            val itemTitle = if (userText.isNotBlank()) userText else defaultTitle

                            // id and createdAt each read the clock separately. Only video items
                            // get a generated thumbnail, and duration is a fixed label per type
                            // rather than a value read from the file.
                            val newItem = HistoryItem(
                                id = System.currentTimeMillis(),
                                title = itemTitle.take(35),
                                filePath = filePath,
                                thumbnailPath = if (itemType == "VIDEO") VideoThumbnailGenerator.createThumbnail(context, filePath) else null,
                                type = itemType,
                                style = "Vidly AI",
                                modelUsed = "Vidly AI Assistant",
                                duration = when (itemType) {
                                    "VIDEO" -> "8s"
                                    "MUSIC" -> "30s"
                                    else -> ""
                                },
                                createdAt = System.currentTimeMillis()
                            )
                            // Reached only when the file was found on disk, so this function adds
                            // no gallery item for a missing file.
                            projectHistoryManager.add(newItem)

                        } else {
                            // File missing, but treated as error if it was marked isSuccess but file is gone
                            val errMsg = result.errorMessage ?: ""
                            // A credit shortage is recognised only by the text "402" or
                            // "INSUFFICIENT_CREDITS" inside the error message; a null message
                            // counts as neither.
                            val isCreditError = errMsg.contains("402") || errMsg.contains("INSUFFICIENT_CREDITS")

                            if (replyIndex < messages.size) {
                                val contentText = if (isCreditError) {
                                    "موجودی سکه شما برای تولید این رسانه کافی نیست. برای تهیه سکه به فروشگاه مراجعه کنید."
                                } else {
                                    "خطا در ساخت رسانه: ${result.errorMessage ?: unknownText}"
                                }
                                messages[replyIndex] = AiMessage(contentText, false)
                            }
                            // Credit errors also leave the chat: a short toast is shown and the
                            // app navigates to "vidly_pro", and the conversation is still saved
                            // afterwards.
                            if (isCreditError) {
                                Toast.makeText(context, "انتقال به فروشگاه سکه...", Toast.LENGTH_SHORT).show()
                                navController.navigate("vidly_pro")
                            }
                        }
                    } else {
                        // Failed generating
                        val errMsg = result.errorMessage ?: ""
                        // Uses the same credit detection as the missing-file branch, here applied
                        // when the orchestrator reported failure or gave no path.
                        val isCreditError = errMsg.contains("402") || errMsg.contains("INSUFFICIENT_CREDITS")

                        if (replyIndex < messages.size) {
                            val contentText = if (isCreditError) {
                                "موجودی سکه شما برای تولید این رسانه کافی نیست. برای تهیه سکه به فروشگاه مراجعه کنید."
                            } else {
                                "خطا در ساخت رسانه: ${result.errorMessage ?: unknownText}"
                            }
                            messages[replyIndex] = AiMessage(contentText, false)
                        }

                        if (isCreditError) {
                            Toast.makeText(context, "انتقال به فروشگاه سکه...", Toast.LENGTH_SHORT).show()
                            navController.navigate("vidly_pro")
                        }
                    }
                    // ذخیره تاریخچه پایدار
                    withContext(Dispatchers.IO) {
                        // Called only after the placeholder has been overwritten, so the list
                        // passed in holds the final reply rather than the processing text.
                        saveChatHistoryFirst(historyManager, messages)
                    }
                    return
                } else {
                    // Text response
                    if (!result.isSuccess) {
                        // A failed text result puts the error into the placeholder and never
                        // starts the stream.
                        if (replyIndex < messages.size) {
                            messages[replyIndex] = AiMessage("خطا در دریافت پاسخ: ${result.errorMessage ?: unknownText}", false)
                        }
                    } else {
                        val reply = result.textReply
                        // When textReply is null or blank, the answer is instead streamed from the
                        // response engine using the same userText and history.
                        if (reply.isNullOrBlank()) {
                            var currentContent = ""
                            var isFirstChunk = true

                            // flowOn moves only the upstream production to IO; collect, and with
                            // it every list write, stays on the calling context.
                            responseEngine.getStreamResponse(
                                input = userText,
                                history = history
                            )
                                .flowOn(Dispatchers.IO)
                                .collect { chunk ->
                                    if (chunk.startsWith("ERROR:")) {
                                        // A chunk starting with "ERROR:" replaces the shown reply
                                        // with the error text, but currentContent keeps its text,
                                        // so a later normal chunk shows the accumulated content
                                        // again.
                                        if (replyIndex < messages.size) {
                                            messages[replyIndex] = AiMessage("خطا: ${chunk.replace("ERROR: ", "")}", false)
                                        }
                                    } else {
                                        if (isFirstChunk) {
                                            currentContent = ""
                                            isFirstChunk = false
                                        }
                                        // Each chunk is appended and the full text so far is
                                        // written back; for example, the chunks "Hel" then "lo"
                                        // show "Hel" and then "Hello".
                                        currentContent += chunk
                                        if (replyIndex < messages.size) {
                                            messages[replyIndex] = AiMessage(currentContent, false)
                                        }
                                    }
                                }
                        } else {
                            if (replyIndex < messages.size) {
                                messages[replyIndex] = AiMessage(reply, false)
                            }
                        }
                    }
                    // ذخیره تاریخچه پایدار
                    withContext(Dispatchers.IO) {
                        // This save also runs after a failed text result.
                        saveChatHistoryFirst(historyManager, messages)
                    }
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine actually stops; without this, the
                // generic catch below would swallow it and put an error text into the placeholder.
                throw e
            } catch (e: Exception) {
                // Catches any other exception in the try, including one from the thumbnail, the
                // gallery add, navigation, the stream or a save. The conversation is not saved on
                // this path.
                Log.e("VidlyAIStream", "Error collecting stream", e)
                if (replyIndex < messages.size) {
                    messages[replyIndex] = AiMessage("خطا در دریافت پاسخ: ${e.message}", false)
                }
            }
}

/**
 * Puts the saved conversation in front of the on-screen messages when they hold none of it yet.
 */
private fun loadHistory(historyManager: AiHistoryManager, messages: SnapshotStateList<AiMessage>) {
    val saved = historyManager.getHistory()
    // Membership is checked with equals, so if even one on-screen message equals a saved one,
    // nothing is added. A second call after a first load therefore adds nothing, and an empty
    // saved list is a no-op.
    if (saved.isNotEmpty() && messages.none { it in saved }) messages.addAll(0, saved)
}
