package app.geo.model

/** A ContentSendSetting row (GeoDao.cursorToContentSendSetting). */
data class ContentSendSetting(
    var id: Long = 0,
    var contentsId: Long = 0,
    var popupDay: String = "",
    var popupStartTime: String = "",
    var popupEndTime: String = "",
    var isNopopNatlholiday: Int = 0,
    var nopopDate: String = ""
)
