/*
 * Carries a status code, which defaults to 0, and an optional status message.
 */
package com.rendavan.ai.data.model

import com.google.gson.annotations.SerializedName

/**
 * SerializedName maps the snake_case JSON keys status_code and status_msg onto these camelCase
 * fields.
 */
data class BaseResp(
    @SerializedName("status_code") val statusCode: Int = 0,
    @SerializedName("status_msg") val statusMsg: String? = null
)
