/*
 * Reason codes RegisterExtraInfoWorker stores under the failure-reason output key when a
 * precondition or the reply fails.
 */
package jp.valnerio.worker.api.registerextrainfo

enum class RegisterExtraInfoFailureReason(val key: String) {
    NO_API_KEY("no_api_key"),
    NOT_AUTHORIZED("not_authorized"),
    NO_USER_ID("no_user_id"),
    EMPTY_EXTRA("empty_extra"),
    EMPTY_RESPONSE("empty_response")
}
