package com.rendavan.ai.data.model

// 用户信息
data class UserInfo(
    val username: String,
    val nickname: String? = null,
    val loginTime: Long = 0,
    val createdAt: Long? = null
)
