package app.geo.model

/** The BbSettings row: API key, terms agreement time, user id and extras (BbSettingsDao). */
data class AgreementInfo(
    var id: Int = 0,
    var apiKey: String = "",
    var agreementTimeStamp: Long = 0,
    var userId: Long = 0,
    var extra1: String = "",
    var extra2: String = "",
    var realmDataMigrated: Boolean = false
)
