package jp.valnerio.logic.ui

/** The SDK screens' styling read from assets/bbui.json (UiUtil.parseJsonIfNeeds). */
internal data class UiModel(
    val terms: Terms,
    val richPush: RichPush
)
