/*
 * Renders one chat row for a lazy list index, building that row's open and delete callbacks before
 * passing them to ChatListItem.
 */
package com.rendavan.ai.ui.screens.main

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.rendavan.ai.data.model.ChatSummary

class ChatListItemContent(
    private val items: List<ChatSummary>,
    private val onOpenChat: (String) -> Unit,
    private val showDeleteDialog: MutableState<String?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        val chat = items[index]
        // remember is keyed on both the callback and the chat, so a new action object is made only
        // when either changes, and the row's parameters stay stable across recompositions.
        val onClick = remember(onOpenChat, chat) { OpenChatAction(onOpenChat, chat) }
        // Delete only records this chat's id in showDeleteDialog; the deletion itself happens
        // later through ConfirmChatDeletion.
        val onDelete = remember(chat) { DeleteChatRequest(chat, showDeleteDialog) }
        ChatListItem(
            chat = chat,
            onClick = onClick,
            onDelete = onDelete,
        )
    }
}
