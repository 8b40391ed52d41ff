/*
 * Request body pairing a non-null username with a non-null type string.
 */
package com.rendavan.ai.data.model

data class IncrementQuotaRequest(
    val username: String,
    val type: String
)
