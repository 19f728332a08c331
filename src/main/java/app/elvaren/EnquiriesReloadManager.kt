/*
 * Tracks whether a new lead arrived while the user was on another tab and the enquiries tab's page
 * already showed that same lead, so that tab can be reloaded when the user returns. manageNewLead
 * sets one shared flag, manageOnPageStarted clears it, and needsToReload reads it. needsToReload
 * never clears the flag itself; only a page with a lead id starting to load in the selected
 * enquiries tab does. Lead ids come from the "id_solicitud" query parameter, and enquiries pages
 * are recognised by a URL prefix from string resources.
 */
package app.elvaren

import android.net.Uri
import app.webbridge.EnquiriesWebViewFragment
import logging.AppLogger
import net.wellavik.empresas.MainApplication
import net.wellavik.empresas.screens.main.MainActivity
import resources.TabStrings

object EnquiriesReloadManager {

    /**
     * One process-wide flag, not per lead: a later lead event for another id logs and leaves it as
     * it is.
     */
    private var hasNewLead = false

    /**
     * Returns null when the holder, web view or URL is null, and an empty string when the URL has
     * no lead id or reading it throws; needsToReload treats both as "no lead page".
     */
    private fun getCurrentLeadId(enquiriesWebViewFragment: EnquiriesWebViewFragment): String? {
        return try {
            enquiriesWebViewFragment.webViewHolder?.tkwwWebView?.url?.let { urlEnquiriesTab ->
                extractLeadId(urlEnquiriesTab)
            }
        } catch (ex: Exception) {
            ""
        }
    }

    private fun extractLeadId(url: String): String {
        return try {
            // A missing parameter becomes an empty string, so a URL whose query is
            // "id_solicitud=42" gives "42" and one without that parameter gives "".
            Uri.parse(url).getQueryParameter("id_solicitud").orEmpty()
        } catch (ex: Exception) {
            ""
        }
    }

    fun manageOnPageStarted(
        indexSelectedTab: Int,
        currentUrlEnquiriesTab: String
    ) {
        val idLeadExtractedFromUrl = extractLeadId(currentUrlEnquiriesTab)
        // Clears the flag only when all hold: the enquiries tab is selected, the URL is non-empty,
        // it has the enquiries prefix and it carries a lead id; loads of other pages keep the
        // flag.
        if (indexSelectedTab == MainActivity.ENQUIRIES_TAB && currentUrlEnquiriesTab.isNotEmpty() && isEnquiriesUrl(
                currentUrlEnquiriesTab
            ) && idLeadExtractedFromUrl.isNotEmpty()
        ) {
            AppLogger.tag("RELOAD_TAB_MANAGER").debug("manageOnPageStarted -> Loading new Lead page: $idLeadExtractedFromUrl. mHasNewLead = false")
            hasNewLead = false
        }
    }

    /**
     * Sets the flag only when the id is non-empty, the user is on another tab, and the enquiries
     * tab shows that exact lead; every other branch only logs and never resets the flag.
     */
    fun manageNewLead(idLead: String, indexSelectedTab: Int, currentUrlEnquiriesTab: String) {
        if (idLead.isNotEmpty()) {
            if (indexSelectedTab != MainActivity.ENQUIRIES_TAB) {
                if (isEnquiriesUrl(currentUrlEnquiriesTab)) {
                    val idLeadExtractedFromUrl = extractLeadId(currentUrlEnquiriesTab)
                    if (idLeadExtractedFromUrl.isNotEmpty()) {
                        if (idLeadExtractedFromUrl == idLead) {
                            AppLogger.tag("RELOAD_TAB_MANAGER").debug("manageNewLead -> Arrived new lead and user isn't in that tab. Save mHasNewLead = true: $idLead")
                            hasNewLead = true
                        } else {
                            AppLogger.tag("RELOAD_TAB_MANAGER").debug("manageNewLead -> Arrived new lead and user isn't in that tab, but idLead of Enquiries tab is not the lead event")
                        }
                    } else {
                        AppLogger.tag("RELOAD_TAB_MANAGER").debug("manageNewLead -> There isn't a any lead opened in Enquiries tab")
                    }
                } else {
                    AppLogger.tag("RELOAD_TAB_MANAGER").debug("manageNewLead -> CurrentUrlEnquiries tab is not a lead page")
                }
            } else {
                AppLogger.tag("RELOAD_TAB_MANAGER").debug("manageNewLead -> User is in Enquiries Tab")
            }
        } else {
            AppLogger.tag("RELOAD_TAB_MANAGER").debug("manageNewLead -> IdLead is empty. Don't do anything")
        }
    }

    /**
     * True only when the enquiries tab is selected, the flag is set and the web view's current URL
     * still carries a non-empty lead id.
     */
    fun needsToReload(
        enquiriesWebViewFragment: EnquiriesWebViewFragment,
        indexSelectedTab: Int
    ): Boolean {
        var hasToReload = false
        if (indexSelectedTab == MainActivity.ENQUIRIES_TAB) {
            if (hasNewLead) {
                getCurrentLeadId(enquiriesWebViewFragment)?.let { idLead ->
                    hasToReload = idLead.isNotEmpty()
                }
            }
        }
        if (hasToReload) {
            AppLogger.tag("RELOAD_TAB_MANAGER").debug("needsToReload -> Has new lead and the Enquiries tab page is with a lead page. Force reload")
        }
        return hasToReload
    }

    /**
     * Uses contains, so the prefix may appear anywhere in the URL; reads the string through
     * MainApplication.instance, which must already exist.
     */
    private fun isEnquiriesUrl(url: String): Boolean {
        val prefixEnquiriesUrl = MainApplication.instance.getString(TabStrings.enquiriesUrlPrefix)
        return url.contains(prefixEnquiriesUrl)
    }
}
