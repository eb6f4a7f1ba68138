/*
 * Value object for a cue point, holding an id, a position, an optional actual position, a content
 * id and an audio reference number. Equality and hashing compare all five fields, and toMap
 * flattens them under a fixed "type" tag.
 */
package ads

class CueEvent(
    /** id CueEventの識別子 */
    val id: String,
    /** position 位置 */
    val position: Long,
    /** actualPosition 実際の位置 */
    val actualPosition: Long?,
    /** contentId コンテンツID */
    val contentId: String,
    /** audioRefNumber オーディオ参照番号 */
    val audioRefNumber: Long,
) {
    /**
     * A null actualPosition stays in the map as a null value rather than being dropped.
     */
    fun toMap(): Map<String, Any?> =
        mapOf(
            "type" to "CueEvent",
            "id" to id,
            "position" to position,
            "actualPosition" to actualPosition,
            "contentId" to contentId,
            "audioRefNumber" to audioRefNumber,
        )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CueEvent) return false
        if (id != other.id) return false
        if (position != other.position) return false
        if (actualPosition != other.actualPosition) return false
        if (contentId != other.contentId) return false
        return audioRefNumber == other.audioRefNumber
    }

    /**
     * Combines the fields in declaration order with factor 31 and uses 0 for a null
     * actualPosition, so objects that equals treats as equal get the same hash.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + position.hashCode()
        result = 31 * result + (actualPosition?.hashCode() ?: 0)
        result = 31 * result + contentId.hashCode()
        result = 31 * result + audioRefNumber.hashCode()
        return result
    }

    override fun toString(): String = "CueEvent(id=$id, position=$position, actualPosition=$actualPosition, contentId=$contentId, audioRefNumber=$audioRefNumber)"
}
