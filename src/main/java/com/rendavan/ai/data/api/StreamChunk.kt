/*
 * Holds one streamed chunk, and its list of choices may be null.
 */
package com.rendavan.ai.data.api

data class StreamChunk(val choices: List<StreamChoice>? = null)
