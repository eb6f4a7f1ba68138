/*
 * Bottom bar built from an inflated custom layout with a revert button. make inflates the layout,
 * wraps it with a content callback that plays no content animation, and stores the binding for
 * setAction. An optional CallBack is told after show and before dismiss, and a tap on revert runs
 * the caller's listener and then dismisses the bar.
 */
package jp.solvolor.player.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.BaseTransientBottomBar;

import jp.solvolor.player.databinding.LayoutSnackbarDeleteHistoryBinding;

public class DeleteHistorySnackBar extends BaseTransientBottomBar<DeleteHistorySnackBar> {
    private LayoutSnackbarDeleteHistoryBinding binding;
    private CallBack callback;

    public DeleteHistorySnackBar(ViewGroup parent, View content,
            com.google.android.material.snackbar.ContentViewCallback contentViewCallback) {
        super(parent, content, contentViewCallback);
        // Clearing the frame's background and padding leaves only the inflated layout visible.
        getView().setBackgroundColor(ContextCompat.getColor(view.getContext(), android.R.color.transparent));
        getView().setPadding(0, 0, 0, 0);
    }

    public static DeleteHistorySnackBar make(ViewGroup parent, int duration) {
        // Inflated without attaching, because the base bar places the root into its own frame.
        LayoutSnackbarDeleteHistoryBinding binding = LayoutSnackbarDeleteHistoryBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        final DeleteHistorySnackBarCallBack contentViewCallback = new DeleteHistorySnackBarCallBack(binding.getRoot());
        DeleteHistorySnackBar snackbar = new DeleteHistorySnackBar(
                parent,
                binding.getRoot(),
                contentViewCallback);
        // setAction reads this binding, so bars must come from make rather than from the
        // constructor.
        snackbar.setBinding(binding);
        snackbar.setDuration(duration);
        return snackbar;
    }

    @Override
    public void show() {
        super.show();
        if (callback != null) {
            callback.onShown(this);
        }
    }

    @Override
    public void dismiss() {
        if (callback != null) {
            // Notified before the base dismiss runs, and only when dismiss is called on this
            // object.
            callback.onDismissed(this);
        }
        super.dismiss();
    }

    public DeleteHistorySnackBar setCallback(CallBack callback) {
        this.callback = callback;
        return this;
    }

    public DeleteHistorySnackBar setAction(View.OnClickListener listener) {
        // Each call replaces the earlier click listener on the revert button.
        binding.revert.setOnClickListener(view -> {
            listener.onClick(view);
            dismiss();
        });
        return this;
    }

    private void setBinding(LayoutSnackbarDeleteHistoryBinding binding) {
        this.binding = binding;
    }

    private static class DeleteHistorySnackBarCallBack
            implements com.google.android.material.snackbar.ContentViewCallback {
        private View view;

        public DeleteHistorySnackBarCallBack(View view) {
            this.view = view;
        }

        @Override
        public void animateContentIn(int delay, int duration) {
        }

        @Override
        public void animateContentOut(int delay, int duration) {
        }
    }

    /**
     * Empty default methods let callers override only the event they need.
     */
    public static class CallBack {
        public void onShown(DeleteHistorySnackBar snackbar) {

        }

        public void onDismissed(DeleteHistorySnackBar snackbar) {

        }
    }
}
