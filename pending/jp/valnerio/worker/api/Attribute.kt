package jp.valnerio.worker.api

import org.json.JSONObject
import unnamed.JsonSupport

data class Attribute(
    val addressPrefecture: String?,
    val addressCity: String?,
    val addressDetail: String?,
    val buildingName: String?,
    val buildingFloor: String?,
    val installCategory: String?,
    val powerSupply: String?,
    val isFixed: String?,
    val isOoutdoor: String?,
    val isPublicArea: String?,
    val installLocCat1id: String?,
    val installLocCat2id: String?,
    val installLocName: String?,
    val installLocDetail: String?,
    val installMemo: String?,
) {
    companion object {
        /**
         * Returns null when json is null or when any field read throws. A partly read Attribute is
         * never returned.
         */
        fun fromJson(json: JSONObject?): Attribute? {
            if (json == null) {
                return null
            }

            // Each value stays the raw string from readString, including the is_* flags, which are
            // not turned into booleans.
            try {
                val addressPrefecture = JsonSupport.readString("address_prefecture", json)
                val addressCity = JsonSupport.readString("address_city", json)
                val addressDetail = JsonSupport.readString("address_detail", json)
                val buildingName = JsonSupport.readString("building_name", json)
                val buildingFloor = JsonSupport.readString("building_floor", json)
                val installCategory = JsonSupport.readString("install_category", json)
                val powerSupply = JsonSupport.readString("power_supply", json)
                val isFixed = JsonSupport.readString("is_fixed", json)
                // Property isOoutdoor is filled from the key "is_outdoor".
                val isOoutdoor = JsonSupport.readString("is_outdoor", json)
                val isPublicArea = JsonSupport.readString("is_public_area", json)
                val installLocCat1id = JsonSupport.readString("install_loc_cat1id", json)
                val installLocCat2id = JsonSupport.readString("install_loc_cat2id", json)
                val installLocName = JsonSupport.readString("install_loc_name", json)
                val installLocDetail = JsonSupport.readString("install_loc_detail", json)
                val installMemo = JsonSupport.readString("install_memo", json)

                // Arguments are positional, so their order must match the order of the constructor
                // parameters.
                return Attribute(
                    addressPrefecture,
                    addressCity,
                    addressDetail,
                    buildingName,
                    buildingFloor,
                    installCategory,
                    powerSupply,
                    isFixed,
                    isOoutdoor,
                    isPublicArea,
                    installLocCat1id,
                    installLocCat2id,
                    installLocName,
                    installLocDetail,
                    installMemo
                )
            } catch (e: Exception) {
                return null
            }
        }
    }
}
