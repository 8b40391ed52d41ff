/*
 * Quota snapshot with a date string, QuotaStats, and used, limit, remaining counts.
 */
package com.rendavan.ai.data.model

data class QuotaInfo(
    val date: String,
    val stats: QuotaStats,
    val used: Int,
    val limit: Int,
    val remaining: Int
)
