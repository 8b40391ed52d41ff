/*
 * Loads the stored user's chat list and quota from the API and publishes them through one
 * StateFlow of MainUiState. Every update replaces the state with a copy of its current value, so
 * fields set by earlier steps are kept. deleteChat filters whatever list load has published.
 * logout clears only the stored session and leaves the published state untouched.
 */
package com.rendavan.ai.ui.screens.main

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.rendavan.ai.data.SessionManager
import com.rendavan.ai.data.api.ApiClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MainViewModel(application: Application) : AndroidViewModel(application) {
    private val api = ApiClient(application)
    private val session = SessionManager.getInstance(application)

    /**
     * Only this class writes the mutable flow; observers get the read-only uiState view.
     */
    private val _uiState = MutableStateFlow(MainUiState())
    val uiState: StateFlow<MainUiState> = _uiState.asStateFlow()

    fun load() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            val user = session.getUser()
            val token = session.getToken()
            // With no stored user nothing is loaded, and isLoading is cleared again.
            val username = user?.username ?: run {
                _uiState.value = _uiState.value.copy(isLoading = false)
                return@launch
            }
            _uiState.value = _uiState.value.copy(user = user)
            // The two requests run one after the other, so the quota request waits for the chat
            // list. A failed result leaves its field unchanged and sets no error.
            val chats = api.getChatList(username, token)
            val quota = api.getQuota(username, token)
            chats.onSuccess { list ->
                _uiState.value = _uiState.value.copy(
                    chatList = list.sortedByDescending { it.updatedAt }
                )
            }
            quota.onSuccess { q ->
                _uiState.value = _uiState.value.copy(quota = q)
            }
            // Cleared whether or not either request succeeded.
            _uiState.value = _uiState.value.copy(isLoading = false)
        }
    }

    fun deleteChat(chatId: String) {
        viewModelScope.launch {
            // Reads the username from the session, not from the user held in uiState.
            val username = session.getUsername()
            val token = session.getToken()
            // The chat is dropped from the local list only once the server has deleted it.
            api.deleteChat(chatId, username, token).onSuccess {
                _uiState.value = _uiState.value.copy(
                    chatList = _uiState.value.chatList.filter { it.id != chatId }
                )
            }
        }
    }

    fun logout() {
        viewModelScope.launch {
            session.clearSession()
        }
    }
}
