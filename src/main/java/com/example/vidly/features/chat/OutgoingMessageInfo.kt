/*
 * Pairs a numeric local id with a string client message id.
 */
package com.example.vidly.features.chat

data class OutgoingMessageInfo(val localId: Long, val clientMessageId: String)
