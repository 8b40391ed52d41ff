/*
 * Wraps an image reply: nullable data, base_resp and error, each defaulting to null.
 */
package com.rendavan.ai.data.model

data class ImageResponse(
    val data: ImageData? = null,
    val base_resp: BaseResp? = null,
    val error: ErrorResponse? = null
)
