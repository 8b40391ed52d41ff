/*
 * Confirms a pending delete: deletes the chat whose id showDeleteDialog holds, then clears that id
 * so nothing stays pending.
 */
package com.rendavan.ai.ui.screens.main

import androidx.compose.runtime.MutableState

internal class ConfirmChatDeletion(
    private val viewModel: MainViewModel,
    private val showDeleteDialog: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Throws if no id is pending, so call this only while a deletion is pending.
        val id = showDeleteDialog.value!!
        viewModel.deleteChat(id)
        showDeleteDialog.value = null
    }
}
