/*
 * Holds one date's quota state, with per-kind counts and overall totals.
 */
package com.rendavan.ai.model

data class QuotaInfo(
    val date: String,
    val stats: QuotaStats = QuotaStats(),
    val used: Int = 0,
    val limit: Int = 50,
    val remaining: Int = 50
)
