/*
 * Keeps the SDK's string resource ids under one object, so screens read them by these names.
 */
package app.config

import jp.valnerio.R

/** The SDK's texts. */
object StringIds {
    val positiveButton = R.string.bb_positive_button
    val negativeButton = R.string.bb_negative_button
    val popupNegativeButton = R.string.bb_popup_negative_button
    val errorPageFile = R.string.bb_error_page_file
    /**
     * sslErrorMessage and bb_ssl_error_message hold the same resource id.
     */
    val sslErrorMessage = R.string.bb_ssl_error_message
    val bb_terms_error_html = R.string.bb_terms_error_html
    val bb_ssl_error_message = R.string.bb_ssl_error_message
}
