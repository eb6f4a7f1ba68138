package app.geo.model

/** A Holiday row. */
data class HolidayEntity(val date: String)
