/*
 * Holds a piece of streamed text, which is null when the chunk carries no content.
 */
package com.rendavan.ai.data.model

data class ChatDelta(val content: String? = null)
