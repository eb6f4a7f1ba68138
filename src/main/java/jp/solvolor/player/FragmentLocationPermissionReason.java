/*
 * Shows a screen explaining why location access is needed. When its button is tapped, it sends a
 * click event and a view event to two analytics managers, then asks the system for fine and coarse
 * location permission. The layout is inflated through view binding in onCreateView, and the click
 * listener is attached in onViewCreated, so the binding exists before the listener touches it.
 */
package jp.solvolor.player;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;

import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.player.databinding.FragmentLocationPermissionReasonBinding;

public class FragmentLocationPermissionReason extends SolvolorFragmentBase {

    private FragmentLocationPermissionReasonBinding binding;

    public static FragmentLocationPermissionReason newInstance() {
        Bundle args = new Bundle();
        FragmentLocationPermissionReason fragment = new FragmentLocationPermissionReason();
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentLocationPermissionReason() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentLocationPermissionReasonBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.permissionButton.setOnClickListener(v -> {
            FragmentActivity activity = getActivity();
            // A tap can arrive while the fragment is detached, when getActivity returns null;
            // returning early skips both events and the permission request.
            if(activity == null) {
                return;
            }
            TreasureDataManager.getInstance().sendClickEvent(env.getSolvolor(), "location_permission", "Z-0-5", "", new HashMap<>());
            KarteManager.getInstance().sendViewEvent("dialog_permission_location_based_service", "（ダイアログ）位置情報の許可");
            // The result goes to the hosting activity's permission callback under
            // ActCustomSchema's request code, not to this fragment.
            ActivityCompat.requestPermissions(activity, new String[]{ Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, ActCustomSchema.REQUEST_CODE_PERMISSION);
        });
    }
}
