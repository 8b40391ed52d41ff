/*
 * Cancels a pending deletion by clearing the shared id, without deleting anything.
 */
package com.rendavan.ai.ui.screens.main

import androidx.compose.runtime.MutableState

internal class DismissDeleteDialog(private val showDeleteDialog: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        showDeleteDialog.value = null
    }
}
