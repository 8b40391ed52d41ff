/*
 * Turns a per-chat content-type function into the index-based form a lazy list expects, by looking
 * up the chat at that index.
 */
package com.rendavan.ai.ui.screens.main

import com.rendavan.ai.data.model.ChatSummary

class ChatListContentTypeAt(
    private val contentType: (ChatSummary) -> Any?,
    private val items: List<ChatSummary>,
) : (Int) -> Any? {
    /**
     * The index must lie within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
