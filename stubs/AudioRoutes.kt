// Stand-in for the Vidly backend's music and voice generation (api/music/generate and its
// fallback api/audio/generate): it makes a real WAV file of tones computed from the request (one
// note per letter of the prompt, pitched by the voice, as long as the asked duration, at most 30 s),
// serves it at files/audio/<id>.wav and answers {success, url, audioUrl}. Each generation costs the
// coins the app shows for its model (CreateMusicScreen's model list; other models at
// CreditCostManager's AUDIO/FAST price), deducted here; 402 INSUFFICIENT_CREDITS when short.
package vidly.stubs

import com.example.vidly.core.generation.GenerationQuality
import com.example.vidly.core.generation.GenerationType
import com.example.vidly.core.wallet.CreditCostManager
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.PI
import kotlin.math.pow
import kotlin.math.sin
import okio.Buffer
import okhttp3.mockwebserver.MockResponse

object AudioRoutes {
    /** The coins of each music model, as the audio studio lists them. */
    private val modelCosts = mapOf(
        "lyria-3-clip-preview" to 7, "openrouter/google/lyria-3-clip-preview" to 8,
        "lyria-3.5" to 14, "openrouter/google/lyria-3-pro-preview" to 16
    )

    /** Every generate request body the stand-in got from a signed-in user, in order (for tests). */
    val received: MutableList<com.google.gson.JsonObject> = java.util.Collections.synchronizedList(mutableListOf())

    fun cost(model: String): Int =
        modelCosts[model] ?: CreditCostManager().calculate(GenerationType.AUDIO, GenerationQuality.FAST)

    fun install(server: StandInServer) {
        val state = server.state
        val files = ConcurrentHashMap<String, ByteArray>()

        val generate = generate@{ call: Call ->
            val user = call.user ?: return@generate unauthorized()
            val json = call.json
            received += json
            fun field(name: String) = json.get(name)?.takeIf { !it.isJsonNull }?.asString
            val prompt = field("prompt")?.takeIf { it.isNotBlank() } ?: field("text").orEmpty()
            if (prompt.isBlank()) return@generate json(400, mapOf("success" to false, "message" to "prompt is required"))
            val model = call.query("model") ?: field("model") ?: "lyria-3-clip-preview"
            val price = cost(model)
            synchronized(state) {
                if (user.walletBalance < price) {
                    return@generate json(402, mapOf("success" to false, "error" to "INSUFFICIENT_CREDITS",
                        "message" to "402 INSUFFICIENT_CREDITS", "required" to price, "balance" to user.walletBalance))
                }
                user.walletBalance -= price
            }
            val seconds = field("duration")?.toIntOrNull()?.coerceIn(1, 30) ?: 10
            val id = UUID.randomUUID().toString()
            files[id] = tones(prompt, field("voice").orEmpty(), seconds)
            val url = server.baseUrl + "files/audio/$id.wav"
            json(200, mapOf("success" to true, "url" to url, "audioUrl" to url, "model" to model,
                "duration" to seconds, "cost" to price, "balance" to user.walletBalance))
        }
        server.route("POST", "api/music/generate", generate)
        server.route("POST", "api/audio/generate", generate)

        server.route("GET", "files/audio/([\\w-]+)\\.wav") { call ->
            val bytes = files[call.groups[0]] ?: return@route json(404, mapOf("success" to false, "message" to "no such file"))
            MockResponse().setHeader("Content-Type", "audio/wav").setBody(Buffer().write(bytes))
        }
    }

    /** 16-bit mono PCM at 8 kHz: a quarter-second note per letter of the prompt, in a loop. */
    fun tones(prompt: String, voice: String, seconds: Int): ByteArray {
        val rate = 8000
        val samples = rate * seconds
        val base = 196.0 * (1 + (voice.hashCode() and 3) / 4.0)
        val notes = prompt.filter { !it.isWhitespace() }.map { base * 2.0.pow((it.code % 12) / 12.0) }
        val out = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        out.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVE".toByteArray())
        out.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2)
            .putShort(2).putShort(16)
        out.put("data".toByteArray()).putInt(samples * 2)
        for (i in 0 until samples) {
            val note = notes[(i / (rate / 4)) % notes.size]
            out.putShort((sin(2 * PI * note * i / rate) * 0.4 * Short.MAX_VALUE).toInt().toShort())
        }
        return out.array()
    }
}
