/*
 * Shows one of two notices in a bottom sheet, chosen by the unpaid flag in its arguments. The
 * unpaid notice's button leads to payment registration; the area-restriction notice's button leads
 * to the plan details. Both variants reuse the same icon, title, text and button views, filling
 * them with different drawables and strings. The detail path reports through the optional
 * OpenDetailListener set by the caller, while the payment path publishes
 * BottomSheetAddPaymentEvent on RxBus, and both dismiss the sheet first. Only the area-restriction
 * variant sends the out_of_area_modal log when shown.
 */
package jp.solvolor.player;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.HashMap;

import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.player.databinding.FragmentAreafreeRequireBottomSheetBinding;
import jp.solvolor.player.model.event.BottomSheetAddPaymentEvent;

public class FragmentAreaFreeRequireBottomSheet extends BottomSheetDialogFragment {
    private FragmentAreafreeRequireBottomSheetBinding binding;
    private SolvolorManager solvolor;
    /**
     * Optional; the caller sets it after newInstance, and it is a plain field, not part of the
     * arguments Bundle.
     */
    private OpenDetailListener listener;
    public static final String KEY_UNPAID = "KEY_UNPAID";
    public static final String KEY_EVENT_ID = "KEY_EVENT_ID";

    public static FragmentAreaFreeRequireBottomSheet newInstance(boolean isUnPaid, String eventId) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_UNPAID, isUnPaid);
        args.putString(KEY_EVENT_ID, eventId);
        FragmentAreaFreeRequireBottomSheet fragment = new FragmentAreaFreeRequireBottomSheet();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentAreafreeRequireBottomSheetBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        solvolor = ((ActCustomSchema) getActivity()).solvolor;

        boolean isUnPaid = bundle.getBoolean(KEY_UNPAID, false);
        // Bundle.getString with a default also returns "" when newInstance stored a null event id,
        // so the log parameters never carry null for it.
        String eventId = bundle.getString(KEY_EVENT_ID, "");
        if (isUnPaid) {
            setUpUnpaidUi();
        } else {
            setUpRequireUi(eventId);
            // ログ(エリア種別限定のときのみ)
            HashMap<String, Object> param = new HashMap<>();
            param.put("current_area_id", solvolor.getLocalArea().id);
            param.put("event_id", eventId);
            TreasureDataManager.getInstance().sendClickEvent(
                    solvolor,
                    "out_of_area_modal",
                    "Z-2-1",
                    "",
                    param
            );
        }

        // The close button is wired in both variants; the detail button got its handler in
        // whichever setUp method ran above.
        binding.close.setOnClickListener(v -> dismiss());
    }

    public void setOpenDetailListener(OpenDetailListener listener) {
        this.listener = listener;
    }

    private void setUpRequireUi(String eventId) {
        // Without a context the drawables cannot be loaded, so the sheet keeps its layout defaults
        // and the detail button gets no handler.
        if (getContext() == null) {
            return;
        }

        // エリア種別限定
        Drawable drawable = getContext().getDrawable(R.drawable.ic_notify_yellow);
        binding.icNotify.setImageDrawable(drawable);
        binding.notifyTitle.setText(R.string.bottomsheet_areafree_require_area_title);
        binding.notifyText.setText(R.string.bottomsheet_areafree_require_area_text);
        Drawable detailDrawable = getContext().getDrawable(R.drawable.ic_areafree_detail_button);
        binding.detail.setImageDrawable(detailDrawable);
        binding.detail.setOnClickListener(view -> {
            // ログ
            HashMap<String, Object> param = new HashMap<>();
            param.put("event_id", eventId);
            TreasureDataManager.getInstance().sendClickEvent(
                    solvolor,
                    "plan_detail",
                    "Z-2-1",
                    "Z-2-0",
                    param
            );
            // The sheet is dismissed before the listener runs; with no listener set, the tap only
            // logs and closes.
            dismiss();
            if (listener != null) {
                listener.openDetail();
            }
        });
    }

    private void setUpUnpaidUi() {
        if (getContext() == null) {
            return;
        }

        // 未払い
        Drawable drawable = getContext().getDrawable(R.drawable.ic_notify_red);
        binding.icNotify.setImageDrawable(drawable);
        binding.notifyTitle.setText(R.string.areafree_unpaid_title);
        binding.notifyText.setText(R.string.areafree_unpaid_text);
        Drawable detailDrawable = getContext().getDrawable(R.drawable.ic_register_payment_button);
        binding.detail.setImageDrawable(detailDrawable);
        ((android.widget.TextView) binding.getRoot().findViewById(R.id.detail_word)).setText(R.string.words_register_payment);
        binding.detail.setOnClickListener(view -> {
            dismiss();
            RxBus.publish(new BottomSheetAddPaymentEvent());
        });
    }

    public interface OpenDetailListener {
        void openDetail();
    }
}
