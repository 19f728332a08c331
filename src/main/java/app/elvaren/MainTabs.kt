/*
 * Builds the five main tabs, picking for each position either a web tab or a native counterpart
 * according to its feature flag. Web tabs hold URL paths read from string resources;
 * isUrlHomeOfTab resolves one against webBaseUrl and compares it with a given URL. Every tab
 * object is created lazily once and reused, while the flags are read again on each getMainTabs
 * call, so the returned list can change between calls.
 */
package app.elvaren

import android.content.Context
import android.net.Uri
import com.bravatec.android.lib.android.extensions.isEqual
import flags.FlagSystemManager
import java.util.regex.Pattern
import kotlin.reflect.KClass
import logging.AppLogger
import nativetabs.NativeListFragment
import nativetabs.NativeScreenFragment
import resources.TabIds
import resources.TabStrings
import tabs.MainTab
import tabs.NativeTab
import tabs.SimpleTab
import tabs.WebTab

class MainTabs(
    private val appContext: Context,
    private val webBaseUrl: String,
    private val flagSystemManager: FlagSystemManager
) {

    /**
     * Gives the getter its own JVM name; otherwise it would clash with the getHomeTab() function,
     * which has the same JVM signature.
     */
    @get:JvmName("homeTabValue")
    private val homeTab by lazy {
        // The URL is a path only; isUrlHomeOfTab prefixes it with webBaseUrl.
        WebTab(
            0, TabStrings.homeTitle, LauncherConstants.ResourceIds.labelResId,
            appContext.getString(TabStrings.homeUrl), 0, "", Pattern.compile("")
        )
    }
    @get:JvmName("leadsTabValue")
    private val leadsTab by lazy {
        WebTab(
            1, TabStrings.leadsTitle, LauncherConstants.ResourceIds.iconResId,
            appContext.getString(TabStrings.leadsUrl), 1, "", Pattern.compile("")
        )
    }
    @get:JvmName("messagesTabValue")
    private val messagesTab by lazy {
        WebTab(
            2, TabStrings.messagesTitle, LauncherConstants.ResourceIds.titleResId,
            appContext.getString(TabStrings.messagesUrl), 2, "", Pattern.compile("")
        )
    }
    @get:JvmName("favouritesTabValue")
    private val favouritesTab by lazy {
        WebTab(
            3, TabStrings.favouritesTitle, LauncherConstants.ResourceIds.subtitleResId,
            appContext.getString(TabStrings.favouritesUrl), 3, "", Pattern.compile("")
        )
    }
    @get:JvmName("profileTabValue")
    private val profileTab by lazy {
        WebTab(
            4, TabStrings.profileTitle, LauncherConstants.ResourceIds.hintResId,
            appContext.getString(TabStrings.profileUrl), 4, "", Pattern.compile("")
        )
    }

    /**
     * Native counterpart of homeTab, with the same position, title and icon but a fragment class
     * instead of a URL.
     */
    private val homeTabProvider by lazy {
        NativeTab<KClass<NativeScreenFragment>>(
            0,
            TabStrings.homeTitle,
            LauncherConstants.ResourceIds.labelResId,
            NativeScreenFragment::class,
            0,
            "",
            Pattern.compile("")
        )
    }
    private val leadsTabProvider by lazy {
        NativeTab<KClass<NativeListFragment>>(
            1,
            TabStrings.leadsTitle,
            LauncherConstants.ResourceIds.iconResId,
            NativeListFragment::class,
            1,
            "",
            Pattern.compile("")
        )
    }
    private val messagesTabProvider by lazy {
        NativeTab<KClass<NativeScreenFragment>>(
            2,
            TabStrings.messagesTitle,
            LauncherConstants.ResourceIds.titleResId,
            NativeScreenFragment::class,
            2,
            "",
            Pattern.compile("")
        )
    }
    private val favouritesTabProvider by lazy {
        NativeTab<KClass<NativeListFragment>>(
            3,
            TabStrings.favouritesTitle,
            LauncherConstants.ResourceIds.subtitleResId,
            NativeListFragment::class,
            3,
            "",
            Pattern.compile("")
        )
    }
    /**
     * The native profile tab is a SimpleTab holding a resource id rather than a fragment class.
     */
    private val profileTabProvider by lazy {
        SimpleTab(4, TabStrings.profileTitle, TabIds.profileItem)
    }

    private fun getHomeTabItem() = homeTabProvider
    private fun getHomeTab() = homeTab
    private fun getMessagesTabItem() = messagesTabProvider
    private fun getMessagesTab() = messagesTab
    private fun getProfileTabItem() = profileTabProvider
    private fun getProfileTab() = profileTab
    private fun getFavouritesTabItem() = favouritesTabProvider
    private fun getFavouritesTab() = favouritesTab
    private fun getLeadsTabItem() = leadsTabProvider
    private fun getLeadsTab() = leadsTab

    // Each position takes the web tab when its flag is on, otherwise the native one
    fun getMainTabs(): List<MainTab> {
        // List positions 0 to 4 are fixed in this order and are the indexes isUrlHomeOfTab
        // accepts.
        return listOf(
            flagSystemManager.takeIf { it.isHomeWebTabEnabled() }?.let { getHomeTab() } ?: getHomeTabItem(),
            flagSystemManager.takeIf { it.isLeadsWebTabEnabled() }?.let { getLeadsTab() } ?: getLeadsTabItem(),
            flagSystemManager.takeIf { it.isMessagesWebTabEnabled() }?.let { getMessagesTab() } ?: getMessagesTabItem(),
            flagSystemManager.takeIf { it.isFavouritesWebTabEnabled() }?.let { getFavouritesTab() } ?: getFavouritesTabItem(),
            flagSystemManager.takeIf { it.isProfileWebTabEnabled() }?.let { getProfileTab() } ?: getProfileTabItem()
        )
    }

    /**
     * Returns true when the URL matches the home URL of the web tab at that position, with
     * strictCompareQueryParams passed on to isEqual.
     */
    fun isUrlHomeOfTab(url: String, tab: Int, strictCompareQueryParams: Boolean): Boolean {

        return try {
            val homeOfTabByUrl = Uri.parse(url)
            // A native tab at that position gives null and therefore false; an index outside 0 to
            // 4 throws and is caught below.
            val home = (getMainTabs()[tab] as? WebTab)
            home?.let {
                // The base URL and tab path are joined as plain strings, so any separating slash
                // must already be in one of them.
                val homeUrl = "$webBaseUrl${home.url}"
                val homeTabUrl = Uri.parse(homeUrl)
                isEqual(
                    homeOfTabByUrl,
                    homeTabUrl, strictCompareQueryParams
                ).also {
                    AppLogger.debug("GetMainTabs:isUrlHomeOfTab --> Tab: $tab. $homeOfTabByUrl vs ${Uri.parse(homeUrl)} (GetMainTab's): $it")
                }
            } ?: false
        } catch (t: Throwable) {
            // Any failure, including a bad index or an unparsable URL, counts as "not the home".
            false
        }

    }
}
