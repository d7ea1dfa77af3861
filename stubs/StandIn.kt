// Stand-in for the Vidly backend: one small in-memory program that answers the app's REST calls
// and its chat WebSocket, for the tests, the start (Launch) and a person trying the app. It is not
// the real service; every answer is computed from the request and the state kept here.
//
// On its own:  mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=vidly.stubs.StandInKt
//              (-Dvidly.stub.port=8080 sets the port)
package vidly.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.InetAddress
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/** One request as a route sees it: the path's groups, the JSON body and the caller's user. */
class Call(val request: RecordedRequest, val groups: List<String>, private val state: StandInState) {
    val body: ByteArray by lazy { request.body.readByteArray() }
    val json: JsonObject by lazy {
        runCatching { JsonParser.parseString(String(body)).asJsonObject }.getOrElse { JsonObject() }
    }
    /** The user of the request's Bearer token, or null. */
    val user: StandInUser? get() = state.userForAuthorization(request.getHeader("Authorization"))
    fun query(name: String): String? = request.requestUrl?.queryParameter(name)
}

class StandInServer {
    val state = StandInState()
    private val server = MockWebServer()
    private val routes = mutableListOf<Triple<String, Regex, (Call) -> MockResponse>>()

    val baseUrl: String get() = server.url("/").toString()
    val chatUrl: String get() = baseUrl.replaceFirst("http", "ws") + "ws"

    init {
        AuthRoutes.install(this)
        AiRoutes.install(this)
        AudioRoutes.install(this)
        VideoRoutes.install(this)
        TaskApiRoutes.install(this)
        WalletRoutes.install(this)
        ImageRoutes.install(this)
        ChatRoutes.install(this)
    }

    fun route(method: String, path: String, handler: (Call) -> MockResponse) {
        routes += Triple(method, Regex(path), handler)
    }

    fun start(port: Int = 0): StandInServer {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.requestUrl?.encodedPath?.trimStart('/') ?: ""
                if (request.getHeader("Upgrade").equals("websocket", ignoreCase = true)) {
                    return ChatRelay.upgrade(this@StandInServer, request)
                }
                for ((method, pattern, handler) in routes) {
                    val match = pattern.matchEntire(path) ?: continue
                    if (method != request.method) continue
                    return try {
                        handler(Call(request, match.groupValues.drop(1), state))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        json(500, mapOf("success" to false, "message" to "500 ${e.message}"))
                    }
                }
                return json(404, mapOf("success" to false, "message" to "Not found: ${request.method} /$path"))
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), port)
        return this
    }

    fun shutdown() = server.shutdown()
}

private val gson = Gson()

fun json(code: Int, body: Any): MockResponse = MockResponse()
    .setResponseCode(code)
    .setHeader("Content-Type", "application/json")
    .setBody(gson.toJson(body))

fun unauthorized(): MockResponse = json(401, mapOf("success" to false, "message" to "401 UNAUTHORIZED"))

/** The stand-in the tests and the start share, started once; their `backend` points the app's settings at it. */
object StandIn {
    val server: StandInServer by lazy { StandInServer().start() }
}

fun main() {
    val server = StandInServer().start(System.getProperty("vidly.stub.port", "8080").toInt())
    println("Vidly stand-in backend: REST ${server.baseUrl}  chat ${server.chatUrl}")
    println("Point the app at it with -Dvidly.backend.url=${server.baseUrl} -Dvidly.chat.url=${server.chatUrl}")
    Thread.currentThread().join()
}
