/*
 * Holds the installation-site details of one record as fifteen nullable strings. fromJson is the
 * only builder shown: it reads each field from a snake_case key of a JSONObject through
 * LibraryUtil.optString. It returns null instead of a partial object when the input is null or any
 * read throws. Flags such as isFixed stay as strings and are not converted to booleans.
 */
package jp.valnerio.worker.api

import app.util.LibraryUtil
import org.json.JSONObject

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
         * Callers must handle a null result, both for null input and for a read that throws.
         */
        fun fromJson(json: JSONObject?): Attribute? {
            if (json == null) {
                return null
            }

            try {
                val addressPrefecture = LibraryUtil.optString(json, "address_prefecture")
                val addressCity = LibraryUtil.optString(json, "address_city")
                val addressDetail = LibraryUtil.optString(json, "address_detail")
                val buildingName = LibraryUtil.optString(json, "building_name")
                val buildingFloor = LibraryUtil.optString(json, "building_floor")
                val installCategory = LibraryUtil.optString(json, "install_category")
                val powerSupply = LibraryUtil.optString(json, "power_supply")
                val isFixed = LibraryUtil.optString(json, "is_fixed")
                // The JSON key is_outdoor feeds the property as spelled, isOoutdoor, so a rename
                // must keep the two in step.
                val isOoutdoor = LibraryUtil.optString(json, "is_outdoor")
                val isPublicArea = LibraryUtil.optString(json, "is_public_area")
                val installLocCat1id = LibraryUtil.optString(json, "install_loc_cat1id")
                val installLocCat2id = LibraryUtil.optString(json, "install_loc_cat2id")
                val installLocName = LibraryUtil.optString(json, "install_loc_name")
                val installLocDetail = LibraryUtil.optString(json, "install_loc_detail")
                val installMemo = LibraryUtil.optString(json, "install_memo")

                // The arguments are positional, so their order must match the constructor exactly;
                // swapping two adjacent strings would still compile.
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
                // Any exception from any single field drops the whole record, and the cause is not
                // kept.
                return null
            }
        }
    }
}
