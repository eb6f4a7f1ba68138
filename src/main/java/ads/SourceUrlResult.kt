/*
 * Holds the outcome of one source URL attempt for a content item and flattens it to a map.
 */
package ads

data class SourceUrlResult(
    val name: SourceName,
    val contentId: String,
    val audioRefNumber: Long,
    val error: PlayerException? = null,
    val attemptIndex: Int? = null,
    val url: String? = null,
) {
    /**
     * name, contentId and audioRefNumber are always written. error (as its detail map),
     * attemptIndex and url are added only when non-null.
     */
    fun toMap(): Map<String, Any?> {
        val map = mutableMapOf<String, Any?>(
            "name" to name.label(),
            "contentId" to contentId,
            "audioRefNumber" to audioRefNumber
        )
        error?.let { map["error"] = it.toDetailMap() }
        attemptIndex?.let { map["attemptIndex"] = it }
        url?.let { map["url"] = it }
        return map
    }
}
