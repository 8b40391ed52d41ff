/*
 * Shows MainViewModel's chat list, reloads it each time the screen resumes, and asks before
 * deleting. The id of the chat waiting for confirmation is kept in showDeleteDialog. uiState and
 * showDeleteDialog are passed on as State objects, so whoever receives them reads the value
 * current when they run.
 */
package com.rendavan.ai.ui.screens.main

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import com.rendavan.ai.LataTopBar
import com.rendavan.ai.ui.theme.lataTextSecondary

/**
 * 对话列表：the user's chats, newest first, with today's quota in the top bar.
 */
@Composable
fun MainScreen(onOpenChat: (String) -> Unit, onOpenProfile: () -> Unit, viewModel: MainViewModel = viewModel()) {
    // Kept as a State without "by", so it can be handed on and read later.
    val uiState = viewModel.uiState.collectAsState()
    // null means no dialog. A chat id means that chat is waiting for confirmation.
    val showDeleteDialog = remember { mutableStateOf<String?>(null) }
    // Reloads each time the screen shows again, such as on the way back from a chat.
    LifecycleResumeEffect(Unit) {
        // Runs on every resume of this destination.
        viewModel.load()
        // Required by LifecycleResumeEffect; there is nothing to undo on pause.
        onPauseOrDispose {}
    }

    Column(modifier = Modifier.fillMaxSize()) {
        LataTopBar(title = "我的对话", actions = QuotaTopBarActions(onOpenProfile, uiState)::invoke, windowInsets = WindowInsets(0))
        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            // The empty-list text is drawn in the same Box, with the list composed in front of it.
            if (uiState.value.chatList.isEmpty()) {
                Text("还没有对话", color = lataTextSecondary, modifier = Modifier.align(Alignment.Center))
            }
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                content = ChatListScopeBuilder(uiState, onOpenChat, showDeleteDialog),
            )
        }
        Button(onClick = NewChatAction(onOpenChat), modifier = Modifier.fillMaxWidth().padding(16.dp)) {
            Text("新对话")
        }
    }

    // The dialog shows only while a chat id is pending.
    if (showDeleteDialog.value != null) {
        AlertDialog(
            onDismissRequest = DismissDeleteDialog(showDeleteDialog),
            title = { Text("删除对话") },
            text = { Text("删除后无法恢复，确定删除吗？") },
            confirmButton = { TextButton(onClick = ConfirmChatDeletion(viewModel, showDeleteDialog)) { Text("删除") } },
            dismissButton = { TextButton(onClick = DismissDeleteDialog(showDeleteDialog)) { Text("取消") } },
        )
    }
}
