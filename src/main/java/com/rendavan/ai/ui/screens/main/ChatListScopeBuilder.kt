/*
 * Fills a LazyListScope with one item per chat in the current UI state, wiring id keys, a shared
 * content type and row content built from the same list.
 */
package com.rendavan.ai.ui.screens.main

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class ChatListScopeBuilder(
    private val uiState: State<MainUiState>,
    private val onOpenChat: (String) -> Unit,
    private val showDeleteDialog: MutableState<String?>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        // State is read once per call, and every helper captures this same list, so their indices
        // always match the count passed to items.
        val items = uiState.value.chatList
        lazyListScope.items(
            items.size,
            key = ChatListKeyAt(ChatIdKey, items),
            contentType = ChatListContentTypeAt(NullContentType, items),
            itemContent = ChatListItemContent(items, onOpenChat, showDeleteDialog)::invoke,
        )
    }
}
