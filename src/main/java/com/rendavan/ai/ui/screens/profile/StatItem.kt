/*
 * Shows one count on the quota card: a tinted icon above the value, and a smaller label below.
 */
package com.rendavan.ai.ui.screens.profile

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import com.rendavan.ai.ui.theme.lataPrimary
import com.rendavan.ai.ui.theme.lataTextPrimary
import com.rendavan.ai.ui.theme.lataTextSecondary

/**
 * One of today's counts on the quota card: icon, value, then what it counts.
 */
@Composable
fun StatItem(label: String, value: String, icon: ImageVector) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // The icon is decorative, with no description; the label text says what the value counts.
        Icon(icon, contentDescription = null, tint = lataPrimary)
        // The value is drawn bold, above the label.
        Text(value, color = lataTextPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        Text(label, color = lataTextSecondary, style = MaterialTheme.typography.bodySmall)
    }
}
