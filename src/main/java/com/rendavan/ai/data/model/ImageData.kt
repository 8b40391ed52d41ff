/*
 * Gson maps the JSON key image_base64 onto imageBase64, a nullable list of strings.
 */
package com.rendavan.ai.data.model

import com.google.gson.annotations.SerializedName

data class ImageData(
    @SerializedName("image_base64")
    val imageBase64: List<String>? = null
)
