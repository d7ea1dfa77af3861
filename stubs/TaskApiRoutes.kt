// Stand-in for the third-party task API behind video edit (a Kie.ai-style market API:
// api/v1/jobs/createTask and api/v1/jobs/recordInfo). Like the real service it wants a Bearer
// key; it keeps the tasks in memory and renders each task's clip with VideoRoutes' encoder from
// its input (prompt, aspect_ratio, length, the first of image_urls) when the task is first read,
// so a task turns to "success" (resultJson with resultUrls) on its first poll, or to "fail" with
// failMsg when the clip cannot be made. It never calls the callback URL.
package vidly.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class Task(val id: String, val model: String, val input: JsonObject) {
    var state = "waiting"
    var resultUrl: String? = null
    var failMsg: String? = null
}

object TaskApiRoutes {
    val tasks = ConcurrentHashMap<String, Task>()

    fun install(server: StandInServer) {
        fun keyed(call: Call) = call.request.getHeader("Authorization")?.removePrefix("Bearer ")?.isNotBlank() == true

        server.route("POST", "api/v1/jobs/createTask") { call ->
            if (!keyed(call)) return@route json(401, mapOf("code" to 401, "msg" to "You do not have access permissions"))
            val model = call.json.get("model")?.asString
            val input = call.json.getAsJsonObject("input")
            if (model.isNullOrBlank() || input?.get("prompt") == null) return@route json(200, mapOf("code" to 422, "msg" to "model and input.prompt are required"))
            val task = Task(UUID.randomUUID().toString().replace("-", ""), model, input)
            tasks[task.id] = task
            json(200, mapOf("code" to 200, "msg" to "success", "data" to mapOf("taskId" to task.id)))
        }

        server.route("GET", "api/v1/jobs/recordInfo") { call ->
            if (!keyed(call)) return@route json(401, mapOf("code" to 401, "msg" to "You do not have access permissions"))
            val task = tasks[call.query("taskId")] ?: return@route json(200, mapOf("code" to 422, "msg" to "recordInfo is null"))
            synchronized(task) {
                if (task.state == "waiting") {
                    try {
                        val input = task.input
                        val image = input.getAsJsonArray("image_urls")?.firstOrNull()?.asString
                        val seconds = input.get("length")?.asString?.toIntOrNull() ?: 5
                        task.resultUrl = VideoRoutes.save(server, VideoRoutes.render(input.get("prompt").asString, input.get("aspect_ratio")?.asString, seconds, image))
                        task.state = "success"
                    } catch (e: Exception) {
                        task.failMsg = e.message ?: "render failed"
                        task.state = "fail"
                    }
                }
            }
            val result = task.resultUrl?.let { Gson().toJson(mapOf("resultUrls" to listOf(it))) }
            json(200, mapOf("code" to 200, "msg" to "success", "data" to mapOf(
                "taskId" to task.id, "model" to task.model, "state" to task.state, "resultJson" to result, "failMsg" to task.failMsg
            )))
        }
    }
}
