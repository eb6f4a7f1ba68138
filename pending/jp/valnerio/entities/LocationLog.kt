/*
 * Holds one location sample as a Realm object; convert copies every field positionally into a
 * plain LocalLocationLog.
 */
package jp.valnerio.entities

import io.realm.RealmObject
import io.realm.annotations.RealmClass
import io.realm.annotations.Required
import java.util.TimeZone
import jp.valnerio.entities.local.LocalLocationLog

@RealmClass
open class LocationLog() : RealmObject() {

    open var eventKind = 0
    open var latitude = 0.0
    open var longitude = 0.0
    open var altitude = 0.0
    open var acch = 0.0F
    open var acca = 0.0F
    open var locationDate = 0L
    open var localTime = 0L
    @Required
    open var timezone: String = TimeZone.getDefault().id
    @Required
    open var debug: String = ""

    /**
     * Arguments are positional, so reordering can silently swap same-typed values such as latitude
     * and longitude.
     */
    internal fun convert(): LocalLocationLog {
        return LocalLocationLog(
                this.eventKind,
                this.latitude,
                this.longitude,
                this.altitude,
                this.acch,
                this.acca,
                this.locationDate,
                this.localTime,
                this.timezone,
                this.debug
        )
    }
}
