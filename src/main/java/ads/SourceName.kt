package ads

/** What became of one of a source's URLs (OnSourceUrlResult). */
enum class SourceName(private val value: String) {
    Succeeded("succeeded"),
    Failed("failed");

    fun label(): String = value
}
