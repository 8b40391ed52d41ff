/*
 * Click handler that passes one chat's id to the open-chat callback.
 */
package com.rendavan.ai.ui.screens.main

import com.rendavan.ai.data.model.ChatSummary

internal class OpenChatAction(private val onOpenChat: (String) -> Unit, private val chat: ChatSummary) : () -> Unit {
    override fun invoke() {
        onOpenChat(chat.id)
    }
}
