/*
 * Keeps the signed-in user's session as four string preferences in DataStore, readable as flows
 * and written by suspend calls. Each flow maps the preferences stream and emits empty preferences
 * on IOException, so readers see a logged-out state instead of an error. The suspend getters take
 * the first emitted value. saveSession writes all four keys in one edit, and clearSession clears
 * every preference in the store.
 */
package com.rendavan.ai.data

import android.content.Context
import android.util.Log
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import com.rendavan.ai.data.model.UserInfo
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * SessionManager — 基于 Jetpack DataStore 的会话管理器
 * 存储：用户名、昵称、Token、登录时间
 */
class SessionManager private constructor(private val context: Context) {

    /**
     * Values are looked up by these key names, so renaming one leaves previously stored values
     * unreadable.
     */
    companion object {
        private val KEY_USERNAME = stringPreferencesKey("username")
        private val KEY_NICKNAME = stringPreferencesKey("nickname")
        private val KEY_TOKEN = stringPreferencesKey("token")
        private val KEY_LOGIN_TIME = stringPreferencesKey("login_time")
        
        @Volatile private var INSTANCE: SessionManager? = null
        
        fun getInstance(context: Context): SessionManager {
            return INSTANCE ?: synchronized(this) {
                // The volatile field lets the unsynchronized first read see a fully built
                // instance. Only the application context is kept.
                INSTANCE ?: SessionManager(context.applicationContext).also { INSTANCE = it }
            }
        }
    }

    /** 是否已登录 */
    val isLoggedIn: Flow<Boolean> = getDataStore(context)
        .data
        .catch { e ->
            if (e is IOException) {
                Log.w("SessionManager", "datastore read error in isLoggedIn", e)
                // A read failure then counts as logged out. An empty username also gives false,
                // and errors other than IOException still propagate.
                emit(emptyPreferences())
            } else throw e
        }
        .map { prefs -> prefs[KEY_USERNAME]?.isNotEmpty() == true }

    /** 当前用户 */
    val currentUser: Flow<UserInfo?> = getDataStore(context)
        .data
        .catch { e ->
            if (e is IOException) {
                Log.w("SessionManager", "datastore read error in currentUser", e)
                emit(emptyPreferences())
            } else throw e
        }
        .map { prefs ->
            val username = prefs[KEY_USERNAME] ?: return@map null
            // With no username the user is null. A missing or non-numeric login_time becomes 0, so
            // "abc" gives 0L.
            UserInfo(
                username = username,
                nickname = prefs[KEY_NICKNAME],
                loginTime = prefs[KEY_LOGIN_TIME]?.toLongOrNull() 
                    ?: 0L
            )
        }

    /** 当前 Token */
    val token: Flow<String> = getDataStore(context)
        .data
        .catch { e ->
            if (e is IOException) {
                Log.w("SessionManager", "datastore read error in token", e)
                emit(emptyPreferences())
            } else throw e
        }
        .map { it[KEY_TOKEN] ?: "" }

    /** 保存登录会话 */
    suspend fun saveSession(user: UserInfo, token: String) {
        // Failures are logged and swallowed, so callers cannot tell whether the session was saved.
        try {
            getDataStore(context).edit { prefs ->
                prefs[KEY_USERNAME] = user.username
                // A null nickname is stored as "", so currentUser reads it back as "" rather than
                // null.
                prefs[KEY_NICKNAME] = user.nickname ?: ""
                prefs[KEY_TOKEN] = token
                // The value is stored as a decimal string and parsed back with toLongOrNull in
                // currentUser.
                prefs[KEY_LOGIN_TIME] = user.loginTime.toString()
            }
        } catch (e: Exception) {
            Log.e("SessionManager", "saveSession failed", e)
        }
    }

    /** 清空会话 */
    suspend fun clearSession() {
        try {
            getDataStore(context).edit { prefs ->
                prefs.clear()
            }
        } catch (e: Exception) {
            Log.e("SessionManager", "clearSession failed", e)
        }
    }

    /** 读取 Token */
    suspend fun getToken(): String {
        // Returns "" when no token is stored or the read fails with IOException.
        return token.first()
    }

    /** 读取用户名 */
    suspend fun getUsername(): String {
        // Unlike the flows, this drops an IOException without logging it. A missing username gives
        // "".
        return getDataStore(context).data
            .catch { e ->
                if (e is IOException) emit(emptyPreferences())
                else throw e
            }
            .first()[KEY_USERNAME] ?: ""
    }

    /** 读取用户信息 */
    suspend fun getUser(): UserInfo? {
        return currentUser.first()
    }
}
