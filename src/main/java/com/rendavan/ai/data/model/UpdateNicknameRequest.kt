package com.rendavan.ai.data.model

// 更新昵称请求
data class UpdateNicknameRequest(
    val username: String,
    val nickname: String
)
