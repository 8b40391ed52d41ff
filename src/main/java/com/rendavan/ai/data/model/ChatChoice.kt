/*
 * One response choice, carrying either a full message, a streaming delta, or both.
 */
package com.rendavan.ai.data.model

data class ChatChoice(
    val message: ChatMessage? = null,
    val delta: ChatDelta? = null
)
