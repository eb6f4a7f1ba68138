/*
 * Stores a named, typed group in Realm, linked to its Contents and UserGroup objects, and converts
 * the whole graph into a LocalBeaconGroup. The init block gives every lateinit field a value, so
 * the getters never hit an uninitialized property on a new instance. The two id lists are marked
 * @Ignore. They live only on the in-memory instance and are carried into convert(), but Realm
 * never saves them.
 */
package jp.valnerio.entities

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import io.realm.annotations.Required

import jp.valnerio.entities.local.LocalBeaconGroup
import jp.valnerio.entities.local.LocalContents
import jp.valnerio.entities.local.LocalUserGroup

@RealmClass
open class BeaconGroup : RealmObject() {
    @PrimaryKey
    private var id: Long = 0
    @Required
    private lateinit var name: String
    @Required
    private lateinit var type: String
    private lateinit var contents: RealmList<Contents>
    @Required
    private lateinit var extraInfo: String
    private lateinit var userGroups: RealmList<UserGroup>
    @Ignore
    var contentIdList: MutableList<String>
    @Ignore
    var userGroupIdList: MutableList<String>

    fun getId():Long { return id }
    fun getName():String { return name }
    fun getType():String { return type }
    fun getContents():RealmList<Contents> { return contents }
    fun getExtraInfo():String { return extraInfo }
    fun getUserGroups():RealmList<UserGroup> { return userGroups }
    fun setId(id: Long) { this.id = id }
    fun setName(name: String) { this.name = name }
    fun setType(type: String) { this.type = type }
    fun setContents(contents: RealmList<Contents>) { this.contents = contents }
    fun setExtraInfo(extraInfo: String) { this.extraInfo = extraInfo }
    fun setUserGroups(userGroups: RealmList<UserGroup>) { this.userGroups = userGroups }

    init{
        this.name = ""
        this.type = ""
        this.extraInfo = ""
        this.contents = RealmList<Contents>()
        this.userGroups = RealmList<UserGroup>()
        this.contentIdList = mutableListOf<String>()
        this.userGroupIdList = mutableListOf<String>()
    }

    /**
     * Builds new lists rather than handing out the RealmLists or the id lists, so the result keeps
     * no reference to this object's lists. Each element goes through its own convert(), in list
     * order.
     */
    internal fun convert():LocalBeaconGroup{
        val tempContents = mutableListOf<LocalContents>()
        contents.forEach{
            tempContents.add(it.convert())
        }

        val tempUserGroup = mutableListOf<LocalUserGroup>()
        userGroups.forEach{
            tempUserGroup.add(it.convert())
        }

        val tempContentIdList = mutableListOf<String>()
        contentIdList.forEach{
            tempContentIdList.add(it)
        }

        val tempUserGroupIdList = mutableListOf<String>()
        userGroupIdList.forEach{
            tempUserGroupIdList.add(it)
        }

        // Arguments are positional. Unlike the field order above, extraInfo comes before the two
        // converted lists, and the two id lists come last.
        return LocalBeaconGroup(
            id,
            name,
            type,
            extraInfo,
            tempContents,
            tempUserGroup,
            tempContentIdList,
            tempUserGroupIdList
        )
    }
}
