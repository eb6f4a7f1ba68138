/*
 * Loads the bbui.json asset and turns it into a UiModel for the terms screen and the rich push
 * screen, or returns null. parseJsonIfNeeds reads the whole file as text and parses it with
 * org.json. It builds a Terms from the "terms" object and a RichPush from the "rich_push" object.
 * Each field is read by key through the LibraryUtil helpers: colors with optStringOrNull and sizes
 * with optIntOrNull. Any failure along the way ends in null, never in a partly built model.
 */
package jp.valnerio.logic.ui

import android.content.Context
import android.content.res.AssetManager
import app.util.LibraryUtil
import org.json.JSONObject

class UiUtil {

    companion object {
        const val TAG = "UiUtil"
        /**
         * The asset name is used both to open the file and to prefix the error text in the catch
         * block.
         */
        const val UI_FILE_NAME = "bbui.json"

        /*
         * アセットフォルダからUIの設定ファイルを読み込みJsonを解析する
         * 失敗した場合Nullを返却する
         */
        internal fun parseJsonIfNeeds(context: Context): UiModel? {
            //ファイル読み込み
            val assets: AssetManager = context.resources.assets
            // A missing asset, a read error, malformed JSON and a missing "terms" or "rich_push"
            // object all throw into the catch below.
            try {
                // The reader is closed by use even when the block returns from inside the lambda
                // or throws.
                assets.open(UI_FILE_NAME).bufferedReader().use { reader ->
                    val text = reader.readText()
                    // The JSONObject constructor throws JSONException when the text is not a JSON
                    // object, for example an empty file or a top-level array.
                    val json = JSONObject(text)

                    //term
                    val termJson = json.getJSONObject("terms")
                    val util = LibraryUtil
                    // Terms is built from sixteen positional arguments, so the key order must
                    // follow its parameter order. Two swapped color keys would still compile,
                    // because both are strings, and would silently put each color in the other's
                    // place.
                    val term = Terms(
                        util.optStringOrNull(termJson, "status_bar_bg_color"),
                        util.optStringOrNull(
                            termJson,
                            "title_bg_color"
                        ),
                        util.optStringOrNull(
                            termJson,
                            "title_text_color"
                        ),
                        util.optIntOrNull(
                            termJson,
                            "title_text_size"
                        ),
                        util.optStringOrNull(
                            termJson,
                            "agree_bg_color"
                        ),
                        util.optStringOrNull(
                            termJson,
                            "agree_text_color"
                        ),
                        util.optStringOrNull(
                            termJson,
                            "not_agree_bg_color"
                        ),
                        util.optStringOrNull(
                            termJson,
                            "not_agree_text_color"
                        ),
                        util.optIntOrNull(
                            termJson,
                            "button_text_size"
                        ),
                        util.optStringOrNull(
                            termJson,
                            "content_bg_color"
                        ),
                        util.optStringOrNull(
                            termJson,
                            "content_text_color"
                        ),
                        util.optIntOrNull(
                            termJson,
                            "content_text_size"
                        ),
                        util.optStringOrNull(
                            termJson,
                            "scroll_text_color"
                        ),
                        util.optStringOrNull(
                            termJson,
                            "scroll_text_bg_color"
                        ),
                        util.optIntOrNull(
                            termJson,
                            "scroll_text_size"
                        ),
                        util.optStringOrNull(termJson, "navigation_bar_bg_color")
                    )

                    //rich_push
                    val richJson = json.getJSONObject("rich_push")
                    // RichPush takes five positional values from "rich_push", with the same
                    // ordering rule as Terms. Note that "button_text_size" here is read from the
                    // rich_push object, not from terms.
                    val richPush = RichPush(
                        util.optStringOrNull(richJson,"status_bar_bg_color"),
                        util.optStringOrNull(richJson,"close_bg_color"),
                        util.optStringOrNull(richJson,"close_text_color"),
                        util.optIntOrNull(richJson,"button_text_size"),
                        util.optStringOrNull(richJson,"navigation_bar_bg_color")
                    )

                    // This return leaves parseJsonIfNeeds from inside the use lambda, which Kotlin
                    // allows because use is inline. The reader is still closed first.
                    return UiModel( term, richPush )
                }
            }catch ( e:Exception ) {
                e.printStackTrace()
                val message = "$UI_FILE_NAME ERROR: ${e.message}"
                // A null result means no usable UI settings; callers cannot tell a missing file
                // from bad JSON.
                return null
            }
        }
    }
}
