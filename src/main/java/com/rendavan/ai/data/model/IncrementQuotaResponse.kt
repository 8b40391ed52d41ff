package com.rendavan.ai.data.model

// --- Quota Management ---

data class IncrementQuotaResponse(
    val stats: QuotaStats? = null,
    val used: Int? = null,
    val remaining: Int? = null,
    val error: String? = null
)
