/*
 * Explains why Bluetooth scanning is needed and asks for the BLUETOOTH_SCAN runtime permission
 * when the user taps the button. A view event is sent as soon as the view is inflated. A tap sends
 * a click log and a second view event before the system dialog appears. The request is made
 * against the host activity, so the result arrives in that activity's permission callback under
 * ActCustomSchema.REQUEST_CODE_BACKGROUND_BLUETOOTH, not in this fragment.
 */
package jp.solvolor.player;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;

import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.player.databinding.FragmentBluetoothPermissionReasonBinding;

public class FragmentBluetoothPermissionReason extends SolvolorFragmentBase {
    private FragmentBluetoothPermissionReasonBinding binding;

    public static FragmentBluetoothPermissionReason newInstance() {
        Bundle args = new Bundle();
        FragmentBluetoothPermissionReason fragment = new FragmentBluetoothPermissionReason();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentBluetoothPermissionReasonBinding.inflate(inflater, container, false);

        KarteManager.getInstance().sendViewEvent(
                "bluetooth_permission",
                "BlueTooth SCAN許諾画面"
        );
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.permissionButton.setOnClickListener(v -> {
            FragmentActivity activity = getActivity();
            // If the fragment is not attached to an activity, the tap does nothing at all,
            // including logging.
            if (activity == null) {
                return;
            }

            TreasureDataManager.getInstance().sendClickEvent(
                    env.getSolvolor(),
                    "bluetooth_permission",
                    "Z-5-13",
                    "",
                    new HashMap<>()
            );

            KarteManager.getInstance().sendViewEvent(
                    "dialog_bluetooth_permission",
                    "（ダイアログ）BlueTooth SCAN許諾"
            );

            // BLUETOOTH_SCAN exists only from Android 12 (API 31, S); on older versions both
            // events are still sent, but no permission dialog is requested.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                ActivityCompat.requestPermissions(
                        activity,
                        new String[]{Manifest.permission.BLUETOOTH_SCAN},
                        ActCustomSchema.REQUEST_CODE_BACKGROUND_BLUETOOTH
                );
            }
        });
    }
}
