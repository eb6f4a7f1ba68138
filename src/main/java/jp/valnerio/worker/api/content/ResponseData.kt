/*
 * Parses a paged JSON reply into an immutable record with paging fields, from/to strings, a send
 * category and a list of content entries. Each entry is converted with
 * NotifiedContentInfo.fromJson, and entries that come back null are dropped. Any exception while
 * reading turns the whole result into null.
 */
package jp.valnerio.worker.api.content

import org.json.JSONObject
import app.util.LibraryUtil

data class ResponseData(
    val hasNext: Boolean,
    val page: Int,
    val pageSize: Int,
    val from: String,
    val to: String,
    val sendCategory: Int,
    val contents: MutableList<NotifiedContentInfo>,
) {
    companion object {
        /**
         * JSONからオブジェクトに変換する
         */
        fun fromJson(json: JSONObject?): ResponseData? {
            if (json == null) {
                return null
            }
            return try {
                val contents: MutableList<NotifiedContentInfo> = mutableListOf()
                // isNull is true both for a missing key and for an explicit JSON null, so in
                // either case contents stays an empty list.
                if (!json.isNull("contents")) {
                    val jsonArray = json.getJSONArray("contents")
                    // For an empty array, length 0 gives the range 0..-1, which is empty, so no
                    // elements are read.
                    val array = (0..jsonArray.length() - 1).map { i ->
                        jsonArray.getJSONObject(i)
                    }
                    array.forEach {
                        val info: NotifiedContentInfo? = NotifiedContentInfo.fromJson(it)
                        if (info != null) {
                            contents.add(info)
                        }
                    }
                }
                ResponseData(
                    LibraryUtil.optBoolean(json, "has_next"),
                    LibraryUtil.optInt(json, "page"),
                    LibraryUtil.optInt(json, "page_size"),
                    LibraryUtil.optString(json, "from"),
                    LibraryUtil.optString(json, "to"),
                    LibraryUtil.optInt(json, "send_category"),
                    contents,
                )
            } catch (e: Exception) {
                // An exception, such as an element that is not a JSON object, discards the entries
                // already parsed, and the caller gets null.
                e.printStackTrace()
                null
            }
        }
    }
}
