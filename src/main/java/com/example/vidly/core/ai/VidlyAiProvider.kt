/*
 * Sends chat prompts to a remote assistant endpoint and returns either one complete reply or a
 * stream of text pieces. Both paths build the same message list: a fixed system instruction, then
 * any history mapped to user or assistant roles, then the new prompt. They wrap that list in a
 * request, log it and call the shared Retrofit service. Failures come back as prefixed error text
 * rather than exceptions, except coroutine cancellation, which is rethrown. The streaming path
 * reads the response body line by line and passes each line to VidlySeeParser, whose callback
 * emits tokens into the flow.
 */
package com.example.vidly.core.ai

import android.util.Log

import com.example.vidly.core.network.RetrofitProvider
import com.example.vidly.core.network.model.VidlyAiMessage
import com.example.vidly.core.network.model.VidlyAiRequest
import com.google.gson.Gson

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Holds no fields of its own; every call goes through RetrofitProvider.service.
 */
class VidlyAiProvider : AiProvider {

    override suspend fun ask(message: String): String {
        // Delegates with null history, so the request holds only the system message and this
        // prompt.
        return ask(message, null)
    }

    override suspend fun ask(message: String, history: List<AiMessage>?): String {
        return try {
            // Messages keep a fixed order: system instruction, history in list order, then the
            // current prompt. With two history entries the list has four messages.
            val messages = mutableListOf<VidlyAiMessage>()
            
            // Add system prompt
            messages.add(VidlyAiMessage(
                role = "system",
                content = "شما دستیار هوشمند Vidly هستید.\n\nهنگامی که کاربر به زبان فارسی سؤال می‌پرسد، پاسخ را به فارسی معیار، طبیعی، روان و دقیق بنویس.\n\nقواعد نگارشی فارسی را با دقت رعایت کن:\n- کلمات فارسی را با املای استاندارد و رایج بنویس.\n- از ساختن یا تغییر دادن املای کلمات خودداری کن.\n- از حروف فارسی استاندارد استفاده کن.\n- فاصله و نیم‌فاصله را در موارد لازم درست رعایت کن.\n- علائم نگارشی فارسی را درست استفاده کن.\n- جمله‌ها را طبیعی و قابل‌خواندن بنویس.\n- از فینگلیش استفاده نکن، مگر اینکه کاربر صریحاً درخواست کند.\n- از ترجمه تحت‌اللفظی و ساختارهای غیرطبیعی انگلیسی در متن فارسی خودداری کن.\n- قبل از ارسال پاسخ، متن فارسی تولیدشده را از نظر املای کلمات، جمله‌بندی و علائم نگارشی بازبینی کن و سپس پاسخ نهایی را ارسال کن.\n- محتوای پاسخ را تغییر نده و فقط کیفیت زبان و نگارش را اصلاح کن.\n\nاگر سؤال کاربر فارسی است، زبان پاسخ فارسی باشد؛ مگر اینکه کاربر صریحاً زبان دیگری را درخواست کند.\nاگر کاربر صریحاً درخواست کرد متن یا یک عبارت به انگلیسی نوشته شود، همان بخش را انگلیسی بنویس."
            ))

            // Add history
            history?.forEach { msg ->
                messages.add(VidlyAiMessage(
                    role = if (msg.isUser) "user" else "assistant",
                    content = msg.text
                ))
            }

            // Add current prompt
            messages.add(VidlyAiMessage(role = "user", content = message))

            // The prompt is sent both as the prompt field and as the final user message. The
            // stream=false flag asks for a single reply body.
            val request = VidlyAiRequest(
                prompt = message,
                messages = messages,
                stream = false
            )

            logRequest(request)

            val response = RetrofitProvider.service.getAiAssistantResponse(request)
            if (response.isSuccessful) {
                val body = response.body()
                // A 2xx response whose body is null, or whose success is not true, takes the else
                // branch. That branch returns the system-error prefix with responseText, or a
                // fixed fallback when that is null.
                if (body?.success == true) {
                    body.responseText
                } else {
                    "خطای سیستم: ${body?.responseText ?: "پاسخ نامعتبر"}"
                }
            } else {
                "خطا در دریافت پاسخ: ${response.code()}"
            }
        } catch (e: CancellationException) {
            // Rethrown so that coroutine cancellation propagates; otherwise the generic catch
            // below would turn it into an error string.
            throw e
        } catch (e: Exception) {
            "خطای شبکه: ${e.message}"
        }
    }

