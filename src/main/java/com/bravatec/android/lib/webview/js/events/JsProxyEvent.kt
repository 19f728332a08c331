package com.bravatec.android.lib.webview.js.events

/**
 * A message the page posts through a JS proxy, with the type of the listener that received it and,
 * for a main tab, that tab's position.
 */
data class JsProxyEvent(
    val message: String,
    val type: Type? = null,
    val tabPosition: Int? = null
) {
    interface Type

    enum class GpPlanner : Type {
        CHAT_BOT,
        LOGIN,
        MAIN_TAB,
        MODAL
    }

    enum class TkPlanner : Type {
        FRAGMENT,
        TRACKING
    }
}
