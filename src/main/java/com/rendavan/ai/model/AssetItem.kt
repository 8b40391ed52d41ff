package com.rendavan.ai.model

/**
 * 资产项目
 */
data class AssetItem(
    val name: String,
    val isUrlRecord: Boolean = false,
    val url: String? = null,
    val size: Long = 0,
    val savedAt: Long? = null
)
