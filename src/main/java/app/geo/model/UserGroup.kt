package app.geo.model

/** A UserGroup row with its resolved contents (GeoDao.cursorToUserGroup). */
data class UserGroup(
    var id: Long = 0,
    var name: String = "",
    var extraInfo: String = "",
    var groupId: Long = 0,
    var contents: List<Content2> = ArrayList(),
    var conditionalContents: List<Content2> = ArrayList(),
    var contentIds: List<String> = ArrayList(),
    var conditionalContentIds: List<String> = ArrayList()
)
