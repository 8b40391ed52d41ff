/*
 * Draws a daily quota card from one QuotaInfo. It shows a title, a bar filled by the share of
 * points already used, and a line with the used-of-limit and remaining counts. Below a divider
 * comes a row of two stat items for chats and images. The bar and the text both read the same
 * derived used value, so they always agree. Content is an extension on ColumnScope, so it can only
 * be called inside a Column's content.
 */
package com.rendavan.ai.ui.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Image
import androidx.compose.material3.Divider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.rendavan.ai.data.model.QuotaInfo
import com.rendavan.ai.ui.theme.lataAccent
import com.rendavan.ai.ui.theme.lataBackground
import com.rendavan.ai.ui.theme.lataPrimary
import com.rendavan.ai.ui.theme.lataTextPrimary
import com.rendavan.ai.ui.theme.lataTextSecondary

internal class QuotaContent(private val quota: QuotaInfo) {

    @Composable
    fun ColumnScope.Content() {
        Column(modifier = Modifier.padding(20.dp)) {
            Text("今日额度", color = lataTextPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(16.dp))
            // Used points are not stored; they are limit minus remaining, e.g. limit 100 and
            // remaining 30 give 70.
            val used = quota.limit - quota.remaining
            // Converting both sides to Float keeps the fraction, so 70 of 100 fills the bar to
            // 0.7.
            val progress = used.toFloat() / quota.limit.toFloat()
            LinearProgressIndicator(
                progress = progress,
                modifier = Modifier.fillMaxWidth().height(8.dp),
                color = lataPrimary,
                trackColor = lataBackground
            )
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // weight(1f) gives this text the spare width, which pushes the remaining count to
                // the row's right end.
                Text("已用 $used / ${quota.limit} 点", modifier = Modifier.weight(1f), color = lataTextSecondary, style = MaterialTheme.typography.bodySmall)
                Text("剩余 ${quota.remaining} 点", color = lataAccent, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodySmall)
            }
            Spacer(Modifier.height(16.dp))
            Divider(color = lataBackground)
            Spacer(Modifier.height(16.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.Top) {
                StatItem("对话", quota.stats.chats.toString(), Icons.Default.Chat)
                StatItem("图片", quota.stats.images.toString(), Icons.Default.Image)
            }
        }
    }
}
