package com.rendavan.ai.data.model

// 图片生成请求数据类
data class ImageRequest(
    val prompt: String
)
