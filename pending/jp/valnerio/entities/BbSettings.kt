/*
 * Holds one persisted settings record as a Realm object and turns it into a LocalBbSettings
 * through convert(). The fields are private and are reached only through the explicit getters and
 * setters. Every constructor parameter has a default, so Kotlin also generates the no-argument
 * constructor that Realm needs.
 */
package jp.valnerio.entities

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import io.realm.annotations.Required

import jp.valnerio.entities.local.LocalBbSettings

@RealmClass
open class BbSettings(
    id: Int = 1,
    apiKey: String = "",
    agreementTimeStamp: Long = 0,
    userId: Long = 0,
    extra1: String = "",
    extra2: String = ""
) : RealmObject() {
    @PrimaryKey
    private var id: Int = id
    @Required
    private var apiKey: String = apiKey
    private var agreementTimeStamp: Long = agreementTimeStamp
    private var userId: Long = userId
    @Required
    private var extra1: String = extra1
    @Required
    private var extra2: String = extra2

    fun getId():Int { return id }
    fun getApiKey():String { return apiKey }
    fun getAgreementTimeStamp():Long { return agreementTimeStamp }
    fun getUserId():Long { return userId }
    fun getExtra1():String { return extra1 }
    fun getExtra2():String { return extra2 }
    fun setId(id: Int) { this.id = id }
    fun setApiKey(apiKey: String) { this.apiKey = apiKey }
    fun setAgreementTimeStamp(agreementTimeStamp: Long) { this.agreementTimeStamp = agreementTimeStamp  }
    fun setUserId(userId: Long) { this.userId = userId }
    fun setExtra1(extra1: String) { this.extra1 = extra1 }
    fun setExtra2(extra2: String) { this.extra2 = extra2 }

    /**
     * Arguments are passed by position. Swapping the three String fields or the two Long fields,
     * here or in LocalBbSettings, would still compile but would silently mix up values.
     */
    internal fun convert():LocalBbSettings{
        return LocalBbSettings(
            id,
            apiKey,
            agreementTimeStamp,
            userId,
            extra1,
            extra2
        )
    }
}
