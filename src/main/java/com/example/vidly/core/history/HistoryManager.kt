/*
 * Stores history items, drafts and chat prompt logs as Gson JSON lists in two private
 * SharedPreferences files. Each write reads the whole list, changes it in memory and writes it all
 * back, which keeps the newest entries at index 0. History and logs share vidly_history under the
 * keys items and logs, while drafts live in vidly_drafts with one entry per projectId. Deleting
 * history entries also deletes their files on disk.
 */
package com.example.vidly.core.history

import android.content.Context
import android.content.SharedPreferences

import com.example.vidly.core.generation.image.DraftProject
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.File

class HistoryManager(private val context: Context) {

    private val prefs = context.getSharedPreferences(
        "vidly_history",
        Context.MODE_PRIVATE
    )

    private val draftPrefs = context.getSharedPreferences(
        "vidly_drafts",
        Context.MODE_PRIVATE
    )

    private val gson = Gson()
    companion object {

        // Limit shared by the history list and the prompt log.
        private const val MAX_HISTORY_ITEMS = 1000
    }
    fun add(item: HistoryItem) {

        val list = getAll().toMutableList()

        list.add(0, item)

        // Drop the oldest entry once the cap is exceeded
        if (list.size > MAX_HISTORY_ITEMS) {

            // Only the last and oldest entry is removed; one add grows the list by one, so 1001
            // items become 1000.
            list.removeAt(list.size - 1)

        }

        save(list)

    }

    /**
     * Records a generated result by its url or path, titled with the start of its prompt.
     */
    fun addToHistory(type: String, prompt: String, resultUrl: String) {
        val now = System.currentTimeMillis()
        // The timestamp serves as both id and createdAt, and delete and updateItemStatus act on
        // every entry with an equal id.
        add(HistoryItem(now, prompt.take(35), resultUrl, null, type, "", "", now))
    }

    /**
     * Stores a generation record as a history item, newest first like add.
     */
    fun saveRecord(record: GenerationRecord) {
        // createdAt doubles as the id, and a null ref becomes an empty style.
        add(
            HistoryItem(
                id = record.createdAt,
                title = record.prompt,
                filePath = record.filePath,
                thumbnailPath = null,
                type = record.type,
                style = record.ref.orEmpty(),
                duration = "",
                createdAt = record.createdAt
            )
        )
    }

    /**
     * Settles the entry added before its generation ran: its status, and its file when one was made.
     */
    fun updateItemStatus(id: Long, status: HistoryItem.Status, uri: String? = null) {
        // Every entry with a matching id is rewritten. A null uri keeps the existing filePath, and
        // an unknown id saves the list unchanged.
        save(getAll().map { if (it.id == id) it.copy(status = status, filePath = uri ?: it.filePath) else it })
    }

    fun getAll(): List<HistoryItem> {
        val json = prefs.getString("items", null) ?: return emptyList()
        val type = object : TypeToken<List<HistoryItem>>() {}.type
        // fromJson gives null for a blank stored string, which falls back to an empty list.
        return gson.fromJson(json, type) ?: emptyList()
    }

    fun delete(id: Long) {
        val list = getAll()
        val itemToDelete = list.find { it.id == id }
        // The file is deleted before the list is saved; an exception while deleting is only
        // printed, and the entry is still removed.
        itemToDelete?.filePath?.let { path ->
            try {
                val file = File(path)
                if (file.exists()) file.delete()
            } catch (e: Exception) {
                println("DELETE FILE ERROR = ${e.message}")
            }
        }
        save(list.filterNot { it.id == id })
    }

    fun deleteMultiple(ids: List<Long>) {
        val list = getAll()
        val toDelete = mutableListOf<HistoryItem>()
        // Collects the entries whose id is in ids; ids that match no entry are ignored.
        toDelete.addAll(list.filter { ids.contains(it.id) })
        toDelete.forEach { item ->
            item.filePath?.let { path ->
                try {
                    val file = File(path)
                    if (file.exists()) file.delete()
                } catch (e: Exception) {
                    println("DELETE MULTIPLE ERROR = ${e.message}")
                }
            }
        }
        save(list.filterNot { ids.contains(it.id) })
    }

    private fun save(list: List<HistoryItem>) {
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so a
        // following getAll already sees the new list.
        prefs.edit().putString("items", gson.toJson(list)).apply()
    }

    fun saveDraft(draft: DraftProject) {

        val list = getAllDrafts().toMutableList()

        // Dropping any draft with the same projectId first makes this an upsert that moves the
        // draft to the front with a fresh updatedAt.
        list.removeAll { it.projectId == draft.projectId }

        list.add(
            0,
            draft.copy(
                updatedAt = System.currentTimeMillis()
            )
        )

        draftPrefs.edit()
            .putString("draft_items", gson.toJson(list))
            .apply()

    }

    fun getAllDrafts(): List<DraftProject> {

        val json =
            draftPrefs.getString("draft_items", null)
                ?: return emptyList()

        val type =
            object : TypeToken<List<DraftProject>>() {}.type

        return gson.fromJson(json, type) ?: emptyList()

    }

    fun getDraftById(projectId: String): DraftProject? {

        return getAllDrafts().firstOrNull {
            it.projectId == projectId
        }

    }

    fun deleteDraft(projectId: String) {

        val list = getAllDrafts()

        // An unknown projectId writes the list back unchanged.
        draftPrefs.edit()
            .putString(
                "draft_items",
                gson.toJson(
                    list.filterNot {
                        it.projectId == projectId
                    }
                )
            )
            .apply()

    }

    /**
     * Logs a prompt sent from the AI chat, newest first, apart from the media items so the gallery
     * lists only media. Capped like the history.
     */
    fun addLog(text: String) {
        val type = object : TypeToken<List<String>>() {}.type
        val logs: MutableList<String> = prefs.getString("logs", null)?.let { gson.fromJson(it, type) } ?: mutableListOf()
        logs.add(0, text)
        // take keeps only the newest entries, so 1001 logs are saved as 1000.
        prefs.edit().putString("logs", gson.toJson(logs.take(MAX_HISTORY_ITEMS))).apply()
    }
}
