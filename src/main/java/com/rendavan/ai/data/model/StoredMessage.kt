/*
 * One saved message: id, role, content, optional image, and Long timestamp.
 */
package com.rendavan.ai.data.model

data class StoredMessage(
    val id: String,
    val role: String,
    val content: String,
    val image: String? = null,
    val timestamp: Long
)
