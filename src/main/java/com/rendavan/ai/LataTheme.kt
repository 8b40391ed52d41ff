package com.rendavan.ai

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Lata's palette: a blue primary on a light background, with dark text that stays readable on it.
 */
object LataColors {
    val Blue = Color(0xFF1E6FE8)
    val Orange = Color(0xFFC2570C)
    val Background = Color(0xFFF2F5FA)
    val TextPrimary = Color(0xFF1A1C20)
    val TextSecondary = Color(0xFF5F6670)
}

@Composable
fun MyTheme(content: @Composable () -> Unit) {
    // Only these roles are set; every other colour role keeps the lightColorScheme default.
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = LataColors.Blue,
            secondary = LataColors.Orange,
            background = LataColors.Background,
            surface = Color.White,
            onBackground = LataColors.TextPrimary,
            onSurface = LataColors.TextPrimary,
        ),
        content = content,
    )
}

/**
 * The app's top bar. The screens' own bars sit inside the activity's bar, which already keeps
 * clear of the status bar, so they pass WindowInsets(0).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LataTopBar(
    title: String,
    navigationIcon: @Composable () -> Unit = {},
    actions: @Composable RowScope.() -> Unit = {},
    windowInsets: WindowInsets = TopAppBarDefaults.windowInsets,
) {
    // The container takes the screen background colour, so the bar blends into the screen behind
    // it. Pass WindowInsets(0) where an outer bar already keeps clear of the status bar, or the
    // space is added twice.
    TopAppBar(
        title = { Text(title) },
        navigationIcon = navigationIcon,
        actions = actions,
        windowInsets = windowInsets,
        colors = TopAppBarDefaults.topAppBarColors(containerColor = LataColors.Background),
    )
}
