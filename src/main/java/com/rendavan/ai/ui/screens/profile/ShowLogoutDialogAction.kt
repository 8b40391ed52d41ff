/*
 * As a no-argument callback, each call sets the shared dialog flag to true.
 */
package com.rendavan.ai.ui.screens.profile

import androidx.compose.runtime.MutableState

internal class ShowLogoutDialogAction(private val showLogoutDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { showLogoutDialog.value = true }
}
