/*
 * One chat message as displayed; every field except role has a default, so a non-streaming text
 * message needs only a role.
 */
package com.rendavan.ai.ui.screens.chat

import java.util.UUID

data class UiMessage(
    val id:          String  = UUID.randomUUID().toString(),
    val role:        String,
    val text:        String  = "",
    val imageBase64: String? = null,
    val type:        MsgType = MsgType.TEXT,
    val isStreaming:  Boolean = false,
    val error:       String? = null,
)
