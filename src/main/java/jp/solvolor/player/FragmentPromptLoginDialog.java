/*
 * Offers login and registration choices in a frameless, undimmed popup with a checkbox, whose
 * state accompanies every callback as isCancelDialog. The host gets it from newInstance, assigns
 * any of four optional listeners through the setters, and shows it. onViewCreated wires the three
 * buttons; each passes the current checkbox state to its listener and then dismisses. Because
 * dismissal ends in onDismiss, the dismiss listener runs after whichever action listener fired,
 * and it reads the checkbox again at that moment.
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

import jp.solvolor.player.databinding.FragmentPromptLoginDialogBinding;

public class FragmentPromptLoginDialog extends DialogFragment {

    private FragmentPromptLoginDialogBinding binding;

    /**
     * All four listeners are optional and null ones are skipped. A login or registration tap,
     * however, only dismisses when its own listener is set.
     */
    private OnLoginListener loginListener;
    private OnRegistrationListener registrationListener;
    private OnCloseListener closeListener;
    private OnDismissListener dismissListener;

    public interface OnLoginListener {
        void onLogin(boolean isCancelDialog);
    }

    public interface OnRegistrationListener {
        void onRegistration(boolean isCancelDialog);
    }

    public interface OnCloseListener {
        void onClose(boolean isCancelDialog);
    }

    public interface OnDismissListener {
        void onDismiss(boolean isCancelDialog);
    }

    public static FragmentPromptLoginDialog newInstance() {
        Bundle args = new Bundle();
        FragmentPromptLoginDialog fragment = new FragmentPromptLoginDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentPromptLoginDialogBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With a listener set, for example with the box ticked, onLogin(true) runs, then dismiss,
        // and later onDismiss(true). Without a listener the tap is ignored and the dialog stays
        // open.
        binding.tvLogin.setOnClickListener(v -> {
            if (loginListener != null) {
                loginListener.onLogin(binding.checkbox.isChecked());
                dismiss();
            }
        });

        // Same rule as login: the callback gets the checkbox state, and the dialog closes only if
        // a registration listener exists.
        binding.tvRegistration.setOnClickListener(v -> {
            if (registrationListener != null) {
                registrationListener.onRegistration(binding.checkbox.isChecked());
                dismiss();
            }
        });

        // Unlike the other two buttons, close dismisses whether or not a close listener is
        // registered.
        binding.btnClose.setOnClickListener(v -> {
            if (closeListener != null) {
                closeListener.onClose(binding.checkbox.isChecked());
            }

            dismiss();
        });

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Same window setup as the other popups: no title bar, a transparent window background,
        // and no dimming behind the dialog.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
        // The checkbox is read here from the binding, so the value passed is the box state at
        // dismissal time, including dismissals by back press that no button handled.
        if (dismissListener != null) {
            dismissListener.onDismiss(binding.checkbox.isChecked());
        }
    }

    public void setOnLoginListener(OnLoginListener listener) {
        loginListener = listener;
    }

    public void setOnRegistrationListener(OnRegistrationListener listener) {
        registrationListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

}
