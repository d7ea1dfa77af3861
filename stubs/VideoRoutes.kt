// Stand-in for the Vidly backend's video generation (api/ai/video and its image-to-video twin, the
// job status, the file download, api/ai/video/veo) and for Runway's v1/text_to_video. No video
// model can be had here: each request gets a short real MP4 (H.264 by jcodec, 1 frame a second)
// computed from it: its length, its aspect ratio, colours from the prompt's words, and frames
// zooming into the reference image (or a reference video's first frame) when one is sent. Coins are checked and taken by the app's own
// prices (CreditCostManager.calculateVideoCost), 402 when short; a job that fails gives them back.
package vidly.stubs

import com.example.vidly.core.wallet.CreditCostManager
import com.google.gson.JsonObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.File
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import java.nio.ByteBuffer
import org.jcodec.api.awt.AWTFrameGrab
import org.jcodec.api.awt.AWTSequenceEncoder
import org.jcodec.common.io.ByteBufferSeekableByteChannel

class VideoJob(val id: String, val user: StandInUser, val cost: Long, val request: JsonObject) {
    var polls = 0
    var videoUrl: String? = null
    var error: String? = null
}

object VideoRoutes {
    /** What the video routes were sent, in order: (path, JSON body). */
    val received = CopyOnWriteArrayList<Pair<String, JsonObject>>()
    val jobs = ConcurrentHashMap<String, VideoJob>()
    private val files = ConcurrentHashMap<String, ByteArray>()
    private val prices = CreditCostManager()

    /** Keeps a rendered clip; its download URL on [server]. */
    fun save(server: StandInServer, bytes: ByteArray): String {
        val id = UUID.randomUUID().toString().take(12)
        files[id] = bytes
        return "${server.baseUrl}api/ai/video/files/$id.mp4"
    }

    fun install(server: StandInServer) {
        val state = server.state

        fun save(bytes: ByteArray): String = save(server, bytes)

        /** Takes the price from the wallet, or answers 402; null when paid. */
        fun charge(user: StandInUser, cost: Long): MockResponse? = synchronized(state) {
            if (user.walletBalance < cost) {
                json(402, mapOf("success" to false, "message" to "INSUFFICIENT_CREDITS", "required" to cost, "balance" to user.walletBalance))
            } else {
                user.walletBalance -= cost
                null
            }
        }

        // The job is rendered when it is first polled, so it turns complete after one poll.
        server.route("POST", "api/ai/video(?:/image-to-video)?") { call ->
            val user = call.user ?: return@route unauthorized()
            val body = call.json
            received += call.request.path.orEmpty() to body
            val prompt = body.str("prompt") ?: return@route json(400, mapOf("success" to false, "message" to "prompt is required"))
            val cost = prices.calculateVideoCost(body.str("model"), body.str("resolution"), body.int("duration") ?: 8)
            if (cost < 0) return@route json(400, mapOf("success" to false, "message" to "model does not offer this resolution"))
            charge(user, cost.toLong())?.let { return@route it }
            val job = VideoJob("vj-" + UUID.randomUUID().toString().take(8), user, cost.toLong(), body)
            jobs[job.id] = job
            json(202, mapOf("success" to true, "jobId" to job.id, "status" to "processing", "prompt" to prompt))
        }

        server.route("GET", "api/ai/video/jobs/([\\w-]+)") { call ->
            val user = call.user ?: return@route unauthorized()
            val job = jobs[call.groups[0]]?.takeIf { it.user == user }
                ?: return@route json(404, mapOf("success" to false, "message" to "job not found"))
            synchronized(job) {
                job.polls++
                if (job.videoUrl == null && job.error == null) {
                    try {
                        val reference = job.request.getAsJsonArray("referenceImages")?.firstOrNull()?.asString
                        job.videoUrl = save(render(job.request.str("prompt")!!, job.request.str("aspectRatio"), job.request.int("duration") ?: 8, reference))
                    } catch (e: Exception) {
                        job.error = e.message ?: "render failed"
                        synchronized(state) { user.walletBalance += job.cost }
                    }
                }
            }
            if (job.error != null) json(200, mapOf("jobId" to job.id, "status" to "failed", "error" to job.error))
            else json(200, mapOf("jobId" to job.id, "status" to "completed", "videoUrl" to job.videoUrl))
        }

        server.route("GET", "api/ai/video/files/([\\w-]+)\\.mp4") { call ->
            val bytes = files[call.groups[0]] ?: return@route json(404, mapOf("success" to false, "message" to "no such file"))
            MockResponse().setResponseCode(200).setHeader("Content-Type", "video/mp4").setBody(Buffer().write(bytes))
        }

        server.route("POST", "api/ai/video/veo") { call ->
            val user = call.user ?: return@route unauthorized()
            val body = call.json
            received += call.request.path.orEmpty() to body
            val instance = body.getAsJsonArray("instances")?.firstOrNull()?.asJsonObject
            val prompt = instance?.str("prompt") ?: return@route json(400, mapOf("success" to false, "message" to "prompt is required"))
            val parameters = body.getAsJsonObject("parameters") ?: JsonObject()
            val duration = parameters.int("durationSeconds") ?: 5
            charge(user, prices.calculateVideoCost(null, null, duration).toLong())?.let { return@route it }
            // Only an inline (data URL) picture can be read here; a device path is not.
            val image = instance.str("image")?.takeIf { it.startsWith("data:") }
            val url = save(render(prompt, parameters.str("aspectRatio"), duration, image))
            json(200, mapOf("generatedVideos" to listOf(mapOf("url" to url, "uri" to url)), "output" to listOf(url)))
        }

        // Runway's stand-in: like the real service it needs an API key, and the app's placeholder
        // ("YOUR_…") is none, so it refuses it. The app reads output[0] of the reply.
        server.route("POST", "v1/text_to_video") { call ->
            val key = call.request.getHeader("Authorization")?.removePrefix("Bearer ")
            if (key.isNullOrBlank() || key.startsWith("YOUR_")) return@route json(401, mapOf("error" to "invalid API key"))
            val body = call.json
            received += call.request.path.orEmpty() to body
            val prompt = body.str("promptText") ?: return@route json(400, mapOf("error" to "promptText is required"))
            val url = save(render(prompt, body.str("ratio"), body.int("duration") ?: 5, null))
            json(200, mapOf("id" to UUID.randomUUID().toString(), "status" to "SUCCEEDED", "output" to listOf(url)))
        }
    }

