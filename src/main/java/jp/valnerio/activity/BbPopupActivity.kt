/*
 * Shows a popup-styled BbDialogFragment built from the launching intent's extras and closes the
 * activity when there are no extras or when the dialog's negative button is pressed. onCreate
 * passes the intent to showDialog, which adds the POPUP style to the extras before building the
 * fragment.
 */
package jp.valnerio.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import jp.valnerio.dialog.BbDialogFragment

import app.beacon.model.DialogStyle

import jp.valnerio.dialog.DialogListener

class BbPopupActivity : AppCompatActivity(), DialogListener {
    companion object {
        enum class IntentKey(val key: String) {
            DIALOG_TITLE("key.bb.dialog.title"),
            DIALOG_MESSAGE("key.bb.dialog.message"),
            DIALOG_STYLE("key.bb.dialog.style"),
        }
    }

    @SuppressLint("UnsafeIntentLaunch")
    private fun showDialog(intent: Intent) {
        intent.extras?.let {
            intent.putExtra(IntentKey.DIALOG_STYLE.key, DialogStyle.POPUP)
            // Extras are read again after putExtra so that the bundle passed on includes the
            // style; the earlier bundle `it`, which lacks the style, is only the fallback.
            BbDialogFragment.newInstance(intent.extras ?: it).show(supportFragmentManager, "POPUP")
        } ?: finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.also { showDialog(it) }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The positive button is not handled here, so neither the dialog nor the activity closes from
     * this callback.
     */
    override fun onDialogPositiveButtonClicked(dialog: BbDialogFragment) {
    }

    override fun onDialogNegativeButtonClicked(dialog: BbDialogFragment) {
        dialog.dismiss()
        finish()
    }
}
