/*
 * Records one beacon event as a Realm row and converts it into a LocalBeaconLog. The class has no
 * primary key, so every stored instance is a separate row even when all its values repeat.
 * Location, accuracy, altitude and rssi are nullable columns. The String columns are @Required and
 * are filled in by init, so a new log never holds an uninitialized or null string.
 */
package jp.valnerio.entities

import io.realm.RealmObject
import io.realm.annotations.RealmClass
import io.realm.annotations.Required

import java.util.TimeZone

import jp.valnerio.entities.local.LocalBeaconLog

@RealmClass
open class BeaconLog : RealmObject(){

    private var logKind: Int = 0
    private var eventKind: Int = 0
    private var dateTime: Long = 0
    private var beaconId: Long = 0
    private var noticed: Int = 0
    private var latitude: Double? = 0.0
    private var longitude: Double? = 0.0
    private var accuracyHorizontal: Float? = 0f
    private var accuracyVertical: Float? = 0f
    private var timeLag: Long = 0
    @Required
    private lateinit var uuid: String
    private var major: Int = 0
    private var minor: Int = 0
    @Required
    private lateinit var address: String
    private var altitude: Double?= 0.0
    @Required
    private lateinit var timezone: String
    private var rssi: Int? = 0
    @Required
    private lateinit var groupIds: String
    @Required
    private lateinit var debug: String //試験用文字列
    private var wildcardBeaconId: Long = 0
    private var detectedDistance: Float = 0.0f //自分の近くに実際にあるビーコンまでの距離をここに入れる

    fun getLogKind():Int { return this.logKind}
    fun getEventKind():Int { return this.eventKind}
    fun getDateTime():Long { return this.dateTime}
    fun getBeaconId():Long { return this.beaconId}
    fun getNoticed():Int { return this.noticed}
    fun getLatitude():Double? { return this.latitude}
    fun getLongitude():Double? { return this.longitude}
    fun getAccuracyHorizontal():Float? { return this.accuracyHorizontal}
    fun getAccuracyVertical():Float? { return this.accuracyVertical}
    fun getTimeLag():Long { return this.timeLag}
    fun getUuid():String { return this.uuid}
    fun getMajor():Int { return this.major}
    fun getMinor():Int { return this.minor}
    fun getAddress():String { return this.address}
    fun getAltitude():Double? { return this.altitude}
    fun getTimezone():String { return this.timezone}
    fun getRssi():Int? { return this.rssi}
    fun getGroupIds():String { return this.groupIds}
    fun getDebug():String { return this.debug}
    fun getWildcardBeaconId():Long { return this.wildcardBeaconId}
    fun getDetectedDistance():Float { return this.detectedDistance}
    /**
     * Setters write straight to the field with no range check. On a managed object they must run
     * inside a Realm write transaction.
     */
    fun setLogKind(logKind:Int):Unit { this.logKind = logKind}
    fun setEventKind(eventKind:Int):Unit { this.eventKind = eventKind}
    fun setDateTime(dateTime:Long):Unit { this.dateTime = dateTime}
    fun setBeaconId(beaconId:Long):Unit { this.beaconId = beaconId}
    fun setNoticed(noticed:Int):Unit { this.noticed = noticed}
    fun setLatitude(latitude:Double?):Unit { this.latitude = latitude}
    fun setLongitude(longitude:Double?):Unit { this.longitude = longitude}
    fun setAccuracyHorizontal(accuracyHorizontal:Float?):Unit { this.accuracyHorizontal = accuracyHorizontal}
    fun setAccuracyVertical(accuracyVertical:Float?):Unit { this.accuracyVertical = accuracyVertical}
    fun setTimeLag(timeLag:Long):Unit { this.timeLag = timeLag}
    fun setUuid(uuid:String):Unit { this.uuid = uuid}
    fun setMajor(major:Int):Unit { this.major = major}
    fun setMinor(minor:Int):Unit { this.minor = minor}
    fun setAddress(address:String):Unit { this.address = address}
    fun setAltitude(altitude:Double?):Unit { this.altitude = altitude}
    fun setTimezone(timezone:String):Unit { this.timezone = timezone}
    fun setRssi(rssi:Int?):Unit { this.rssi = rssi}
    fun setGroupIds(groupIds:String):Unit { this.groupIds = groupIds}
    fun setDebug(debug:String):Unit { this.debug = debug}
    fun setWildcardBeaconId(wildcardBeaconId:Long):Unit { this.wildcardBeaconId = wildcardBeaconId}
    fun setDetectedDistance(detectedDistance:Float):Unit { this.detectedDistance = detectedDistance}

    /**
     * This block runs after the property initializers above, so it repeats their numeric defaults.
     * It is needed for the lateinit Strings, which cannot take initializers.
     */
    init {
        this.latitude = 0.0
        this.longitude = 0.0
        this.accuracyHorizontal = 0.0f
        this.accuracyVertical = 0.0f
        this.uuid = ""
        this.address = ""
        this.altitude = 0.0
        // The zone is read once, at construction, from the JVM default. A log therefore keeps the
        // zone id in force when it was created (for example Asia/Tokyo), not when dateTime was set
        // or when the log is read.
        val jst = TimeZone.getDefault()
        val timezone = jst.id
        this.timezone = timezone
        this.rssi = 0
        this.groupIds = ""
        this.debug = ""
    }

    /**
     * Copies all 21 fields by position. latitude/longitude, accuracyHorizontal/accuracyVertical
     * and major/minor share types, so a swapped pair would compile and silently exchange values.
     */
    internal fun convert():LocalBeaconLog{
        return LocalBeaconLog(
            logKind,
            eventKind,
            dateTime,
            beaconId,
            noticed,
            latitude,
            longitude,
            accuracyHorizontal,
            accuracyVertical,
            timeLag,
            uuid,
            major,
            minor,
            address,
            altitude,
            timezone,
            rssi,
            groupIds,
            debug,
            wildcardBeaconId,
            detectedDistance
        )
    }
}
