/*
 * Validates credentials, calls the API, stores the session on success, and publishes progress,
 * errors and the signed-in user through one StateFlow that the UI observes. Each login or register
 * run sets isLoading and clears the old error before the network call. It then either replaces the
 * state with a fresh success state or copies an error into it. checkSession can mark success from
 * stored data alone, without any request. An error stays until clearError or the next attempt.
 */
package com.rendavan.ai.ui.screens.auth

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.rendavan.ai.data.SessionManager
import com.rendavan.ai.data.api.ApiClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

private const val TAG = "AuthVM"

/**
 * 认证 ViewModel，处理登录/注册逻辑
 */
class AuthViewModel(application: Application) : AndroidViewModel(application) {

    private val api = ApiClient(application)
    private val session = SessionManager.getInstance(application)

    /**
     * Only this class writes the state; the UI reads it through the read-only uiState view.
     */
    private val _uiState = MutableStateFlow(AuthUiState())
    val uiState: StateFlow<AuthUiState> = _uiState.asStateFlow()

    /** 检查本地用户和 token，如果都存在则自动跳转 */
    fun checkSession() {
        viewModelScope.launch {
            val user = session.getUser()
            val token = session.getToken()
            // Both a stored user and a non-empty token are needed; otherwise the state is left
            // unchanged and the login form stays.
            if (user != null && token.isNotEmpty()) {
                _uiState.value = AuthUiState(isSuccess = true, user = user)
            }
        }
    }

    fun login(username: String, password: String) {
        Log.d(TAG, "login called: username=$username, pwdLen=${password.length}")
        // Blank input sets an error right away, without launching a request or changing isLoading.
        if (username.isBlank() || password.isBlank()) {
            _uiState.value = _uiState.value.copy(error = "用户名和密码不能为空")
            return
        }
        viewModelScope.launch {
            // Clearing the previous error here means a retry hides the old message while the
            // request is loading.
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            try {
                val result = api.login(username, password)
                result.onFailure { e ->
                    _uiState.value = _uiState.value.copy(isLoading = false, error = "网络错误：${e.message}")
                    // Leaves the coroutine, so getOrThrow below only runs on a successful result.
                    return@launch
                }
                val resp = result.getOrThrow()
                if (resp.ok && resp.user != null) {
                    // 登录成功，尝试保存会话
                    try {
                        // A failed save is only logged; the UI is still told the login succeeded.
                        session.saveSession(resp.user, username)
                    } catch (e: Exception) {
                        Log.e(TAG, "saveSession failed", e)
                    }
                    // Built fresh rather than copied, so isLoading and error go back to their
                    // defaults.
                    _uiState.value = AuthUiState(isSuccess = true, user = resp.user)
                } else {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = resp.error ?: "登录失败，请检查用户名和密码"
                    )
                }
            } catch (e: Exception) {
                // Catches exceptions thrown outside the Result, such as from api.login itself.
                Log.e(TAG, "login unexpected error", e)
                _uiState.value = _uiState.value.copy(isLoading = false, error = "登录异常：${e.message}")
            }
        }
    }

    fun register(username: String, password: String) {
        // Example: "ab" has length 2 and is rejected. The username is checked first, so a short
        // password is only reported once the username passes.
        if (username.length < 3) {
            _uiState.value = _uiState.value.copy(error = "用户名至少 3 个字符")
            return
        }
        if (password.length < 6) {
            _uiState.value = _uiState.value.copy(error = "密码至少 6 个字符")
            return
        }
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            try {
                val result = api.register(username, password)
                result.onFailure { e ->
                    _uiState.value = _uiState.value.copy(isLoading = false, error = "网络错误：${e.message}")
                    return@launch
                }
                val resp = result.getOrThrow()
                if (resp.ok && resp.user != null) {
                    try {
                        session.saveSession(resp.user, username)
                    } catch (e: Exception) {
                        Log.e(TAG, "saveSession failed", e)
                    }
                    _uiState.value = AuthUiState(isSuccess = true, user = resp.user)
                } else {
                    _uiState.value = _uiState.value.copy(isLoading = false, error = resp.error ?: "注册失败")
                }
            } catch (e: Exception) {
                Log.e(TAG, "register unexpected error", e)
                _uiState.value = _uiState.value.copy(isLoading = false, error = "注册异常：${e.message}")
            }
        }
    }

    fun clearError() {
        // Only the message is cleared; isSuccess, isLoading and user keep their values.
        _uiState.value = _uiState.value.copy(error = null)
    }
}
