package jp.valnerio.worker.api.downloadgroups

import app.util.LibraryUtil
import jp.valnerio.worker.api.Content
import jp.valnerio.worker.api.Usergroup
import jp.valnerio.worker.api.parseList
import org.json.JSONObject

/** The download groups with their contents and user groups, and when to ask again (epoch seconds). */
data class ResponseData(
    val contents: List<Content>,
    val usergroups: List<Usergroup>,
    val groups: List<DownloadGroup>,
    val expires: Long
) {
    companion object {
        fun fromJson(json: JSONObject): ResponseData = ResponseData(
            json.parseList("contents") { Content.fromJson(it) },
            json.parseList("usergroups") { Usergroup.fromJson(it) },
            json.parseList("groups") { DownloadGroup.fromJson(it) },
            LibraryUtil.optLong(json, "expires")
        )
    }
}
