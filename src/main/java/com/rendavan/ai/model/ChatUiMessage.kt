package com.rendavan.ai.model

// UI 层的消息（包含加载状态和生成数据）
data class ChatUiMessage(
    val message: ChatMessage,
    val type: MessageType = MessageType.TEXT,
    val isLoading: Boolean = false,
    val isStreaming: Boolean = false,  // 流式输出中
    val generationData: GenerationData? = null
)
