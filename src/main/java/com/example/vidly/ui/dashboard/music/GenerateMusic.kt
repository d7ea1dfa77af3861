/*
 * Runs one audio generation request built from the screen's Compose state, then reports the
 * outcome to the user. On success it stores the returned file URL in musicPath, adds a history
 * entry and re-reads the wallet balance. On failure, whether reported in the result or thrown as
 * an exception, it re-reads the balance and chooses a toast by matching status codes or keywords
 * in the message text, navigating to "vidly_pro" when credits are short. isGenerating is cleared
 * in finally, so every exit path resets it, cancellation included.
 */
package com.example.vidly.ui.dashboard.music

import android.widget.Toast
import kotlin.coroutines.cancellation.CancellationException

import androidx.navigation.NavController

import com.example.vidly.core.ai.VidlyAiProvider
import com.example.vidly.core.generation.GenerationType
import com.example.vidly.core.history.HistoryItem
import com.example.vidly.core.history.HistoryManager
import com.example.vidly.core.model.GenerationRequest
import com.example.vidly.core.repository.GenerationRepository
import com.example.vidly.core.wallet.WalletManager

internal suspend fun generateMusic(
    context: android.content.Context,
    historyManager: HistoryManager,
    estimatedCredits: Int,
    walletManager: WalletManager,
    navController: NavController,
    idea: androidx.compose.runtime.MutableState<String>,
    selectedMusicModel: androidx.compose.runtime.MutableState<MusicModelOption>,
    selectedMode: androidx.compose.runtime.MutableState<AudioToolMode>,
    selectedVoice: androidx.compose.runtime.MutableState<String>,
    musicPath: androidx.compose.runtime.MutableState<String>,
    walletBalance: androidx.compose.runtime.MutableState<Long>,
    isGenerating: androidx.compose.runtime.MutableState<Boolean>
) {
    try {
        // A new repository is built on every call from the given context.
        val repository = GenerationRepository(context, VidlyAiProvider())

        val result = repository.generate(
            GenerationRequest(
                type = GenerationType.AUDIO,
                prompt = idea.value.ifBlank { "Tts voice generation" },
                model = selectedMusicModel.value.id,
                style = selectedMode.value.id,
                duration = "30",
                voiceFile = selectedVoice.value
            )
        )

        val finalMusicUrl = result.fileUrl

        // Both conditions are required. A success flag with a blank URL takes the failure branch
        // and reports result.message instead.
        if (result.success && !finalMusicUrl.isNullOrBlank()) {
            musicPath.value = result.fileUrl

            // The same timestamp serves as both id and createdAt, so two entries made in the same
            // millisecond share an id.
            val createdAt = System.currentTimeMillis()
            val safeIdea = idea.value.ifBlank { "گویندگی و خروجی صوتی" }

            historyManager.add(
                HistoryItem(
                    id = createdAt,
                    title = safeIdea.take(35),
                    filePath = result.fileUrl,
                    thumbnailPath = null,
                    type = "MUSIC",
                    style = selectedMusicModel.value.titleFa,
                    duration = "30s",
                    createdAt = createdAt,
                    modelUsed = selectedMode.value.title,
                    cost = estimatedCredits
                )
            )

            // The balance is read back from walletManager rather than reduced locally.
            // estimatedCredits is only stored as the entry's cost.
            walletBalance.value = walletManager.getCredits().toLong()
            Toast.makeText(context, "خروجی صوتی با موفقیت ساخته شد 🎙️", Toast.LENGTH_SHORT).show()
        } else {
            val resultMsg = result.message.orEmpty()
            walletBalance.value = walletManager.getCredits().toLong()

            // The first matching branch wins, and matching is by substring, so a message
            // containing both "401" and "500" shows the session message.
            when {
                resultMsg.contains("401") || resultMsg.contains("UNAUTHORIZED") -> {
                    Toast.makeText(context, "نشست کاربری شما منقضی شده است. لطفاً مجدداً وارد شوید.", Toast.LENGTH_LONG).show()
                }
                resultMsg.contains("402") || resultMsg.contains("INSUFFICIENT_CREDITS") -> {
                    Toast.makeText(context, "موجودی سکه شما کافی نیست. انتقال به فروشگاه سکه...", Toast.LENGTH_LONG).show()
                    navController.navigate("vidly_pro")
                }
                resultMsg.contains("502") || resultMsg.contains("MUSIC_GENERATION_FAILED") || resultMsg.contains("500") -> {
                    Toast.makeText(context, "خطا در ساخت موسیقی. در صورت کسر، سکه\u200cها توسط سرور بازگردانده می\u200cشود.", Toast.LENGTH_LONG).show()
                }
                else -> {
                    Toast.makeText(context, "خطا در تولید صوت: $resultMsg", Toast.LENGTH_LONG).show()
                }
            }
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        val errorMessage = e.message.orEmpty()
        walletBalance.value = walletManager.getCredits().toLong()

        when {
            // Unlike the result path, this branch checks only for "401" and not for
            // "UNAUTHORIZED".
            errorMessage.contains("401") -> {
                Toast.makeText(context, "نشست کاربری منقضی شده است. لطفاً مجدداً وارد شوید.", Toast.LENGTH_LONG).show()
            }
            errorMessage.contains("402") || errorMessage.contains("INSUFFICIENT_CREDITS") -> {
                Toast.makeText(context, "موجودی سکه کافی نیست. انتقال به فروشگاه سکه...", Toast.LENGTH_LONG).show()
                navController.navigate("vidly_pro")
            }
            errorMessage.contains("502") || errorMessage.contains("500") -> {
                Toast.makeText(context, "خطا در تولید موسیقی. در صورت کسر، سکه توسط سرور بازگردانده می\u200cشود.", Toast.LENGTH_LONG).show()
            }
            else -> {
                Toast.makeText(context, "خطا: $errorMessage", Toast.LENGTH_LONG).show()
            }
        }
    } finally {
        isGenerating.value = false
    }
}
