/*
 * Keeps an archive of at most ten voice recordings. Each added file is copied into a VoiceProfiles
 * folder in internal storage, and the list of profiles is stored as one Gson JSON string in
 * SharedPreferences. Every change reads the whole list with getVoiceProfiles, edits a copy and
 * writes it all back through saveProfiles. New profiles go to the front, and selectVoiceProfile
 * leaves at most one profile flagged as selected.
 */
package com.example.vidly.core.storage

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File

class VoiceProfileArchiveManager(private val context: Context) {

    companion object {
        private const val TAG = "VoiceArchiveManager"
        private const val PREFS_NAME = "vidly_voice_profiles_prefs"
        private const val KEY_PROFILES_JSON = "voice_profiles_json"
        /**
         * The check is size >= limit, so an add with nine stored succeeds and one with ten is
         * refused.
         */
        const val MAX_PROFILES_LIMIT = 10
    }

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()

    private fun getProfilesFolder(): File {
        val folder = File(context.filesDir, "VoiceProfiles")
        if (!folder.exists()) {
            folder.mkdirs()
        }
        return folder
    }

    /**
     * Yields an empty list when nothing is stored, the JSON is null or parsing throws; the error
     * is only logged.
     */
    fun getVoiceProfiles(): List<VoiceProfile> {
        return try {
            val json = prefs.getString(KEY_PROFILES_JSON, null) ?: return emptyList()
            // TypeToken keeps the List<VoiceProfile> element type, which a plain class literal
            // would lose to erasure.
            val type = object : TypeToken<List<VoiceProfile>>() {}.type
            gson.fromJson(json, type) ?: emptyList()
        } catch (e: Exception) {
            Log.e(TAG, "Error reading voice profiles", e)
            emptyList()
        }
    }

    fun getSelectedVoiceProfile(): VoiceProfile? {
        return getVoiceProfiles().firstOrNull { it.isSelected }
    }

    /**
     * Returns a success flag and a Persian user-facing message; capacity is checked first, then
     * the source file, before anything is copied.
     */
    fun addVoiceProfile(title: String, sourceFile: File, durationSec: Int = 15): Pair<Boolean, String> {
        val currentProfiles = getVoiceProfiles().toMutableList()
        if (currentProfiles.size >= MAX_PROFILES_LIMIT) {
            return Pair(false, "ظرفیت آرشیو ۱۰ صدا پر است. لطفاً ابتدا یکی از صداهای قبلی را حذف کنید.")
        }

        if (!sourceFile.exists() || sourceFile.length() <= 0L) {
            return Pair(false, "فایل صوتی ورودی معتبر نیست یا خالی است.")
        }

        try {
            val id = "voice_${System.currentTimeMillis()}"
            // A file with no extension is stored as mp3, e.g. clip becomes voice_<millis>.mp3,
            // while a.wav keeps wav.
            val extension = sourceFile.extension.ifBlank { "mp3" }
            val targetFileName = "$id.$extension"
            val targetFile = File(getProfilesFolder(), targetFileName)

            // Copy source file to application's persistent private directory
            sourceFile.copyTo(targetFile, overwrite = true)

            // A blank title gets a number one past the count before insertion, e.g. three stored
            // profiles give number 4.
            val newProfile = VoiceProfile(
                id = id,
                title = title.ifBlank { "نمونه صدای ${currentProfiles.size + 1}" },
                localFilePath = targetFile.absolutePath,
                durationSec = durationSec,
                createdAt = System.currentTimeMillis(),
                isSelected = false
            )

            // Insert new voice profile at the top of the list
            currentProfiles.add(0, newProfile)
            saveProfiles(currentProfiles)

            Log.i(TAG, "Voice profile added successfully: ${newProfile.title} at ${targetFile.absolutePath}")
            return Pair(true, "نمونه صدا با موفقیت در آرشیو محلی ذخیره شد")
        } catch (e: Exception) {
            Log.e(TAG, "Error adding voice profile", e)
            return Pair(false, "خطا در ذخیره\u200cسازی فایل صوتی: ${e.message}")
        }
    }

    /**
     * Returns false only for an unknown id; a failure removing the file is logged and the entry is
     * still dropped.
     */
    fun deleteVoiceProfile(id: String): Boolean {
        val currentProfiles = getVoiceProfiles().toMutableList()
        val targetProfile = currentProfiles.firstOrNull { it.id == id } ?: return false

        // Delete from local disk
        try {
            val localFile = File(targetProfile.localFilePath)
            if (localFile.exists()) {
                localFile.delete()
            }
        } catch (e: Exception) {
            Log.w(TAG, "Error deleting physical file for voice profile $id: ${e.message}")
        }

        // Delete from prefs list
        currentProfiles.removeAll { it.id == id }
        saveProfiles(currentProfiles)

        Log.i(TAG, "Voice profile $id deleted successfully")
        return true
    }

    /**
     * Rejects blank titles and stores the trimmed title.
     */
    fun renameVoiceProfile(id: String, newTitle: String): Boolean {
        if (newTitle.isBlank()) return false
        val currentProfiles = getVoiceProfiles().toMutableList()
        val index = currentProfiles.indexOfFirst { it.id == id }
        if (index == -1) return false

        val p = currentProfiles[index]
        currentProfiles[index] = p.copy(title = newTitle.trim())
        saveProfiles(currentProfiles)
        return true
    }

    fun selectVoiceProfile(id: String?): Boolean {
        val currentProfiles = getVoiceProfiles()
        // Null clears every flag, and so does an id that matches no profile; the method returns
        // true either way.
        val updatedProfiles = currentProfiles.map {
            it.copy(isSelected = (id != null && it.id == id))
        }
        saveProfiles(updatedProfiles)
        return true
    }

    /**
     * Errors here are only logged, so callers report success even if the list was not serialized.
     */
    private fun saveProfiles(list: List<VoiceProfile>) {
        try {
            val json = gson.toJson(list)
            prefs.edit().putString(KEY_PROFILES_JSON, json).apply()
        } catch (e: Exception) {
            Log.e(TAG, "Error saving voice profiles", e)
        }
    }
}
