package app.geo.model

/** A BeaconGroup row with its resolved contents and user groups (GeoDao.cursorToBeaconGroup). */
data class BeaconGroup(
    var id: Long = 0,
    var name: String = "",
    var type: String = "",
    var extraInfo: String = "",
    var contents: List<Content2> = ArrayList(),
    var conditionalContents: List<Content2> = ArrayList(),
    var userGroups: List<UserGroup> = ArrayList(),
    var contentIds: List<String> = ArrayList(),
    var conditionalContentIds: List<String> = ArrayList(),
    var userGroupIds: List<String> = ArrayList()
)
