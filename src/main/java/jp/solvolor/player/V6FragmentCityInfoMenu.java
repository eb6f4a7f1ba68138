/*
 * Shows the town-information menu screen: a header with a back button, a link to the service page,
 * and an advanced-settings row that is visible only while the feature is on. The switch logic
 * comes from the base class. This class's hook shows or hides the row and asks the SoundUD manager
 * to enable or disable itself.
 */
package jp.solvolor.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.solvolor.LibClient.KarteManager;

public class V6FragmentCityInfoMenu extends V6FragmentCityInfoBase {

    private RelativeLayout btn_advance_setting;
    private RelativeLayout link;
    private ImageView btnHeaderBack;
    private TextView tvHeaderTitle;
    private ActCustomSchema mActivity;

    public static V6FragmentCityInfoMenu newInstance() {
        return new V6FragmentCityInfoMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle args) {
        return inflater.inflate(R.layout.v6_frag_menu_city_info, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        KarteManager.getInstance().sendViewEvent("mypage_town_info", "街の情報（マイページ）");
        // A private helper of its own, separate from the base's private setupView, which binds the
        // switch later in onStart.
        setupView(v);
        setupEvent();
    }

    private void setupView(View view) {
        tvHeaderTitle = view.findViewById(R.id.tv_header_title);
        btnHeaderBack = view.findViewById(R.id.btn_header_back);
        btn_advance_setting = view.findViewById(R.id.menu_city_info_advance_setting);
        link = view.findViewById(R.id.link_url);
        tvHeaderTitle.setText(getText(R.string.machi_jouhou));
        mActivity = (ActCustomSchema) getActivity();
        // Initial row visibility comes from the stored feature flag. After that,
        // onReceiveInfoSwitchChange keeps it in step.
        int visible = env.getSolvolor().pref().getBoolean("key_receive_town_info", false) ? View.VISIBLE : View.GONE;
        btn_advance_setting.setVisibility(visible);
    }

    private void setupEvent() {
        // Registers this fragment for permission results so that onGranted and onIgnore reach the
        // base flow.
        ActCustomSchema.getPermissionResult(this);
        btnHeaderBack.setOnClickListener(v -> env.act.onBackPressed());
        btn_advance_setting.setOnClickListener(v -> {
            env.act.addFragment(V6CityInfoAdvancedSetting.newInstance());
        });

        link.setOnClickListener(v -> env.act.open_browser(getSOUNDUD_URL()));
    }

    @Override
    void onReceiveInfoSwitchChange(boolean isEnable) {
        btn_advance_setting.setVisibility(isEnable ? View.VISIBLE : View.GONE);
        if (isEnable) {
            env.act.soundudManager.requestEnable();
        } else {
            env.act.soundudManager.requestDisable();
        }
    }

    @Override
    protected String getScreenId() {
        // Screen id sent with the toggle analytics event.
        return "G-8-0";
    }
}
