/*
 * Carries the data URL on success, or an error message otherwise.
 */
package com.example.vidly.core.media

data class UploadResult(
    val success: Boolean,
    val base64DataUrl: String? = null,
    val progressPercentage: Int = 100,
    val errorMessage: String? = null
)
