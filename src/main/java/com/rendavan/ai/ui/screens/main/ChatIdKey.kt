/*
 * Maps a chat summary to its id, which serves as the chat list's item key.
 */
package com.rendavan.ai.ui.screens.main

import com.rendavan.ai.data.model.ChatSummary

internal object ChatIdKey : (ChatSummary) -> String {
    override fun invoke(chat: ChatSummary) = chat.id
}
