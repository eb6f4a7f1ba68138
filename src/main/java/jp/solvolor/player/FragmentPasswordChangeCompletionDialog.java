/*
 * Shows a frameless, undimmed popup after a password change, with a login action and a close
 * button. The host creates it with newInstance, registers the optional listeners through the two
 * setters before showing it, and onViewCreated wires the two taps to call back and dismiss. Every
 * dismissal ends in onDismiss. So when login is tapped, the login listener runs first, and the
 * close listener is notified afterwards through the dismissal.
 */
package jp.solvolor.player;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import jp.solvolor.player.databinding.FragmentPasswordChangeCompletionDialogBinding;

public class FragmentPasswordChangeCompletionDialog extends DialogFragment {

    private FragmentPasswordChangeCompletionDialogBinding binding;

    /**
     * Both listeners are optional and may stay null; a null login listener disables the login tap
     * entirely.
     */
    private OnLoginListener loginListener;
    private OnCloseListener closeListener;

    public interface OnLoginListener {
        void onLogin();
    }

    public interface OnCloseListener {
        void onClose();
    }

    public static FragmentPasswordChangeCompletionDialog newInstance() {
        Bundle args = new Bundle();
        FragmentPasswordChangeCompletionDialog fragment = new FragmentPasswordChangeCompletionDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentPasswordChangeCompletionDialogBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a login listener the tap does nothing and the dialog stays open. With one,
        // onLogin runs before dismiss is requested, so it is always seen before onClose.
        binding.loginContainer.setOnClickListener(v -> {
            if (loginListener != null) {
                loginListener.onLogin();
                dismiss();
            }
        });

        // Close always dismisses, and the close listener is then reached through onDismiss rather
        // than from this handler.
        binding.btnClose.setOnClickListener(v -> dismiss());

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // requestFeature must run before the dialog's content is installed, which is why the
        // window setup lives here in onCreateDialog rather than in onViewCreated.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Clearing FLAG_DIM_BEHIND, and setting dimAmount to zero below, both keep the screen
        // behind the popup at full brightness.
        dialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.copyFrom(dialog.getWindow().getAttributes());
        windowParams.dimAmount = 0.0f;
        window.setAttributes(windowParams);

        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // This runs for whatever ended the dialog, including the close button, the login action
        // and a back-press cancellation.
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    public void setOnLoginListener(OnLoginListener listener) {
        loginListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

}
