package app.beacon.model

/** What the SDK reports to the app's BbListener.onError. */
enum class BbErrorCode {
    BB_APIKEY_AUTHORIZED,
    BB_TERMS_AGREED,
    BB_TERMS_NOTAGREED,
    BB_ERROR_PERMISSION_DENIED,
    BB_ERROR_NETWORK,
    BB_ERROR_WORKER,
    BB_DEBUG
}
