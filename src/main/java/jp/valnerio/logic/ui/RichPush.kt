/*
 * Nullable color strings and a button text size for the rich push screen's bars and close control.
 */
package jp.valnerio.logic.ui

internal data class RichPush(
    val statusBarBgColor: String?,
    val closeBgColor: String?,
    val closeTextColor: String?,
    val buttonTextSize: Int?,
    val navigationBarBgColor: String?,
)
