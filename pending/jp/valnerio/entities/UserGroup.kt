/*
 * Holds a Realm-stored user group with its linked Contents and converts it to a LocalUserGroup,
 * mapping each Contents through its own convert.
 */
package jp.valnerio.entities

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.RealmClass
import io.realm.annotations.Required

import jp.valnerio.entities.local.LocalUserGroup

@RealmClass
open class UserGroup : RealmObject() {
    var id: Long = 0
    @Required
    var name: String
    @Required
    var extraInfo: String
    var groupId: Long = 0
    var contents: RealmList<Contents>
    /**
     * Realm does not store this list, so it holds only what is set in memory.
     */
    @Ignore
    var contentIdList: MutableList<String> = mutableListOf()

    init {
        name = ""
        extraInfo = ""
        contents = RealmList()
    }

    internal fun convert(): LocalUserGroup = LocalUserGroup(
        id,
        name,
        extraInfo,
        groupId,
        contents.map { it.convert() },
        contentIdList
    )
}
