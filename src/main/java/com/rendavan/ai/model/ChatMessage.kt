package com.rendavan.ai.model

// 单条聊天消息
data class ChatMessage(
    val id: String = "${System.currentTimeMillis()}_${(0..9999).random()}",
    val role: String = "user",
    val content: String = "",
    val image: String? = null,
    val timestamp: Long = System.currentTimeMillis()
)
