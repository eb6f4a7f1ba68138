/*
 * Shows a non-cancelable alert dialog whose style, title and message come from its argument
 * Bundle, which is read under the AppConfig keys. The hosting context must implement
 * DialogListener. The buttons report clicks back to that activity and pass the fragment itself, so
 * one listener can tell dialogs apart.
 */
package jp.valnerio.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import app.config.AppConfig
import app.config.StringIds
import app.beacon.model.DialogStyle
import jp.valnerio.dialog.DialogListener

class BbDialogFragment : DialogFragment() {

    companion object {
        /**
         * The given bundle becomes the arguments, so it must carry a DialogStyle under
         * AppConfig.dialogStyleKey for onCreateDialog to work.
         */
        fun newInstance(bundle: Bundle): BbDialogFragment {
            val dialogFragment = BbDialogFragment()
            dialogFragment.arguments = bundle
            return dialogFragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Failing early here lets the button callbacks later cast activity to DialogListener
        // without a check.
        if (context !is DialogListener) {
            throw UnsupportedOperationException("Please implement BbDialogInterface.")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The cast is non-null, so missing arguments or a missing style key throws here instead of
        // falling back to a default style.
        val dialogStyle: DialogStyle =
            arguments?.getSerializable(AppConfig.dialogStyleKey) as DialogStyle
        // Back presses and outside taps cannot dismiss the dialog, so it closes only through its
        // buttons.
        isCancelable = false

        return when (dialogStyle) {
            DialogStyle.NORMAL -> createNormalDialog()
            DialogStyle.POPUP -> createPopupDialog()
        }
    }

    /**
     * Builds a two-button dialog: positive and negative clicks call the matching DialogListener
     * method on the hosting activity.
     */
    fun createNormalDialog(): Dialog {
        val bundle = arguments
        val dialogBuilder = AlertDialog.Builder(activity)
        dialogBuilder.setTitle(bundle?.getString(AppConfig.dialogTitleKey))
        dialogBuilder.setMessage(bundle?.getString(AppConfig.dialogMessageKey))
        // POSITIVEボタン処理
        dialogBuilder.setPositiveButton(
            getString(StringIds.positiveButton)
        ) { _, _ ->
            (activity as DialogListener).onDialogPositiveButtonClicked(this)
        }
        // NEGATIVEボタン処理(NORMALダイアログ)
        dialogBuilder.setNegativeButton(
            getString(StringIds.negativeButton)
        ) { _, _ ->
            (activity as DialogListener).onDialogNegativeButtonClicked(this)
        }

        return dialogBuilder.create()
    }

    /**
     * Builds a dialog with only a negative button, which uses its own popup label but reports
     * through the same negative callback as the normal dialog.
     */
    fun createPopupDialog(): Dialog {
        val bundle = arguments
        val dialogBuilder = AlertDialog.Builder(activity)
        dialogBuilder.setTitle(bundle?.getString(AppConfig.dialogTitleKey))
        dialogBuilder.setMessage(bundle?.getString(AppConfig.dialogMessageKey))
        dialogBuilder.setView(view)
        dialogBuilder.setNegativeButton(
            getString(StringIds.popupNegativeButton)
        ) { _, _ ->
            (activity as DialogListener).onDialogNegativeButtonClicked(this)
        }

        return dialogBuilder.create()
    }
}
