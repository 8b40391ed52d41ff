package com.rendavan.ai.model

// 聊天摘要
data class ChatSummary(
    val id: String,
    val title: String,
    val createdAt: String,
    val messageCount: Int,
    val updatedAt: Long
)
