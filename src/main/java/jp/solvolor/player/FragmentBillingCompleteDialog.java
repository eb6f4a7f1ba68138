/*
 * Shows a non-cancelable dialog that confirms a completed in-app purchase, logs that it was shown,
 * and offers the user only its close button. However it is dismissed, onDismiss notifies the
 * optional CloseListener, so callers can run their next step after it closes.
 */
package jp.solvolor.player;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.HashMap;

import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.player.databinding.FragmentBillingCompleteBottomSheetBinding;

public class FragmentBillingCompleteDialog extends DialogFragment {
    private FragmentBillingCompleteBottomSheetBinding binding;
    private CloseListener listener;

    public static FragmentBillingCompleteDialog newInstance() {
        Bundle args = new Bundle();
        FragmentBillingCompleteDialog fragment = new FragmentBillingCompleteDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentBillingCompleteBottomSheetBinding.inflate(inflater, container, false);
        // With cancelling off, back presses and outside taps do not close the dialog, so the close
        // button is the user's only way to reach onClose.
        setCancelable(false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        SolvolorManager solvolor = ((ActCustomSchema) getActivity()).solvolor;
        TreasureDataManager.getInstance().sendClickEvent(
                solvolor,
                "inapp_purchase_complete",
                "Z-2-2",
                "",
                new HashMap<>()
        );

        binding.close.setOnClickListener(v -> dismiss());
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Runs on every dismissal, including dismiss() from the close button; the listener is
        // skipped when it is unset.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onClose();
        }
    }

    public void setListener(CloseListener listener) {
        this.listener = listener;
    }

    public interface CloseListener {
        void onClose();
    }

}
