/*
 * Keeps the two fields in local state and hands them to AuthViewModel's login or register, then
 * shows that model's error and loading state. One effect checks for a stored session once on
 * entry. Another calls onLoggedIn when isSuccess turns true, so a stored session and a fresh login
 * leave this screen the same way.
 */
package com.rendavan.ai.ui.screens.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.rendavan.ai.ui.theme.lataPrimary

/**
 * 登录 / 注册。A stored session skips this screen; a success opens the main screen.
 */
@Composable
fun LoginScreen(onLoggedIn: () -> Unit, viewModel: AuthViewModel = viewModel()) {
    // Each emission from uiState recomposes the screen.
    val uiState by viewModel.uiState.collectAsState()
    // The fields live only in this composition; the view model sees them only when a button is
    // pressed.
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // Keyed on Unit, so the session check runs once when the screen enters composition.
    LaunchedEffect(Unit) { viewModel.checkSession() }
    // Keyed on isSuccess, so it runs again only when that flag changes. It navigates only when the
    // flag is true.
    LaunchedEffect(uiState.isSuccess) { if (uiState.isSuccess) onLoggedIn() }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("Lata", color = lataPrimary, style = MaterialTheme.typography.headlineLarge)
        // Every edit clears the error, so a stale message disappears as soon as the user types.
        OutlinedTextField(
            value = username,
            onValueChange = { username = it; viewModel.clearError() },
            label = { Text("用户名") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = password,
            onValueChange = { password = it; viewModel.clearError() },
            label = { Text("密码") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth(),
        )
        // The error text takes space only while an error is set.
        uiState.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // The spinner shows while a request runs.
        if (uiState.isLoading) CircularProgressIndicator()
        // Both buttons are disabled while loading, so this screen sends at most one request at a
        // time.
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Checks such as empty fields are not made here; login receives the raw field values.
            Button(onClick = { viewModel.login(username, password) }, enabled = !uiState.isLoading) { Text("登录") }
            OutlinedButton(onClick = { viewModel.register(username, password) }, enabled = !uiState.isLoading) { Text("注册") }
        }
    }
}
