/*
 * Carries an optional error message; message is nullable and defaults to null.
 */
package com.rendavan.ai.data.model

data class ErrorResponse(
    val message: String? = null
)
