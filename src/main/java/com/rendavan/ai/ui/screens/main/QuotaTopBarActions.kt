/*
 * Builds the top bar's trailing actions: an optional rounded pill showing remaining quota, then a
 * profile button. The UI state is read during composition, so the pill appears when quota becomes
 * non-null and disappears when it becomes null. The pill's content is QuotaLabel, and the profile
 * button calls onOpenProfile directly.
 */
package com.rendavan.ai.ui.screens.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rendavan.ai.ui.theme.lataPrimary

internal class QuotaTopBarActions(private val onOpenProfile: () -> Unit, private val uiState: State<MainUiState>) :
    @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // When quota is null, let skips both the pill and its spacer, so the profile button then
        // stands alone with no leading gap.
        uiState.value.quota?.let { quota ->
            Surface(
                shape = RoundedCornerShape(16.dp),
                color = lataPrimary.copy(alpha = 0.12f),
                content = QuotaLabel(quota)::invoke,
            )
            // The 8dp spacer sits inside let, so this gap exists only between the pill and the
            // button.
            Spacer(Modifier.width(8.dp))
        }
        IconButton(
            onClick = onOpenProfile,
            content = { Icon(Icons.Default.Person, contentDescription = null) },
        )
    }
}
