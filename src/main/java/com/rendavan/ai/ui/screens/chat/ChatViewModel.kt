/*
 * Holds the state of one chat screen: a StateFlow of screen flags, plus a Compose-observable list
 * of messages that the screen renders directly. Sending adds a user message and an assistant
 * placeholder, then streams the reply into that placeholder by id. If the stream fails, it falls
 * back to a single request. After each send or image request the list is saved remotely and the
 * usage counter is bumped. Every network call runs in viewModelScope and reads the current
 * username and token from the session at call time.
 */
package com.rendavan.ai.ui.screens.chat

import android.app.Application
import android.util.Log
import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.rendavan.ai.data.SessionManager
import com.rendavan.ai.data.api.ApiClient
import com.rendavan.ai.data.model.ChatMessage
import com.rendavan.ai.data.model.StoredMessage
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ChatViewModel(application: Application) : AndroidViewModel(application) {
    companion object { private const val TAG = "ChatViewModel" }

    private val api = ApiClient(application)
    private val session = SessionManager.getInstance(application)

    private val _uiState = MutableStateFlow(ChatUiState())
    val uiState: StateFlow<ChatUiState> = _uiState.asStateFlow()

    val messages = mutableStateListOf<UiMessage>()

    /**
     * Only the latest text send is kept here, so stopStreaming can cancel it. Image generation
     * jobs are not stored.
     */
    private var streamJob: Job? = null

    /**
     * The id "new" resets state locally without a request. Any other id replaces the list with the
     * server copy. On failure the existing messages are left as they were.
     */
    fun loadChat(chatId: String) {
        if (chatId == "new") {
            _uiState.value = ChatUiState()
            messages.clear()
            loadQuota()
            return
        }
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            val result = api.getChat(chatId, session.getUsername(), session.getToken())
            result.onSuccess { chat ->
                _uiState.value = _uiState.value.copy(
                    chatId = chat.id, title = chat.title, isLoading = false
                )
                messages.clear()
                chat.messages.forEach { msg ->
                    messages.add(UiMessage(
                        id = msg.id, role = msg.role, text = msg.content,
                        imageBase64 = msg.image
                    ))
                }
            }.onFailure {
                _uiState.value = _uiState.value.copy(isLoading = false)
            }
            // Runs after both success and failure, so the quota display refreshes either way.
            loadQuota()
        }
    }

    private fun loadQuota() {
        viewModelScope.launch {
            val username = session.getUsername()
            val token = session.getToken()
            // With no username, the quota request is skipped and quotaRemaining keeps its previous
            // value.
            if (username.isEmpty()) return@launch
            api.getQuota(username, token).onSuccess { q ->
                _uiState.value = _uiState.value.copy(quotaRemaining = q.remaining)
            }
        }
    }

    // ─── Send text message (streaming) ──────────────────────────────────────
    fun sendMessage(text: String, imageBase64: String? = null) {
        if (text.isBlank() && imageBase64 == null) return
        // Rejects a second send while one is in flight, because streamMsg and streamJob assume a
        // single active reply.
        if (_uiState.value.isSending) return

        val userMsg = UiMessage(role = "user", text = text, imageBase64 = imageBase64,
            type = if (imageBase64 != null) MsgType.IMAGE else MsgType.TEXT)
        messages.add(userMsg)

        val streamMsg = UiMessage(role = "assistant", text = "...", type = MsgType.THINKING, isStreaming = true)
        messages.add(streamMsg)

        _uiState.value = _uiState.value.copy(isSending = true, error = null)

        streamJob = viewModelScope.launch {
            val token = session.getToken()
            // Recent history; user messages with an image are sent with a text placeholder
            val history = messages
                .filter { !it.isStreaming && it.type != MsgType.THINKING }
                .takeLast(20)
                .map { m -> ChatMessage(m.role, if (m.imageBase64 != null && m.role == "user") "[图片] ${m.text}".trim() else m.text) }

            val accumulated = StringBuilder()
            var firstChunk = true

            try {
                try {
                    api.streamChat(history, token).collect { chunk ->
                        accumulated.append(chunk)
                        // The placeholder is looked up by id on every chunk, because its index can
                        // shift if the list changes during streaming.
                        val idx = messages.indexOfFirst { it.id == streamMsg.id }
                        if (idx >= 0) {
                            // The first chunk turns the placeholder from THINKING into TEXT but
                            // keeps isStreaming true. Later chunks only replace the text with the
                            // whole accumulated string.
                            if (firstChunk) {
                                firstChunk = false
                                messages[idx] = messages[idx].copy(text = accumulated.toString(), type = MsgType.TEXT, isStreaming = true)
                            } else {
                                messages[idx] = messages[idx].copy(text = accumulated.toString())
                            }
                        }
                    }
                    // Reached only when the flow completes normally. It clears isStreaming, so the
                    // message passes the save filter.
                    finalizeAssistantMsg(streamMsg.id, accumulated.toString())
                } catch (e: CancellationException) {
                    // Stopped: stopStreaming already ended the message with the pieces shown so far.
                } catch (e: Exception) {
                    Log.e(TAG, "Stream error", e)
                    // Fallback: non-streaming
                    val result = api.chat(history, token)
                    result.onSuccess { reply ->
                        finalizeAssistantMsg(streamMsg.id, reply)
                    }.onFailure { ex ->
                        updateMsgError(streamMsg.id, ex.message ?: "请求失败")
                    }
                }
            } catch (e: CancellationException) {
                // Stopped during the fallback request: the message stays as stopStreaming left it.
            } catch (e: Exception) {
                updateMsgError(streamMsg.id, e.message ?: "未知错误")
            }

            // Also reached after a caught cancellation, so a stopped send still clears isSending,
            // saves and counts against the "chats" quota.
            _uiState.value = _uiState.value.copy(isSending = false)
            saveCurrentChat()
            incrementQuota("chats")
        }
    }

    /**
     * If no chunk has arrived yet, the placeholder keeps its THINKING type and "..." text. In that
     * case saveCurrentChat leaves it out.
     */
    fun stopStreaming() {
        streamJob?.cancel()
        val idx = messages.indexOfFirst { it.isStreaming }
        if (idx >= 0) messages[idx] = messages[idx].copy(isStreaming = false)
        _uiState.value = _uiState.value.copy(isSending = false)
    }

    // ─── Image Generation ────────────────────────────────────────────────────
    fun generateImage(prompt: String) {
        if (prompt.isBlank()) return
        // The panel is closed before the request starts, so the prompt panel does not stay open
        // over the loading message.
        dismissPanels()
        val userMsg = UiMessage(role = "user", text = "🎨 生成图片：$prompt")
        val loadingMsg = UiMessage(role = "assistant", text = "正在生成图片...", type = MsgType.THINKING, isStreaming = true)
        messages.add(userMsg)
        messages.add(loadingMsg)
        _uiState.value = _uiState.value.copy(isSending = true)

        viewModelScope.launch {
            val token = session.getToken()
            val result = api.generateImage(prompt, token)
            result.onSuccess { base64 ->
                val idx = messages.indexOfFirst { it.id == loadingMsg.id }
                if (idx >= 0) messages[idx] = messages[idx].copy(
                    text = "", imageBase64 = base64, type = MsgType.IMAGE, isStreaming = false
                )
                // incrementQuota and loadQuota each start their own coroutine. Whichever response
                // arrives last sets quotaRemaining.
                incrementQuota("images")
                loadQuota()
            }.onFailure { e ->
                updateMsgError(loadingMsg.id, e.message ?: "图片生成失败")
            }
            _uiState.value = _uiState.value.copy(isSending = false)
            saveCurrentChat()
        }
    }

    // ─── Panel controls ──────────────────────────────────────────────────────
    fun showImagePanel() { _uiState.value = _uiState.value.copy(showImagePanel = true) }
    fun dismissPanels() { _uiState.value = _uiState.value.copy(showImagePanel = false) }

    // ─── Persist ─────────────────────────────────────────────────────────────
    private fun saveCurrentChat() {
        // Builds the snapshot inside the coroutine, so it reflects the list at the moment this
        // coroutine runs.
        viewModelScope.launch {
            val username = session.getUsername()
            val token = session.getToken()
            if (username.isEmpty()) return@launch
            val storedMessages = messages
                .filter { !it.isStreaming && it.type != MsgType.THINKING }
                .map { m -> StoredMessage(m.id, m.role, m.text, m.imageBase64, System.currentTimeMillis()) }
            // An empty filtered list is never saved.
            if (storedMessages.isEmpty()) return@launch
            // The first user message's content, truncated to 20 characters, becomes the title. The
            // replacement happens only while the current title still equals the default string.
            val title = storedMessages.firstOrNull { it.role == "user" }?.content?.take(20) ?: "新对话"
            if (_uiState.value.title == "新对话") _uiState.value = _uiState.value.copy(title = title)
            api.saveChat(username, _uiState.value.chatId, _uiState.value.title, storedMessages, token)
        }
    }

    fun deleteCurrentChat() {
        viewModelScope.launch {
            val username = session.getUsername()
            val token = session.getToken()
            // Unlike the other requests, this one is sent even when the username is empty.
            api.deleteChat(_uiState.value.chatId, username, token)
        }
    }

    /**
     * Does nothing if the id is no longer in the list, for example after loadChat cleared it.
     */
    private fun finalizeAssistantMsg(msgId: String, content: String) {
        val idx = messages.indexOfFirst { it.id == msgId }
        if (idx >= 0) messages[idx] = messages[idx].copy(text = content, type = MsgType.TEXT, isStreaming = false)
    }

    private fun updateMsgError(msgId: String, error: String) {
        val idx = messages.indexOfFirst { it.id == msgId }
        // The error text is stored both as the visible text and in the error field. isStreaming is
        // cleared, so the message is included in the next save.
        if (idx >= 0) messages[idx] = messages[idx].copy(text = error, type = MsgType.TEXT, isStreaming = false, error = error)
    }

    private fun incrementQuota(type: String) {
        viewModelScope.launch {
            val username = session.getUsername()
            val token = session.getToken()
            if (username.isEmpty()) return@launch
            api.incrementQuota(username, type, token).onSuccess { result ->
                result.remaining?.let { _uiState.value = _uiState.value.copy(quotaRemaining = it) }
            }
        }
    }

    /**
     * Adds nothing beyond the superclass. Jobs in viewModelScope, including streamJob, are
     * cancelled with the ViewModel.
     */
    override fun onCleared() {
        super.onCleared()
    }
}
