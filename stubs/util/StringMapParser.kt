// Stand-in for an internal of the KARTE notifications library (not served): reads a JSON object
// string (the krt_event_values extra) into a map of strings; null when absent or not an object.
package util

import org.json.JSONException
import org.json.JSONObject

object StringMapParser {
    fun parse(json: String?): Map<String, String>? {
        if (json == null) return null
        return try {
            val obj = JSONObject(json)
            obj.keys().asSequence().associateWith { obj.get(it).toString() }
        } catch (e: JSONException) {
            null
        }
    }
}
