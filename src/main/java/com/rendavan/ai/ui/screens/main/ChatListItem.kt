/*
 * Shows one chat row: the title and message count on the left, and a delete button on the right.
 */
package com.rendavan.ai.ui.screens.main

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rendavan.ai.data.model.ChatSummary
import com.rendavan.ai.ui.theme.lataTextPrimary
import com.rendavan.ai.ui.theme.lataTextSecondary

/**
 * One row of the chat list: tapping it opens the chat, the bin asks to delete it.
 */
@Composable
fun ChatListItem(chat: ChatSummary, onClick: () -> Unit, onDelete: () -> Unit) {
    // clickable comes before padding, so the padded area is tappable too.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(start = 16.dp, top = 8.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) takes the free width and pushes the bin to the row's end.
        Column(modifier = Modifier.weight(1f)) {
            Text(chat.title, color = lataTextPrimary, style = MaterialTheme.typography.titleMedium)
            // For example, a chat with 4 messages shows "4 条消息".
            Text("${chat.messageCount} 条消息", color = lataTextSecondary, style = MaterialTheme.typography.bodySmall)
        }
        // A separate click target from the row. The row only reports the tap; what follows is up
        // to the caller.
        IconButton(onClick = onDelete) {
            Icon(Icons.Default.Delete, contentDescription = "删除对话")
        }
    }
}
