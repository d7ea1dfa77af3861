/*
 * Turns streamed server-sent event lines into JSON objects and passes the text pulled from each
 * object to a suspend callback. processLine collects "data:" payloads in eventBuffer and moves
 * them to jsonFragmentBuffer when a blank line ends the event or a payload ends with "}". It then
 * parses every complete brace-balanced object and keeps any unfinished tail for later calls. Both
 * buffers persist between calls, so one instance serves one stream, and finalFlush handles
 * whatever remains at the end.
 */
package com.example.vidly.core.ai

import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * The callback runs once for each parsed object whose content extraction gives a non-null string,
 * in stream order.
 */
class VidlySseParser(private val onContentReceived: suspend (String) -> Unit) {
    private val eventBuffer = StringBuilder()
    private val jsonFragmentBuffer = StringBuilder()

    /**
     * Returns true only for a "[DONE]" payload and false otherwise, including for blank and
     * ignored lines.
     */
    suspend fun processLine(line: String): Boolean {
        if (line.isEmpty()) {
            if (eventBuffer.isNotEmpty()) {
                jsonFragmentBuffer.append(eventBuffer)
                eventBuffer.setLength(0)
                tryParseJsonFragments()
            }
            return false
        }

        if (line.startsWith("data:", ignoreCase = true)) {
            // Removes the five-character prefix and at most one space, so "data: {}" gives "{}"
            // while "data:  x" keeps " x".
            val payload = line.substring(5).let { if (it.startsWith(" ")) it.substring(1) else it }
            if (payload == "[DONE]") return true

            // Several data lines in one event are joined with newlines, as the event format
            // requires.
            if (eventBuffer.isNotEmpty()) eventBuffer.append("\n")
            eventBuffer.append(payload)

            // Flushes early so an object that ends on this line is emitted without waiting for the
            // blank line; if the braces are still unbalanced, the text simply stays buffered.
            if (payload.trimEnd().endsWith("}")) {
                jsonFragmentBuffer.append(eventBuffer)
                eventBuffer.setLength(0)
                tryParseJsonFragments()
            }
        } else if (!line.contains(":")) {
            // Lines without a "data:" prefix are ignored
        }
        return false
    }

    /**
     * Call once after the stream ends so that a last event with no closing blank line is still
     * parsed.
     */
    suspend fun finalFlush() {
        if (eventBuffer.isNotEmpty()) {
            jsonFragmentBuffer.append(eventBuffer)
            eventBuffer.setLength(0)
        }
        tryParseJsonFragments()
    }

    private suspend fun tryParseJsonFragments() {
        var content = jsonFragmentBuffer.toString()
        
        while (content.isNotEmpty()) {
            // Find the start of a JSON object
            val start = content.indexOf('{')
            if (start == -1) {
                // If there's no '{', we can clear the buffer if it's too large without any hope
                if (content.length > 1000) jsonFragmentBuffer.setLength(0)
                break
            }

            // Find the end of the JSON object, handling nested braces and strings
            val end = findEndOfJsonObject(content, start)
            if (end == -1) {
                // Incomplete JSON object, wait for more data
                break
            }

            val jsonStr = content.substring(start, end)
            val text = try {
                val json = JsonParser.parseString(jsonStr).asJsonObject
                extractContent(json)
            } catch (e: Exception) {
                // If parsing fails despite balanced braces, it's probably malformed; skip this part
                null
            }
            
            // Remove the processed JSON part from buffer
            jsonFragmentBuffer.delete(0, end)
            text?.let { onContentReceived(it) }
            content = jsonFragmentBuffer.toString()
        }
    }

    /**
     * Returns the index just past the matching '}', or -1; quotes toggle string mode and a
     * backslash skips the next character, so {"a":"}"} starting at 0 returns 9.
     */
    private fun findEndOfJsonObject(text: String, start: Int): Int {
        var braceCount = 0
        var inString = false
        var escaped = false
        
        for (i in start until text.length) {
            val c = text[i]
            if (escaped) {
                escaped = false
                continue
            }
            if (c == '\\') {
                escaped = true
                continue
            }
            if (c == '"') {
                inString = !inString
                continue
            }
            if (!inString) {
                if (c == '{') braceCount++
                else if (c == '}') {
                    braceCount--
                    if (braceCount == 0) return i + 1
                }
            }
        }
        return -1
    }

    /**
     * The first matching format wins, and only the first choice is checked; a field of an
     * unexpected JSON type throws, and the caller treats that object as skipped.
     */
    private fun extractContent(json: JsonObject): String? {
        // Common formats:
        // Format 1: {"content": "..."}
        if (json.has("content") && !json.get("content").isJsonNull) return json.get("content").asString
        
        // Format 2: {"text": "..."}
        if (json.has("text") && !json.get("text").isJsonNull) return json.get("text").asString
        
        // Format 3: OpenAI-style {"choices": [{"delta": {"content": "..."}}]}
        if (json.has("choices")) {
            val choices = json.getAsJsonArray("choices")
            if (choices.size() > 0) {
                val choice = choices[0].asJsonObject
                if (choice.has("delta")) {
                    val delta = choice.getAsJsonObject("delta")
                    if (delta.has("content") && !delta.get("content").isJsonNull) return delta.get("content").asString
                } else if (choice.has("text")) {
                    if (!choice.get("text").isJsonNull) return choice.get("text").asString
                } else if (choice.has("message")) {
                    val message = choice.getAsJsonObject("message")
                    if (message.has("content") && !message.get("content").isJsonNull) return message.get("content").asString
                }
            }
        }

        return null
    }
}
