package com.bravatec.android.lib.webview

import com.bravatec.android.lib.webview.js.events.JsProxyEvent

/**
 * The listener type to expose and what receives the page's events; nothing is exposed without a
 * jsListener.
 */
class TkwwJsProxyConfig(
    val type: JsProxyEvent.Type? = null,
    val jsListener: ((JsProxyEvent) -> Unit)? = null
)
