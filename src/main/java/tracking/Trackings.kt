package tracking

enum class Trackings {
    /**
     * A push about a lead: it carries the lead's id.
     */
    HOT_LEAD;

    fun contains(leadId: String?): Boolean = !leadId.isNullOrEmpty()
}
