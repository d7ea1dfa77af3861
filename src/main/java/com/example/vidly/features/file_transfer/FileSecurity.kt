/*
 * Hashes byte arrays with SHA-256 into lowercase hex, and compares two hex digests while ignoring
 * letter case.
 */
package com.example.vidly.features.file_transfer

import java.security.MessageDigest

object FileSecurity {
    fun calculateHash(data: ByteArray): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val hash = digest.digest(data)
        // Each byte becomes two hex digits, so every digest is 64 characters long.
        return hash.joinToString("") { "%02x".format(it) }
    }

    fun verifyFile(calculatedHash: String, expectedHash: String): Boolean {
        return calculatedHash.equals(expectedHash, ignoreCase = true)
    }
}
