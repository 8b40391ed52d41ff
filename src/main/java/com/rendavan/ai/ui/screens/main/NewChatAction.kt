/*
 * Opens the chat screen with the literal id "new" rather than an existing chat's id.
 */
package com.rendavan.ai.ui.screens.main

internal class NewChatAction(private val onOpenChat: (String) -> Unit) : () -> Unit {
    override fun invoke() {
        onOpenChat("new")
    }
}
