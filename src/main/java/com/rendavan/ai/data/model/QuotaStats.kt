/*
 * Per-kind usage counts for chats and images; each defaults to zero.
 */
package com.rendavan.ai.data.model

data class QuotaStats(
    val chats: Int = 0,
    val images: Int = 0
)
