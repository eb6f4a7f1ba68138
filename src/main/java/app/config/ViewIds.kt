/*
 * Keeps the R.id values that the SDK screens look up under one object, so layouts and screens
 * share these names.
 */
package app.config

import jp.valnerio.R

/** The views the SDK screens look up. */
object ViewIds {
    val closeButton = R.id.bb_close_button
    val retryButton = R.id.bb_retry_button
    val webView = R.id.bb_web_view
    val wb_bb_terms = R.id.wb_bb_terms
    val btn_bb_agree = R.id.btn_bb_agree
    val btn_bb_not_agree = R.id.btn_bb_not_agree
    val btn_bb_reload = R.id.btn_bb_reload
    val tv_bb_title = R.id.tv_bb_title
    val bb_terms_balloon = R.id.bb_terms_balloon
}
