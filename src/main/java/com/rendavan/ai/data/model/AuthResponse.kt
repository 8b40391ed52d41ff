/*
 * Auth result: the ok flag defaults to false, with an optional user and error.
 */
package com.rendavan.ai.data.model

data class AuthResponse(
    val ok: Boolean = false,
    val user: UserInfo? = null,
    val error: String? = null
)
