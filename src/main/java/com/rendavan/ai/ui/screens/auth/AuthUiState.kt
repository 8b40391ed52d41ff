/*
 * Immutable snapshot of the authentication screen's progress, error message and signed-in user.
 */
package com.rendavan.ai.ui.screens.auth

import com.rendavan.ai.data.model.UserInfo

data class AuthUiState(
    val isLoading: Boolean = false,
    val isSuccess: Boolean = false,
    val error: String? = null,
    val user: UserInfo? = null
)
