/*
 * Describes a user; loginTime defaults to the moment of object construction.
 */
package com.rendavan.ai.model

data class UserInfo(
    val username: String,
    val nickname: String? = null,
    val loginTime: Long = System.currentTimeMillis(),
    val createdAt: Long? = null
)
