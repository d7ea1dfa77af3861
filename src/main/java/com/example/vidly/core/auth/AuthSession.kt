/*
 * Keeps access and refresh tokens in one process-wide object, null until assigned.
 */
package com.example.vidly.core.auth

object AuthSession {
    var accessToken: String? = null
    var refreshToken: String? = null
}
