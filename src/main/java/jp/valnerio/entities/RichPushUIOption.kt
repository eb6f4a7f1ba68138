/*
 * Stores rich push UI styling as a Realm row keyed by id, default 1; both color strings are
 * required, so never null.
 */
package jp.valnerio.entities

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import io.realm.annotations.Required

@RealmClass
open class RichPushUIOption() : RealmObject() {
    @PrimaryKey
    open var id: Int = 1

    @Required
    open var closeBGColor: String = ""

    @Required
    open var closeTextColor: String = ""

    open var buttonTextSize: Int = 0
}
