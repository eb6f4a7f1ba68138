/*
 * A settings fragment for town-information delivery, with a sound option and an emergency-only
 * filter, each stored as a boolean in solvolor preferences. On Android O and later the sound
 * switch is hidden and the whole row opens the system app-details page, where the row text tells
 * the user to set notifications. Below O the switch reads and writes key_town_data_receive_sound
 * directly. The emergency switch saves its value and also passes it to soundudManager on each
 * change.
 */
package jp.solvolor.player;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

public class V6CityInfoAdvancedSetting extends SolvolorFragmentBase {

    /**
     * Set in onViewCreated; soundSwitch stays hidden on Android O and later.
     */
    Switch soundSwitch, emergencySwitch;

    public static V6CityInfoAdvancedSetting newInstance() {
        return new V6CityInfoAdvancedSetting();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v6_fragment_advance_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final TextView titleText = view.findViewById(R.id.tv_header_title);
        final ImageView backBtn = view.findViewById(R.id.btn_header_back);

        titleText.setText("詳細設定");
        backBtn.setOnClickListener(v -> env.act.onBackPressed());

        soundSwitch = view.findViewById(R.id.sound_switch);
        final ImageView soundArrow = view.findViewById(R.id.sound_arrow);
        final TextView soundTitle = view.findViewById(R.id.sound_setting_title);
        final TextView soundBody = view.findViewById(R.id.sound_setting_body);

        final LinearLayout soundContainer = view.findViewById(R.id.sound_container);
        // From API 26 the switch is hidden and the arrow shown, which turns the whole container
        // into a link.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            soundSwitch.setVisibility(View.GONE);
            soundArrow.setVisibility(View.VISIBLE);
            soundTitle.setText("通知設定");
            soundBody.setText("情報を受信した際に音でお知らせします\n[アプリ情報]＞[通知]より設定できます");
            soundContainer.setOnClickListener(v -> {
                // アプリ詳細設定画面を開く
                Intent i = new Intent();
                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                i.addCategory(Intent.CATEGORY_DEFAULT);
                // The package URI is a fixed string, so the page opened is for that package name,
                // not one taken from the context.
                i.setData(Uri.parse("package:jp.solvolor.player"));
                // NEW_TASK, NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of
                // this app's back stack and the recents list.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                getActivity().startActivity(i);
            });
        } else {
            // The default is true, so sound stays on until the user turns it off.
            soundSwitch.setChecked(getBoolean("key_town_data_receive_sound", true));
            soundSwitch.setOnCheckedChangeListener((compoundButton, b) -> putBoolean("key_town_data_receive_sound", b));
            soundSwitch.setVisibility(View.VISIBLE);
            soundArrow.setVisibility(View.GONE);
        }

        emergencySwitch = view.findViewById(R.id.only_emergency_switch);
        // The default is false, so all information is received until the filter is turned on.
        emergencySwitch.setChecked(getBoolean("key_town_data_only_emergency", false));
        emergencySwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            putBoolean("key_town_data_only_emergency", b);
            // The new value is stored and also applied to soundudManager right away.
            env.act.soundudManager.receiveOnlyEmergency(b);
        });
    }

    /**
     * commit writes synchronously, and its boolean result is ignored.
     */
    private void putBoolean(String key, boolean value) {
        env.getSolvolor().pref().edit().putBoolean(key, value).commit();
    }

    private boolean getBoolean(String key, Boolean defValue) {
        return env.getSolvolor().pref().getBoolean(key, defValue);
    }

}
