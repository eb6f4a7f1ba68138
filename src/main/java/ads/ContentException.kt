/*
 * Base for content-related errors that adds the optional contentId and audioRefNumber to the map
 * from PlayerException.toDetailMap, which subclasses then extend further.
 */
package ads

/**
 * コンテンツ関連例外の抽象基底クラス
 * 責務: contentId/audioRefNumber の共通保持、toDetailMap で共通メタデータを付与
 */
abstract class ContentException(
    code: String,
    message: String,
    /**
     * （例外）対象コンテンツを識別するID（配信情報で使用するリソースのID）
     */
    val contentId: String?,
    /**
     * （例外）再生対象のコンテンツ内インデックス
     */
    val audioRefNumber: Int?,
    detail: Map<String, Any?>,
    cause: Throwable?
    ) : PlayerException(
    code = code,
    message = message,
    detail = detail,
    cause = cause
) {
    /**
     * Null values are skipped rather than stored as null, so a missing key means the value was
     * absent.
     */
    override fun toDetailMap(): Map<String, Any?> {
        val base = super.toDetailMap().toMutableMap()
        contentId?.let { base["contentId"] = it }
        audioRefNumber?.let { base["audioRefNumber"] = it }
        return base
    }

    companion object
}
