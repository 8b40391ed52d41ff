/*
 * One chat turn, made of a role string and its text content.
 */
package com.rendavan.ai.data.model

data class ChatMessage(
    val role: String,
    val content: String
)
