/*
 * Lists one chat without its messages and gives only how many it has.
 */
package com.rendavan.ai.data.model

data class ChatSummary(
    val id: String,
    val title: String,
    val createdAt: String,
    val messageCount: Int,
    val updatedAt: Long
)
