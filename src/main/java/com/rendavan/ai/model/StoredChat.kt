package com.rendavan.ai.model

// 对话数据模型
data class StoredChat(
    val id: String,
    val title: String,
    val messages: List<ChatMessage>,
    val createdAt: String,
    val updatedAt: Long
)
