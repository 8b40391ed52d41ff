/*
 * Gives every chat the same null content type, so all rows share one type.
 */
package com.rendavan.ai.ui.screens.main

import com.rendavan.ai.data.model.ChatSummary

object NullContentType : (ChatSummary) -> Nothing? {
    override fun invoke(chat: ChatSummary): Nothing? = null
}
