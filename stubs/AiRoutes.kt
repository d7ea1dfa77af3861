// Stand-in for the Vidly backend's language-model endpoint chat/ai (the model itself can't be had
// here): the reply is a plain text made from the prompt and the conversation's messages, answered
// as {success, text, reply}, or with "stream": true as server-sent events, one
// data: {"content": piece} line per word, then data: [DONE], sent slowly as a model would.
package vidly.stubs

import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse

object AiRoutes {
    private val gson = Gson()

    fun install(server: StandInServer) {
        server.route("POST", "chat/ai") { call ->
            call.user ?: return@route unauthorized()
            val prompt = (call.json.get("prompt") ?: call.json.get("message"))?.asString.orEmpty()
            if (prompt.isBlank()) return@route json(400, mapOf("success" to false, "message" to "prompt is required"))
            val userTurns = call.json.getAsJsonArray("messages")
                ?.map { it.asJsonObject }
                ?.filter { it.get("role")?.asString == "user" }
                ?.map { it.get("content")?.asString.orEmpty() }
                ?: listOf(prompt)
            val earlier = userTurns.dropLast(1).lastOrNull()
            val reply = "پاسخ آزمایشی Vidly به «$prompt»: این گفتگو ${userTurns.size} پیام از شما دارد" +
                (if (earlier != null) " و پیام پیشین شما «$earlier» بود." else ".")
            if (call.json.get("stream")?.asBoolean != true) {
                return@route json(200, mapOf("success" to true, "text" to reply))
            }
            val events = reply.split(Regex("(?<= )"))
                .joinToString("") { "data: " + gson.toJson(mapOf("content" to it)) + "\n\n" } + "data: [DONE]\n\n"
            MockResponse()
                .setHeader("Content-Type", "text/event-stream")
                .setBody(events)
                .throttleBody(48, 40, TimeUnit.MILLISECONDS)
        }
    }
}
