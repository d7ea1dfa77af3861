/*
 * Stores the whole AI chat list as one JSON string under a single key in a private
 * SharedPreferences file, and reads it back. Save and load failures are logged and swallowed; a
 * failed load returns an empty list.
 */
package com.example.vidly.core.ai

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class AiHistoryManager(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("vidly_ai_history", Context.MODE_PRIVATE)
    private val gson = Gson()

    fun saveHistory(messages: List<AiMessage>) {
        // Copies the list so that serialization works on a fixed snapshot even if the caller's
        // list changes.
        val snapshot = messages.toList()
        try {
            val json = gson.toJson(snapshot)
            prefs.edit().putString("chat_history", json).apply()
        } catch (e: Exception) {
            Log.e("AiHistoryManager", "Error saving history", e)
        }
    }

    fun getHistory(): List<AiMessage> {
        val json = prefs.getString("chat_history", null) ?: return emptyList()
        val type = object : TypeToken<List<AiMessage>>() {}.type
        return try {
            gson.fromJson(json, type)
        } catch (e: Exception) {
            Log.e("AiHistoryManager", "Error loading history", e)
            emptyList()
        }
    }

    fun clearHistory() {
        // Removes every key in this preferences file.
        prefs.edit().clear().apply()
    }
}
