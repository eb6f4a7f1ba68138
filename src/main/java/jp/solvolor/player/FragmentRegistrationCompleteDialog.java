/*
 * Confirms a completed registration in a frameless, undimmed popup, logs analytics click events
 * through TreasureDataManager, and can lead the user on to plan details. newInstance stores one
 * boolean in the arguments. When that flag is true, onViewCreated swaps in a shorter description
 * and hides the detail button. The detail button logs its own event, dismisses, and calls
 * onDetailSelect. Any dismissal also reaches onDismiss, so on the detail path the host receives
 * both callbacks.
 */
package jp.solvolor.player;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.HashMap;

import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.player.databinding.FragmentRegistrationCompleteDialogBinding;

public class FragmentRegistrationCompleteDialog extends DialogFragment {

    /**
     * Argument key for the flag given to newInstance; onViewCreated reads it back with false as
     * the default.
     */
    public static final String KEY_IS_IN_APP_PAYMENT = "KEY_IS_INTERM_MEMBER";
    private FragmentRegistrationCompleteDialogBinding binding;
    private OnDismissListener dismissListener;

    /**
     * One listener carries two events. onDismiss fires on every dismissal, while onDetailSelect
     * fires only from the detail button.
     */
    public interface OnDismissListener {
        void onDismiss();
        void onDetailSelect();
    }

    public static FragmentRegistrationCompleteDialog newInstance(boolean isInAppPayment) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_IS_IN_APP_PAYMENT, isInAppPayment);
        FragmentRegistrationCompleteDialog fragment = new FragmentRegistrationCompleteDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentRegistrationCompleteDialogBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host activity is cast to ActCustomSchema, so this dialog must be shown from that
        // activity, or the cast throws ClassCastException.
        SolvolorManager solvolor = ((ActCustomSchema)getActivity()).solvolor;
        // The completion event is logged each time the view is created, not once per dialog
        // instance.
        TreasureDataManager.getInstance().sendClickEvent(solvolor, "complete_free_registration", "Z-0-12", "", new HashMap<>());
        // LinkMovementMethod makes links in the description text respond to taps.
        binding.tvDescription.setMovementMethod(LinkMovementMethod.getInstance());

        binding.btnClose.setOnClickListener(v -> {
            dismiss();
        });

        binding.detail.setOnClickListener(v -> {
            // The detail tap logs a separate event before dismissing, using the same solvolor
            // instance captured above.
            TreasureDataManager.getInstance().sendClickEvent(solvolor, "plan_detail_after_free_registration", "Z-0-12", "K-0-1", new HashMap<>());
            dismiss();
            if (dismissListener != null) {
                dismissListener.onDetailSelect();
            }
        });

        // Missing arguments or a false flag keep the full description and the detail button. A
        // true flag switches to the short text and removes the button, so onDetailSelect can no
        // longer fire.
        if (getArguments() != null && getArguments().getBoolean(KEY_IS_IN_APP_PAYMENT, false)) {
            binding.tvDescription.setText(R.string.registration_complete_dialog_text_short);
            binding.detail.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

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
        // This is reached for every way the dialog closes, including the close button, the detail
        // button and back-press cancellation.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

}
