/*
 * Immutable snapshot of one chat screen's state; each instance built without an explicit chatId
 * gets a fresh random UUID.
 */
package com.rendavan.ai.ui.screens.chat

import java.util.UUID

data class ChatUiState(
    val chatId:         String   = UUID.randomUUID().toString(),
    val title:          String   = "新对话",
    val isLoading:      Boolean  = false,
    val isSending:      Boolean  = false,
    val quotaRemaining: Int      = 50,
    val error:          String?  = null,
    val showImagePanel: Boolean  = false,
)
