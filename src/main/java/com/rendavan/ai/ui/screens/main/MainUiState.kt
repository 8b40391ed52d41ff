/*
 * Holds one immutable snapshot of the main screen: loading flag, signed-in user, chat summaries,
 * quota and error text.
 */
package com.rendavan.ai.ui.screens.main

import com.rendavan.ai.data.model.ChatSummary
import com.rendavan.ai.data.model.QuotaInfo
import com.rendavan.ai.data.model.UserInfo

data class MainUiState(
    val isLoading: Boolean = false,
    val user: UserInfo? = null,
    val chatList: List<ChatSummary> = emptyList(),
    val quota: QuotaInfo? = null,
    val error: String? = null
)
