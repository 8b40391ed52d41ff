/*
 * Draws the remaining quota as bold, accent-colored, medium label text with 10dp horizontal and
 * 5dp vertical padding; QuotaTopBarActions places it inside a rounded surface.
 */
package com.rendavan.ai.ui.screens.main

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.rendavan.ai.data.model.QuotaInfo
import com.rendavan.ai.ui.theme.lataAccent

internal class QuotaLabel(private val quota: QuotaInfo) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The fixed text wraps quota.remaining, which is inserted through its string form with no
        // number formatting.
        Text(
            "\u5269\u4f59 ${quota.remaining} \u70b9",
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
            color = lataAccent,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}
