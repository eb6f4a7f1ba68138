package app.geo.model

/** A Contents row with its send settings (GeoDao.cursorToContent). */
data class Content2(
    var id: Long = 0,
    var url: String = "",
    var richUrl: String = "",
    var imageUrl: String = "",
    var title: String = "",
    var message: String = "",
    var thumbnailRect: String = "",
    var popupInterval: Int? = 0,
    var popupEvent: Int = 0,
    var batteryThreshold: Float = 0f,
    var pubFrom: String = "",
    var pubTo: String = "",
    var conditionalExpires: Long = 0,
    var sendSettings: List<ContentSendSetting> = ArrayList()
)
