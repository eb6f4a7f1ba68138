package jp.valnerio.dialog

/** Implemented by the activity that hosts a BbDialogFragment; gets its button taps. */
interface DialogListener {
    fun onDialogPositiveButtonClicked(dialog: BbDialogFragment)

    fun onDialogNegativeButtonClicked(dialog: BbDialogFragment)
}
