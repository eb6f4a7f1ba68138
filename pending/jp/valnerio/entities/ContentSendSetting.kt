/*
 * Keeps one content send setting, keyed by id, in Realm and copies it into a
 * LocalContentSendSetting. The day, the start and end times and the date are plain Strings, with
 * no parsing or checks here.
 */
package jp.valnerio.entities

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import io.realm.annotations.Required

import jp.valnerio.entities.local.LocalContentSendSetting

@RealmClass
open class ContentSendSetting : RealmObject(){
    @PrimaryKey
    private var id: Long = 0
    @Required
    private lateinit var popupDay: String
    @Required
    private lateinit var popupStartTime: String
    @Required
    private lateinit var popupEndTime: String
    /**
     * This is an Int, not a Boolean. Any value is accepted and passed through unchanged; the
     * default is 0.
     */
    private var isNopopNatlholiday: Int = 0
    @Required
    private lateinit var nopopDate: String

    fun getId():Long { return id }
    fun getPopupDay():String { return popupDay }
    fun getPopupStartTime():String { return popupStartTime }
    fun getPopupEndTime():String { return popupEndTime }
    /**
     * This function shares the field's name. Because the property is private, Kotlin generates no
     * getter for it, so there is no clash.
     */
    fun isNopopNatlholiday():Int { return isNopopNatlholiday }
    fun getNopopDate():String { return nopopDate }
    fun setId(id: Long){ this.id = id }
    fun setPopupDay(popupDay: String){ this.popupDay = popupDay }
    fun setPopupStartTime(popupStartTime: String){ this.popupStartTime = popupStartTime }
    fun setPopupEndTime(popupEndTime: String){ this.popupEndTime = popupEndTime }
    fun setNopopNatlholiday(isNopopNatlholiday: Int){ this.isNopopNatlholiday = isNopopNatlholiday }
    fun setNopopDate(nopopDate: String){ this.nopopDate = nopopDate }

    init {
        this.popupDay = ""
        this.popupStartTime = ""
        this.popupEndTime = ""
        this.nopopDate = ""
    }

    internal fun convert():LocalContentSendSetting{
        return LocalContentSendSetting(
            id,
            popupDay,
            popupStartTime,
            popupEndTime,
            isNopopNatlholiday,
            nopopDate
        )
    }
}
