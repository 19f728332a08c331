/*
 * Collects the string resource ids for each tab's title and url, and for the enquiries url prefix,
 * in one place for tab code.
 */
package resources

import res.R

object TabStrings {
    val homeTitle = R.string.tab_home
    val homeUrl = R.string.tab_home_url
    val leadsTitle = R.string.tab_leads
    val leadsUrl = R.string.tab_leads_url
    val messagesTitle = R.string.tab_messages
    val messagesUrl = R.string.tab_messages_url
    val favouritesTitle = R.string.tab_favourites
    val favouritesUrl = R.string.tab_favourites_url
    val profileTitle = R.string.tab_profile
    val profileUrl = R.string.tab_profile_url
    val enquiriesUrlPrefix = R.string.enquiries_url_prefix
}