    /**
     * Builds the same message list as ask, but with stream=true. Nothing runs until the flow is
     * collected, and failures arrive as a final emitted string rather than a thrown exception.
     */
    override fun askStream(message: String, history: List<AiMessage>?): Flow<String> = flow {
        try {
            val messages = mutableListOf<VidlyAiMessage>()
            
            // Add system prompt
            messages.add(VidlyAiMessage(
                role = "system",
                content = "شما دستیار هوشمند Vidly هستید.\n\nهنگامی که کاربر به زبان فارسی سؤال می‌پرسد، پاسخ را به فارسی معیار، طبیعی، روان و دقیق بنویس.\n\nقواعد نگارشی فارسی را با دقت رعایت کن:\n- کلمات فارسی را با املای استاندارد و رایج بنویس.\n- از ساختن یا تغییر دادن املای کلمات خودداری کن.\n- از حروف فارسی استاندارد استفاده کن.\n- فاصله و نیم‌فاصله را در موارد لازم درست رعایت کن.\n- علائم نگارشی فارسی را درست استفاده کن.\n- جمله‌ها را طبیعی و قابل‌خواندن بنویس.\n- از فینگلیش استفاده نکن، مگر اینکه کاربر صریحاً درخواست کند.\n- از ترجمه تحت‌اللفظی و ساختارهای غیرطبیعی انگلیسی در متن فارسی خودداری کن.\n- قبل از ارسال پاسخ، متن فارسی تولیدشده را از نظر املای کلمات، جمله‌بندی و علائم نگارشی بازبینی کن و سپس پاسخ نهایی را ارسال کن.\n- محتوای پاسخ را تغییر نده و فقط کیفیت زبان و نگارش را اصلاح کن.\n\nاگر سؤال کاربر فارسی است، زبان پاسخ فارسی باشد؛ مگر اینکه کاربر صریحاً زبان دیگری را درخواست کند.\nاگر کاربر صریحاً درخواست کرد متن یا یک عبارت به انگلیسی نوشته شود، همان بخش را انگلیسی بنویس."
            ))

            // Add history
            history?.forEach { msg ->
                messages.add(VidlyAiMessage(
                    role = if (msg.isUser) "user" else "assistant",
                    content = msg.text
                ))
            }

            // Add current prompt
            messages.add(VidlyAiMessage(role = "user", content = message))

            val request = VidlyAiRequest(
                prompt = message,
                messages = messages,
                stream = true
            )

            logRequest(request)

            val response = RetrofitProvider.service.getAiAssistantStream(request)
            if (response.isSuccessful) {
                val body = response.body()
                // A null body or source leaves nothing to read, so the else branch emits a single
                // error string instead of tokens.
                val source = body?.source()
                if (source != null) {
                    Log.d("VidlyAIStream", "STREAM_START")
                    // The callback emits into this flow, so tokens reach the collector as each
                    // line is parsed rather than after the whole body is read.
                    val parser = VidlySseParser { tokenized -> emit(tokenized) }
                    var cancelled = false
                    try {
                        // Read SSE lines until the stream ends or the parser signals completion
                        while (true) {
                            val nextLine = source.readUtf8Line() ?: break
                            // Reading stops when processLine returns true, or when readUtf8Line
                            // returns null at end of stream.
                            if (parser.processLine(nextLine)) break
                        }
                    } catch (e: CancellationException) {
                        // Marks cancellation so the finally block skips finalFlush and pushes no
                        // buffered text to a collector that has stopped.
                        cancelled = true
                        throw e
                    } catch (e: Exception) {
                        // Read errors are logged and rethrown, so an error token follows the
                        // tokens already emitted.
                        Log.e("VidlyAIStream", "READ_ERROR", e)
                        throw e
                    } finally {
                        // Unless the collector cancelled, any buffered partial text is emitted;
                        // the source is closed.
                        if (!cancelled) parser.finalFlush()
                        source.close()
                    }
                } else {
                    emit("خطای سیستم: پاسخ خالی است")
                }
            } else {
                // A non-2xx status, for example 503, yields one emitted string carrying that code
                // and no tokens.
                emit("خطا در دریافت پاسخ: ${response.code()}")
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("VidlyAIStream", "STREAM_ERROR", e)
            // Reached for request failures and for rethrown read errors. The collector sees this
            // text after whatever tokens were already emitted.
            emit("خطای شبکه: ${e.message}")
        }
    }

    /**
     * Logs the prompt, the message count, every message's role and full content, the stream flag
     * and the Gson JSON of the whole request at debug level.
     */
    private fun logRequest(request: VidlyAiRequest) {
        Log.d("VidlyAI_REQUEST", "PROMPT=${request.prompt}")
        // Null messages count as empty, which logs MESSAGE_COUNT=0 and no per-message lines.
        val messages = request.messages ?: emptyList()
        Log.d("VidlyAI_REQUEST", "MESSAGE_COUNT=${messages.size}")
        messages.forEachIndexed { index, msg ->
            Log.d("VidlyAI_REQUEST", "MESSAGE[$index] role=${msg.role} content=${msg.content}")
        }
        // A null stream flag is logged as false.
        Log.d("VidlyAI_REQUEST", "STREAM=${request.stream ?: false}")
        // A serialization failure is only logged, so logging cannot stop the request from being
        // sent.
        try {
            val json = Gson().toJson(request)
            Log.d("VidlyAI_REQUEST", "REQUEST_JSON=$json")
        } catch (e: Exception) {
            Log.e("VidlyAI_REQUEST", "ERROR logging JSON", e)
        }
    }
}
