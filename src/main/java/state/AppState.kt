package state

/**
 * What the page said of the vendor's account: the selected brand ("" when none) and, in a
 * multibrand account, the selected storefront.
 */
class AppState {
    var brand: String = ""
    var storefront: String = ""

    fun isMultibrand(): Boolean = storefront.isNotEmpty()

    fun isBrandUnselected(): Boolean = brand.isEmpty()
}
