package net.wellavik.empresas.commons.legacycode.api.models

/**
 * A row of the menu the page sends: icon name, text and badge.
 */
data class ItemMenu(
    val icon: String? = null,
    val anchor: String? = null,
    val badge: String? = null
)
