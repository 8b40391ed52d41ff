package com.rendavan.ai.model

// 生成结果数据
data class GenerationData(
    var base64Data: String? = null,
    var videoUrl: String? = null,
    var taskId: String? = null,
    var taskStatus: String = "",
    var duration: Long = 0,
    var fileSize: Long = 0,
    var audioBase64: String? = null
)
