package app.config

import jp.valnerio.R

/** The SDK screens' layouts. */
object LayoutIds {
    val richPush = R.layout.bb_rich_push
    val activity_bb_terms = R.layout.activity_bb_terms
}
