// Stand-in for the Vidly backend's image generation (the AI image service can't be had here): it
// draws a plain PNG computed from the request, and charges the app's own costs.
//
// POST api/image/generate (and the legacy api/ai/image): Bearer user; the picture is
//   - sized from aspectRatio ("W:H", else square) and quality: long side 256 px at 1K, 512 at 2K,
//     1024 at 4K (small on purpose);
//   - coloured from the prompt (and style): a diagonal gradient between two hues hashed from them;
//   - with reference images (data: URLs): editMode "inpaint" (picture + mask) keeps the picture and
//     paints the gradient where the mask is light; any other editMode blends the gradient over the
//     picture; no editMode (a face reference) frames the first reference in a corner.
//   Coins: CreditCostManager.calculate(IMAGE_EDIT if editMode else IMAGE, 4K→ULTRA, 2K→PRO,
//   else ECONOMY) is deducted from the wallet; 402 INSUFFICIENT_CREDITS when the wallet is short.
//   The answer depends on quality: 1K → the raw PNG bytes; 2K → JSON {image: {base64}}; 4K → a job
//   {jobId} whose GET api/generation/{jobId} (or legacy api/ai/image/jobs/{jobId}) is COMPLETED on
//   the first poll with a relative outputUrl, served by GET files/images/{jobId}.png without auth.
package vidly.stubs

import com.example.vidly.core.generation.GenerationQuality
import com.example.vidly.core.generation.GenerationType
import com.example.vidly.core.wallet.CreditCostManager
import com.google.gson.JsonObject
import java.awt.AlphaComposite
import java.awt.BasicStroke
import java.awt.GradientPaint
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO
import okhttp3.mockwebserver.MockResponse
import okio.Buffer

object ImageRoutes {
    /** Every image request body the stand-in accepted, in order (for tests). */
    val received: MutableList<JsonObject> = java.util.Collections.synchronizedList(mutableListOf())
    private val files = ConcurrentHashMap<String, ByteArray>()

    fun install(server: StandInServer) {
        val state = server.state
        val generate = { call: Call ->
            val user = call.user
            if (user == null) unauthorized() else {
                val body = call.json
                val quality = body.get("quality")?.asString ?: "1K"
                val edit = body.get("editMode")?.takeIf { !it.isJsonNull }?.asString
                val cost = CreditCostManager().calculate(
                    if (edit != null) GenerationType.IMAGE_EDIT else GenerationType.IMAGE,
                    when (quality) { "4K" -> GenerationQuality.ULTRA; "2K" -> GenerationQuality.PRO; else -> GenerationQuality.ECONOMY }
                )
                val charged = synchronized(state) {
                    (user.walletBalance >= cost).also { if (it) { user.walletBalance -= cost; user.aiUsageCount++ } }
                }
                if (!charged) {
                    json(402, mapOf("success" to false, "message" to "INSUFFICIENT_CREDITS", "required" to cost, "balance" to user.walletBalance))
                } else {
                    received += body
                    val png = draw(body, quality, edit)
                    when (quality) {
                        "4K" -> {
                            val jobId = "img-" + UUID.randomUUID()
                            files[jobId] = png
                            json(200, mapOf("success" to true, "jobId" to jobId, "status" to "QUEUED", "creditsUsed" to cost))
                        }
                        "2K" -> json(200, mapOf("success" to true, "creditsUsed" to cost,
                            "image" to mapOf("contentType" to "image/png", "base64" to Base64.getEncoder().encodeToString(png))))
                        else -> MockResponse().setResponseCode(200).setHeader("Content-Type", "image/png").setBody(Buffer().write(png))
                    }
                }
            }
        }
        server.route("POST", "api/image/generate", generate)
        server.route("POST", "api/ai/image", generate)

        val status = { call: Call ->
            val jobId = call.groups[0]
            when {
                call.user == null -> unauthorized()
                files.containsKey(jobId) -> json(200, mapOf("status" to "COMPLETED", "outputUrl" to "/files/images/$jobId.png"))
                else -> json(404, mapOf("status" to "FAILED", "errorMessage" to "job not found"))
            }
        }
        server.route("GET", "api/generation/(img-[\\w-]+)", status)
        server.route("GET", "api/ai/image/jobs/(img-[\\w-]+)", status)

        server.route("GET", "files/images/(img-[\\w-]+)\\.png") { call ->
            val png = files[call.groups[0]] ?: return@route json(404, mapOf("success" to false, "message" to "no such file"))
            MockResponse().setResponseCode(200).setHeader("Content-Type", "image/png").setBody(Buffer().write(png))
        }
    }

    private fun draw(body: JsonObject, quality: String, editMode: String?): ByteArray {
        val long = when (quality) { "4K" -> 1024; "2K" -> 512; else -> 256 }
        val ratio = Regex("(\\d+):(\\d+)").matchEntire(body.get("aspectRatio")?.asString ?: "")
        val (rw, rh) = ratio?.destructured?.let { (a, b) -> a.toInt().coerceAtLeast(1) to b.toInt().coerceAtLeast(1) } ?: (1 to 1)
        val w = if (rw >= rh) long else long * rw / rh
        val h = if (rw >= rh) long * rh / rw else long
        val prompt = body.get("prompt")?.asString.orEmpty()
        val style = body.get("style")?.asString.orEmpty()
        val hue = { s: String -> (s.hashCode().toLong() and 0xffff) / 65535f }
        val gradient = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB).apply {
            createGraphics().run {
                paint = GradientPaint(0f, 0f, java.awt.Color.getHSBColor(hue(prompt), 0.65f, 0.9f),
                    w.toFloat(), h.toFloat(), java.awt.Color.getHSBColor(hue(prompt + style), 0.75f, 0.55f))
                fillRect(0, 0, w, h)
                dispose()
            }
        }
        val refs = body.getAsJsonArray("referenceImages")?.mapNotNull { decode(it.asString) }.orEmpty()
        val out = if (refs.isEmpty()) gradient else BufferedImage(w, h, BufferedImage.TYPE_INT_RGB).also { img ->
            val g = img.createGraphics()
            when {
                editMode == "inpaint" && refs.size > 1 -> {
                    g.drawImage(refs[0], 0, 0, w, h, null)
                    val mask = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB).apply { createGraphics().run { drawImage(refs[1], 0, 0, w, h, null); dispose() } }
                    for (y in 0 until h) for (x in 0 until w) {
                        val m = mask.getRGB(x, y)
                        if (((m shr 16 and 0xff) + (m shr 8 and 0xff) + (m and 0xff)) / 3 > 127) img.setRGB(x, y, gradient.getRGB(x, y))
                    }
                }
                editMode != null -> {
                    g.drawImage(refs[0], 0, 0, w, h, null)
                    g.composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f)
                    g.drawImage(gradient, 0, 0, null)
                }
                else -> {
                    g.drawImage(gradient, 0, 0, null)
                    val fw = w / 3; val fh = h / 3
                    g.drawImage(refs[0], w - fw - 8, 8, fw, fh, null)
                    g.color = java.awt.Color.WHITE
                    g.stroke = BasicStroke(3f)
                    g.drawRect(w - fw - 8, 8, fw, fh)
                }
            }
            g.dispose()
        }
        return ByteArrayOutputStream().also { ImageIO.write(out, "png", it) }.toByteArray()
    }

    /** A data: URL's picture, or null when it is not one ImageIO can read. */
    private fun decode(dataUrl: String): BufferedImage? = runCatching {
        ImageIO.read(ByteArrayInputStream(Base64.getMimeDecoder().decode(dataUrl.substringAfter("base64,"))))
    }.getOrNull()
}
