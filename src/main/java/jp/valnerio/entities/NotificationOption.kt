/*
 * Stores notification settings as a Realm row whose id primary key defaults to 1, with a non-null
 * group key.
 */
package jp.valnerio.entities

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import io.realm.annotations.Required

@RealmClass
open class NotificationOption() : RealmObject() {
    @PrimaryKey
    open var id: Int = 1
    open var smallIconResId: Int = 0

    @Required
    open var groupKey: String = ""
}
