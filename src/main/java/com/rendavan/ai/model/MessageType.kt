/*
 * Lists the message kinds, each paired with a lowercase string tag.
 */
package com.rendavan.ai.model

enum class MessageType(val type: String) {
    TEXT("text"),
    IMAGE("image"),
    VIDEO("video"),
    MUSIC("music"),
    VISION("vision")
}
