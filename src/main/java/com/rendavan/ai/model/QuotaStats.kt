/*
 * Counts usage by kind of request; every count starts at zero.
 */
package com.rendavan.ai.model

data class QuotaStats(
    val chats: Int = 0,
    val images: Int = 0,
    val videos: Int = 0,
    val visions: Int = 0,
    val music: Int = 0
)
