/*
 * A chat reply that may carry choices, an error, both, or neither.
 */
package com.rendavan.ai.data.model

data class ChatResponse(
    val choices: List<ChatChoice>? = null,
    val error: ErrorResponse? = null
)
