package app.beacon.model

/** The location permission the app holds; its code is sent to the server. */
enum class PermissionState(val code: Int) {
    NOT(0),
    USING_APP(1),
    ALWAYS(2)
}
