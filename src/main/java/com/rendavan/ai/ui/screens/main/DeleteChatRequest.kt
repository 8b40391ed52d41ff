/*
 * Marks one chat for deletion by storing its id in the shared dialog state; nothing is deleted
 * here.
 */
package com.rendavan.ai.ui.screens.main

import androidx.compose.runtime.MutableState
import com.rendavan.ai.data.model.ChatSummary

internal class DeleteChatRequest(
    private val chat: ChatSummary,
    private val showDeleteDialog: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        showDeleteDialog.value = chat.id
    }
}
