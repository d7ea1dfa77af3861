/*
 * Runway reply carrying an id, a status and a list of output strings, all of them nullable.
 */
package com.example.vidly.core.api

data class RunwayResponse(
    val id: String?,
    val status: String?,
    val output: List<String>? = null
)
