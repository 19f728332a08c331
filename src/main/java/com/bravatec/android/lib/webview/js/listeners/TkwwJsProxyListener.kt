/*
 * TkwwJsProxyListener is the object exposed to the page. Each posted message becomes a
 * JsProxyEvent carrying the listener's fixed type and tab position, and goes to jsProxy. The
 * subclasses only fix those values per kind of screen, and only GpPlannerMainTabJsProxyListener
 * takes a tab position.
 */
package com.bravatec.android.lib.webview.js.listeners

import android.webkit.JavascriptInterface
import com.bravatec.android.lib.webview.js.events.JsProxyEvent

/**
 * The object exposed to the page: what the page posts reaches jsProxy as a JsProxyEvent.
 */
open class TkwwJsProxyListener(
    private val jsProxy: (JsProxyEvent) -> Unit,
    private val type: JsProxyEvent.Type? = null,
    private val tabPosition: Int? = null
) {
    /**
     * Without this annotation the page could not call postMessage. The WebView calls it on its
     * JavaScript bridge thread, not the main thread, so jsProxy runs on that thread.
     */
    @JavascriptInterface
    fun postMessage(message: String) {
        jsProxy(JsProxyEvent(message, type, tabPosition))
    }
}

/**
 * This listener, GpGuestJsProxyListener and TheBumpJsProxyListener pass no type and no position,
 * so their events carry null for both.
 */
class GpBusinessJsProxyListener(jsProxy: (JsProxyEvent) -> Unit) : TkwwJsProxyListener(jsProxy)

class GpGuestJsProxyListener(jsProxy: (JsProxyEvent) -> Unit) : TkwwJsProxyListener(jsProxy)

class TheBumpJsProxyListener(jsProxy: (JsProxyEvent) -> Unit) : TkwwJsProxyListener(jsProxy)

class GpPlannerChatbotJsProxyListener(jsProxy: (JsProxyEvent) -> Unit) :
    TkwwJsProxyListener(jsProxy, JsProxyEvent.GpPlanner.CHAT_BOT)

class GpPlannerLoginJsProxyListener(jsProxy: (JsProxyEvent) -> Unit) :
    TkwwJsProxyListener(jsProxy, JsProxyEvent.GpPlanner.LOGIN)

class GpPlannerMainTabJsProxyListener(jsProxy: (JsProxyEvent) -> Unit, tabPosition: Int?) :
    TkwwJsProxyListener(jsProxy, JsProxyEvent.GpPlanner.MAIN_TAB, tabPosition)

class GpPlannerModalJsProxyListener(jsProxy: (JsProxyEvent) -> Unit) :
    TkwwJsProxyListener(jsProxy, JsProxyEvent.GpPlanner.MODAL)

class TkPlannerFragmentJsProxyListener(jsProxy: (JsProxyEvent) -> Unit) :
    TkwwJsProxyListener(jsProxy, JsProxyEvent.TkPlanner.FRAGMENT)

class TkPlannerTrackingJsProxyListener(jsProxy: (JsProxyEvent) -> Unit) :
    TkwwJsProxyListener(jsProxy, JsProxyEvent.TkPlanner.TRACKING)
