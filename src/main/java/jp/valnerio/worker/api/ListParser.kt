package jp.valnerio.worker.api

import org.json.JSONObject

/**
 * The objects of the array under key, each read by parse; a missing or null array gives an empty
 * list and entries that parse to null are skipped (as in wildcardbeacon.ResponseData).
 */
internal fun <T> JSONObject.parseList(key: String, parse: (JSONObject) -> T?): List<T> {
    if (isNull(key)) return emptyList()
    val array = getJSONArray(key)
    return (0 until array.length()).mapNotNull { parse(array.getJSONObject(it)) }
}
