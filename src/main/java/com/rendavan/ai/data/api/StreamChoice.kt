/*
 * Holds one choice from a streamed chunk, and its delta may be missing.
 */
package com.rendavan.ai.data.api

import com.rendavan.ai.data.model.ChatDelta

data class StreamChoice(val delta: ChatDelta? = null)
