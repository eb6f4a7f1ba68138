package jp.solvolor.LibUtil;

import android.app.Dialog;
import android.content.DialogInterface;

import java.util.ArrayList;

/** Keeps the dialogs an activity shows, so that it can tell whether one is up and close them all. */
public class DialogManager {
	final ArrayList<Dialog> list = new ArrayList<>();

	public void show(final Dialog dialog) {
		synchronized (list) {
			list.add(dialog);
		}
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override public void onDismiss(DialogInterface d) {
				synchronized (list) {
					list.remove(dialog);
				}
			}
		});
		dialog.show();
	}

	public boolean isShowing() {
		synchronized (list) {
			for (Dialog d : list) {
				if (d.isShowing()) return true;
			}
			return false;
		}
	}

	public void dismiss_all_dialog() {
		ArrayList<Dialog> tmp;
		synchronized (list) {
			tmp = new ArrayList<>(list);
			list.clear();
		}
		for (Dialog d : tmp) {
			try {
				d.dismiss();
			} catch (Throwable ignored) {
			}
		}
	}
}
