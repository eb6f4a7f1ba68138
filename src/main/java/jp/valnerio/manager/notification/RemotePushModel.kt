/*
 * Pairs a user group id with the nested Content object parsed from the same JSON.
 */
package jp.valnerio.manager.notification

import com.google.gson.annotations.SerializedName

data class RemotePushModel (
        @SerializedName("usergroup_id") val userGroupId: Long,
        @SerializedName("content") val content: Content
)
