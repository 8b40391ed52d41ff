/*
 * Kinds of content a chat message can carry.
 */
package com.rendavan.ai.ui.screens.chat

enum class MsgType {
    TEXT,
    IMAGE,
    THINKING   // 思考块
}