    private fun JsonObject.str(name: String): String? = get(name)?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotBlank() }
    private fun JsonObject.int(name: String): Int? = get(name)?.takeIf { it.isJsonPrimitive }?.asString?.toIntOrNull()

    /**
     * A clip of [seconds] frames at 1 fps, 128 px on its long side at the requested ratio ("9:16",
     * "720:1280"...): colour bands from the prompt's words sliding by, or the reference picture
     * (or a reference video's first frame) zooming in. An unreadable reference fails the render.
     */
    fun render(prompt: String, ratio: String?, seconds: Int, referenceDataUrl: String?): ByteArray {
        val (rw, rh) = Regex("(\\d+)\\s*:\\s*(\\d+)").find(ratio ?: "")?.destructured?.let { (w, h) -> w.toDouble() to h.toDouble() } ?: (16.0 to 9.0)
        val long = 128
        val short = (long * minOf(rw, rh) / maxOf(rw, rh)).toInt().coerceAtLeast(16) / 2 * 2
        val (w, h) = if (rw >= rh) long to short else short to long
        val reference = referenceDataUrl?.let {
            val bytes = Base64.getDecoder().decode(it.substringAfter("base64,"))
            ImageIO.read(ByteArrayInputStream(bytes)) ?: firstFrame(bytes) ?: throw IllegalArgumentException("reference image is not a picture")
        }
        val colours = prompt.split(Regex("\\s+")).filter { it.isNotBlank() }
            .map { Color.getHSBColor((it.hashCode() and 0xffff) / 65535f, 0.7f, 0.9f) }.ifEmpty { listOf(Color.GRAY) }
        val frames = seconds.coerceIn(1, 20)
        val out = File.createTempFile("standin-video", ".mp4")
        try {
            val encoder = AWTSequenceEncoder.createSequenceEncoder(out, 1)
            for (f in 0 until frames) {
                val frame = BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR)
                val g = frame.createGraphics()
                if (reference != null) {
                    val zoom = 1.0 + 0.05 * f
                    val dw = (w * zoom).toInt(); val dh = (h * zoom).toInt()
                    g.drawImage(reference, (w - dw) / 2, (h - dh) / 2, dw, dh, null)
                } else {
                    val band = maxOf(1, w / colours.size)
                    for (x in 0 until w step band) {
                        g.color = colours[(x / band + f) % colours.size]
                        g.fillRect(x, 0, band, h)
                    }
                }
                g.dispose()
                encoder.encodeImage(frame)
            }
            encoder.finish()
            return out.readBytes()
        } finally {
            out.delete()
        }
    }

    /** The first frame of an MP4, or null when [bytes] are no video jcodec can read. */
    private fun firstFrame(bytes: ByteArray): BufferedImage? = runCatching {
        AWTFrameGrab.getFrame(ByteBufferSeekableByteChannel.readFromByteBuffer(ByteBuffer.wrap(bytes)), 0)
    }.getOrNull()
}
