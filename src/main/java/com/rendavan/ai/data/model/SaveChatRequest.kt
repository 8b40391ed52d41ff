/*
 * Request body holding a username, chat id, title and its StoredMessage list.
 */
package com.rendavan.ai.data.model

data class SaveChatRequest(
    val username: String,
    val id: String,
    val title: String,
    val messages: List<StoredMessage>
)
