/*
 * Wraps an Activity for helper code. The constructor caches the activity's ContentResolver and
 * LayoutInflater. String lookups go to the optional Callback first and fall back to the base
 * environment. Dialogs are shown through the DialogManager only while the activity is not
 * finishing. Special keys are offered to the registered listeners, newest first. The
 * LifeCycleManager and DialogManager are created with this object and shared by everyone who holds
 * it.
 */
package jp.solvolor.LibUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

/** The activity's helper environment: its context, dialogs, life cycle listeners and keys. */
public class HelperEnvUI extends HelperEnv {

	/**
	 * When the callback is set, it answers every getString call in place of the base environment.
	 * args carries the format arguments, or nothing for the one-argument form.
	 */
	public interface Callback {
		String getText(int resource_id, Object... args);
	}

	/** A key (back, menu...) offered to the screen's parts; true when one handled it. */
	public interface SpecialKeyListener {
		boolean handleKey(int keyCode);
	}

	public final Activity act;
	public final ContentResolver cr;
	public final LayoutInflater inflater;
	public final LifeCycleManager lifecycle_manager = new LifeCycleManager();
	public final DialogManager dialog_manager = new DialogManager();
	final Callback callback;
	/**
	 * Guarded by its own monitor. add appends, so the newest listener is at the end and
	 * dispatchSpecialKey asks it first.
	 */
	final ArrayList<SpecialKeyListener> key_listeners = new ArrayList<>();
	/**
	 * Created lazily by getRandom while holding this object's lock.
	 */
	Random random;

	public HelperEnvUI(Activity act, Callback callback) {
		super(act);
		this.act = act;
		this.callback = callback;
		this.cr = act.getContentResolver();
		this.inflater = act.getLayoutInflater();
	}

	/**
	 * A non-null callback takes over entirely, and its result is returned even if it is null.
	 */
	@Override public String getString(int resId) {
		if (callback != null) return callback.getText(resId);
		return super.getString(resId);
	}

	@Override public String getString(int resId, Object... args) {
		if (callback != null) return callback.getText(resId, args);
		return super.getString(resId, args);
	}

	public LayoutInflater getLayoutInflater() {
		return inflater;
	}

	public boolean isFinishing() {
		return act.isFinishing();
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T findViewById(int id) {
		// Unchecked cast to the caller's type. A wrong T fails with ClassCastException where the
		// result is used, not here.
		return (T) act.findViewById(id);
	}

	public Drawable getDrawable(int resId) {
		return act.getResources().getDrawable(resId, act.getTheme());
	}

	public synchronized Random getRandom() {
		if (random == null) random = new Random();
		return random;
	}

	public void show_dialog(Dialog dialog) {
		// On a finishing activity the dialog is silently not shown.
		if (act.isFinishing()) return;
		dialog_manager.show(dialog);
	}

	public void show_dialog(AlertDialog.Builder builder) {
		if (act.isFinishing()) return;
		// The builder is only turned into a dialog after the finishing check has passed.
		dialog_manager.show(builder.create());
	}

	/**
	 * Asks the user with OK and cancel buttons: ok runs on OK, cancel (may be null) on the cancel
	 * button or, when cancelable, on back.
	 */
	public void confirm(String title, String message, boolean cancelable, final Runnable ok, final Runnable cancel) {
		AlertDialog.Builder b = new AlertDialog.Builder(act)
			.setMessage(message)
			.setCancelable(cancelable)
			.setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
				@Override public void onClick(android.content.DialogInterface dialog, int which) {
					if (ok != null) ok.run();
				}
			})
			.setNegativeButton(android.R.string.cancel, new android.content.DialogInterface.OnClickListener() {
				@Override public void onClick(android.content.DialogInterface dialog, int which) {
					if (cancel != null) cancel.run();
				}
			});
		// The title is optional; without one, only the message is shown.
		if (title != null) b.setTitle(title);
		// The cancel listener is added only when the dialog can be cancelled. Then back or an
		// outside touch also runs cancel, so cancel has two paths but ok has one.
		if (cancelable) {
			b.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
				@Override public void onCancel(android.content.DialogInterface dialog) {
					if (cancel != null) cancel.run();
				}
			});
		}
		show_dialog(b);
	}

	public void addKeyListener(SpecialKeyListener l) {
		synchronized (key_listeners) {
			key_listeners.add(l);
		}
	}

	/** Offers the key to the listeners, the last added first. */
	public boolean dispatchSpecialKey(int keyCode) {
		// Copying under the lock lets a listener call addKeyListener during dispatch without a
		// ConcurrentModificationException. Listeners added this way are not asked for the current
		// key.
		ArrayList<SpecialKeyListener> tmp;
		synchronized (key_listeners) {
			tmp = new ArrayList<>(key_listeners);
		}
		// Reverse order: if A then B were added, B sees the key first, and A sees it only if B
		// returns false.
		for (int i = tmp.size() - 1; i >= 0; --i) {
			if (tmp.get(i).handleKey(keyCode)) return true;
		}
		return false;
	}
}
