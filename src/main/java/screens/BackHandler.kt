package screens

/**
 * A screen that handles back itself while shouldHandleBack says so.
 */
interface BackHandler {
    fun shouldHandleBack(): Boolean
    fun handleBack()
}
