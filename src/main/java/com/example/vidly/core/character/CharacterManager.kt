/*
 * Stores character profiles as one JSON list under a single private preferences key; each write
 * reads the whole list, changes it and rewrites it with apply.
 */
package com.example.vidly.core.character

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class CharacterManager(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences("vidly_characters", Context.MODE_PRIVATE)
    private val gson = Gson()

    fun saveCharacter(character: CharacterProfile) {
        val list = getAllCharacters().toMutableList()
        // Dropping any same-id entry before inserting at the front makes saving an upsert that
        // moves the profile to index 0.
        list.removeAll { it.id == character.id }
        list.add(0, character)
        prefs.edit().putString("character_items", gson.toJson(list)).apply()
    }

    fun getAllCharacters(): List<CharacterProfile> {
        val json = prefs.getString("character_items", null) ?: return emptyList()
        val type = object : TypeToken<List<CharacterProfile>>() {}.type
        // A null result from Gson yields an empty list.
        return gson.fromJson(json, type) ?: emptyList()
    }

    fun getCharacterById(id: String): CharacterProfile? {
        return getAllCharacters().find { it.id == id }
    }

    fun deleteCharacter(id: String) {
        val list = getAllCharacters().filter { it.id != id }
        prefs.edit().putString("character_items", gson.toJson(list)).apply()
    }
}
