/*
 * Shows the user and quota from a MainViewModel and asks before logging out. Logout does not
 * navigate by itself. The screen watches SessionManager's isLoggedIn and calls onLoggedOut only
 * when it turns false, so the login screen finds no stored session.
 */
package com.rendavan.ai.ui.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.rendavan.ai.data.SessionManager
import com.rendavan.ai.ui.screens.main.MainViewModel
import com.rendavan.ai.ui.theme.lataTextPrimary

/**
 * 个人中心：the user's name, today's quota, and logging out.
 */
@Composable
fun ProfileScreen(onLoggedOut: () -> Unit, viewModel: MainViewModel = viewModel()) {
    // Recomposes the name and quota card on each state update.
    val uiState by viewModel.uiState.collectAsState()
    // Controls the logout dialog; a MutableState so both the button's action and the dialog can
    // change it.
    val showLogoutDialog = remember { mutableStateOf(false) }
    // Back to login once the session is really cleared, so the login screen finds none.
    val loggedIn by SessionManager.getInstance(LocalContext.current).isLoggedIn.collectAsState(initial = true)
    // The initial value true keeps this effect from leaving before the stored value has been read.
    LaunchedEffect(loggedIn) { if (!loggedIn) onLoggedOut() }
    // Loads once on entry.
    LaunchedEffect(Unit) { viewModel.load() }

    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // A null or empty nickname falls back to the username.
        uiState.user?.let { user ->
            Text(user.nickname?.ifEmpty { null } ?: user.username, color = lataTextPrimary, style = MaterialTheme.typography.headlineSmall)
        }
        // The card appears only once the quota has loaded.
        uiState.quota?.let { quota ->
            Card(modifier = Modifier.fillMaxWidth()) {
                with(QuotaContent(quota)) { Content() }
            }
        }
        // Error colours mark the button as destructive.
        Button(
            onClick = ShowLogoutDialogAction(showLogoutDialog),
            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
            modifier = Modifier.fillMaxWidth(),
        ) { Text("退出登录") }
    }

    // Confirm closes the dialog before calling logout. Navigation then follows from the effect on
    // loggedIn.
    if (showLogoutDialog.value) {
        AlertDialog(
            onDismissRequest = { showLogoutDialog.value = false },
            title = { Text("退出登录") },
            text = { Text("确定要退出登录吗？") },
            confirmButton = { TextButton(onClick = { showLogoutDialog.value = false; viewModel.logout() }) { Text("退出") } },
            dismissButton = { TextButton(onClick = { showLogoutDialog.value = false }) { Text("取消") } },
        )
    }
}
