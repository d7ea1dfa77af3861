/*
 * Carries a success flag and a required message; fileUrl is null unless given.
 */
package com.example.vidly.core.model

data class GenerationResult(val success: Boolean, val fileUrl: String? = null, val message: String)
