/*
 * Screen-level names for LataColors, so screens import colours from this package.
 */
package com.rendavan.ai.ui.theme

import com.rendavan.ai.LataColors

val lataPrimary = LataColors.Blue
val lataAccent = LataColors.Orange
val lataBackground = LataColors.Background
val lataTextPrimary = LataColors.TextPrimary
val lataTextSecondary = LataColors.TextSecondary
