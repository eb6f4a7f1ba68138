/*
 * Nullable style values for a terms screen: color strings and integer text sizes for its status
 * bar, title, agree and not-agree buttons, content, scroll text and navigation bar.
 */
package jp.valnerio.logic.ui

internal data class Terms(
    val statusBarBgColor: String?,
    val titleBgColor: String?,
    val titleTextColor: String?,
    val titleTextSize: Int?,
    val agreeBgColor: String?,
    val agreeTextColor: String?,
    val notAgreeBgColor: String?,
    val notAgreeTextColor: String?,
    val buttonTextSize: Int?,
    val contentBgColor: String?,
    val contentTextColor: String?,
    val contentTextSize: Int?,
    val scrollTextColor: String?,
    val scrollTextBgColor: String?,
    val scrollTextSize: Int?,
    val navigationBarBgColor: String?,
)
