package app.geo.model

/** A row of ExceededLimitContent: a content whose send limit is reached. */
data class ExceededLimitContent(var id: Long = 0)
