package app.beacon.model

import java.io.Serializable

/** How BbDialogFragment shows a content: a plain dialog or the popup. */
enum class DialogStyle : Serializable {
    NORMAL,
    POPUP
}
