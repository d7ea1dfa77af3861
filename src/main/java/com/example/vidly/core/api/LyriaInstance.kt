/*
 * One prompt entry inside a LyriaRequest's instances list.
 */
package com.example.vidly.core.api

data class LyriaInstance(
    val prompt: String
)
