/*
 * Wraps the ordered list of chat messages in a single messages field.
 */
package com.rendavan.ai.data.model

data class ChatRequest(val messages: List<ChatMessage>)
