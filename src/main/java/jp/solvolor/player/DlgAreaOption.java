package jp.solvolor.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

import jp.solvolor.LibBase.SolvolorPref;

/**
 * Area check options: whether the area check prefers GPS, whether it uses the docomo cell
 * location, and whether this dialog is shown again. The choices are kept in the app's pref file
 * under the SolvolorPref keys; the callback is told whether the user confirmed them.
 */
public class DlgAreaOption {

    public interface Callback {
        void onFinish(boolean bOK);
    }

    static final String[] KEYS = {
            SolvolorPref.KEY_AREACHECK_PRIOR_GPS,
            SolvolorPref.KEY_AREACHECK_CELL_LOCATION_DOCOMO,
            SolvolorPref.KEY_AREACHECK_DIALOG_DONTSHOW,
    };

    public static Dialog create(final Activity act, final Callback callback) {
        final SharedPreferences pref = pref(act);
        final boolean[] checked = new boolean[KEYS.length];
        for (int i = 0; i < KEYS.length; ++i) {
            checked[i] = pref != null && pref.getBoolean(KEYS[i], false);
        }
        return new AlertDialog.Builder(act, R.style.MyAlertDialogStyle)
                .setTitle(R.string.area_option_title)
                .setMultiChoiceItems(R.array.area_option_items, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (pref != null) {
                        SharedPreferences.Editor e = pref.edit();
                        for (int i = 0; i < KEYS.length; ++i) e.putBoolean(KEYS[i], checked[i]);
                        e.commit();
                    }
                    if (callback != null) callback.onFinish(true);
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (callback != null) callback.onFinish(false);
                })
                .setOnCancelListener(dialog -> {
                    if (callback != null) callback.onFinish(false);
                })
                .create();
    }

    static SharedPreferences pref(Context context) {
        try {
            return SolvolorPref.getConfig(context);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
