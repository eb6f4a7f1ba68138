package app.geo.model

/** Whether the server accepted the API key; stored by code in UserStatus.apikey_authorized. */
enum class ApiKeyStatus(val code: Int) {
    NOT_AUTHORIZED(0),
    AUTHORIZED(1)
}
