/*
 * Holds either a nickname or an error string; both nullable, defaulting null.
 */
package com.rendavan.ai.data.model

data class NicknameResponse(
    val nickname: String? = null,
    val error: String? = null
)
