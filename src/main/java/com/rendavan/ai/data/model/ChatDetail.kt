/*
 * Holds a full chat with its stored messages, a string createdAt and a numeric updatedAt.
 */
package com.rendavan.ai.data.model

data class ChatDetail(
    val id: String,
    val title: String,
    val messages: List<StoredMessage>,
    val createdAt: String,
    val updatedAt: Long
)
