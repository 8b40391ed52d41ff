/*
 * Draws one chat from ChatViewModel: state from uiState, the rows from viewModel.messages, and the
 * input text in local state. Typed text, a picked picture (as base64) and an image prompt all go
 * to the view model. While isSending, Stop takes Send's place. loadChat runs again whenever chatId
 * changes.
 */
package com.rendavan.ai.ui.screens.chat

import android.graphics.BitmapFactory
import android.util.Base64
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.rendavan.ai.LataTopBar
import com.rendavan.ai.ui.theme.lataAccent
import com.rendavan.ai.ui.theme.lataPrimary
import com.rendavan.ai.ui.theme.lataTextPrimary
import com.rendavan.ai.ui.theme.lataTextSecondary

/**
 * 对话：the messages, the input row, and the image panel. chatId "new" starts an empty chat.
 */
@Composable
fun ChatScreen(chatId: String, onBack: () -> Unit, viewModel: ChatViewModel = viewModel()) {
    // Title, quota, isSending and the panel flag all come from this state.
    val uiState by viewModel.uiState.collectAsState()
    // The field is cleared after its text is handed to the view model, both on Send and after a
    // picture is picked.
    var text by remember { mutableStateOf("") }
    val context = LocalContext.current
    // GetContent opens the system picker. Its callback receives null when the user cancels.
    val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        val bytes = uri?.let { context.contentResolver.openInputStream(it)?.use { input -> input.readBytes() } }
        if (bytes != null) {
            // NO_WRAP produces base64 without line breaks. The current field text goes along as
            // the message text.
            viewModel.sendMessage(text, Base64.encodeToString(bytes, Base64.NO_WRAP))
            text = ""
        }
    }
    // Keyed on chatId, so the chat loads on entry and when the id changes, not on every
    // recomposition.
    LaunchedEffect(chatId) { viewModel.loadChat(chatId) }

    Column(modifier = Modifier.fillMaxSize()) {
        // Delete calls deleteCurrentChat and then onBack at once, without the confirmation the
        // list screen asks for.
        LataTopBar(
            title = uiState.title,
            navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") } },
            actions = {
                Text("剩余 ${uiState.quotaRemaining} 点", color = lataAccent, style = MaterialTheme.typography.labelMedium)
                IconButton(onClick = { viewModel.deleteCurrentChat(); onBack() }) {
                    Icon(Icons.Default.Delete, contentDescription = "删除对话")
                }
            },
            windowInsets = WindowInsets(0),
        )
        // weight(1f) gives the list all the height between the top bar and the input row.
        LazyColumn(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Rows are keyed by message id, so streamed updates keep each row's identity.
            // LazyColumn rejects duplicate keys, so ids must be unique.
            items(viewModel.messages, key = { it.id }) { MessageBubble(it) }
        }
        Row(modifier = Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { pickImage.launch("image/*") }) {
                Icon(Icons.Default.AddPhotoAlternate, contentDescription = "发送图片")
            }
            // This only asks the view model to show the panel; the dialog below appears when
            // showImagePanel turns true.
            IconButton(onClick = viewModel::showImagePanel) {
                Icon(Icons.Default.Palette, contentDescription = "生成图片")
            }
            OutlinedTextField(value = text, onValueChange = { text = it }, placeholder = { Text("输入消息") }, modifier = Modifier.weight(1f))
            // While a reply is being sent, Stop replaces Send and calls stopStreaming.
            if (uiState.isSending) {
                IconButton(onClick = viewModel::stopStreaming) { Icon(Icons.Default.Stop, contentDescription = "停止") }
            } else {
                // The text is passed as is, even when blank. Deciding what a blank message does is
                // left to sendMessage.
                IconButton(onClick = { viewModel.sendMessage(text); text = "" }) {
                    Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "发送")
                }
            }
        }
    }

    // The dialog exists only while showImagePanel is true.
    if (uiState.showImagePanel) {
        // prompt is remembered inside this branch, so it starts empty each time the panel opens
        // again.
        var prompt by remember { mutableStateOf("") }
        // Generate does not close the dialog here; it stays until showImagePanel turns false.
        AlertDialog(
            onDismissRequest = viewModel::dismissPanels,
            title = { Text("生成图片") },
            text = { OutlinedTextField(value = prompt, onValueChange = { prompt = it }, label = { Text("描述画面") }) },
            confirmButton = { TextButton(onClick = { viewModel.generateImage(prompt) }) { Text("生成") } },
            dismissButton = { TextButton(onClick = viewModel::dismissPanels) { Text("取消") } },
        )
    }
}

/** User messages sit right in blue, the assistant's left in white. */
@Composable
private fun MessageBubble(message: UiMessage) {
    // Any role other than "user" is drawn as the assistant's.
    val fromUser = message.role == "user"
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp), horizontalAlignment = if (fromUser) Alignment.End else Alignment.Start) {
        Surface(shape = RoundedCornerShape(12.dp), color = if (fromUser) lataPrimary else Color.White) {
            Column(modifier = Modifier.padding(10.dp)) {
                // A picture is drawn above the text.
                message.imageBase64?.let { base64 ->
                    val bitmap = remember(base64) {
                        val bytes = Base64.decode(base64, Base64.DEFAULT)
                        // decodeByteArray returns null for bytes it cannot read. The picture is
                        // then skipped below.
                        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    }
                    bitmap?.let { Image(it.asImageBitmap(), contentDescription = "图片", modifier = Modifier.size(160.dp)) }
                }
                when {
                    // The order matters: an error replaces the text, THINKING text is grey italic,
                    // and empty text draws nothing.
                    message.error != null -> Text(message.error, color = MaterialTheme.colorScheme.error)
                    message.type == MsgType.THINKING -> Text(message.text, color = lataTextSecondary, fontStyle = FontStyle.Italic)
                    message.text.isNotEmpty() -> Text(message.text, color = if (fromUser) Color.White else lataTextPrimary)
                }
            }
        }
    }
}
