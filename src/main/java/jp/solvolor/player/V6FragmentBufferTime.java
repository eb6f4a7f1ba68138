/*
 * A settings screen for choosing the playback buffer duration of 15, 30, 60 or 180 seconds. One
 * table of value and button-id pairs drives both the check marks drawn by updateBufferButton and
 * the choice handled in onClick, which writes the new value through env and redraws. An optional
 * SettingMenuContract, read from the arguments in onViewCreated, is told after every click. The
 * back button reports the current setting before leaving.
 */
package jp.solvolor.player;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.karte.android.visualtracking.internal.VTHook;

import java.util.HashMap;

import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.contract.SettingMenuContract;

public class V6FragmentBufferTime extends SolvolorFragmentBase implements View.OnClickListener {
  private SettingMenuContract settingMenuContract;
  /**
   * Argument key shared by create and onViewCreated; the contract travels as a Parcelable so it is
   * kept with the fragment's arguments.
   */
  private static String ARG_SETTING_MENU_CALLBACK = "setting_menu_callback";

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  public static V6FragmentBufferTime create() {
    return new V6FragmentBufferTime();
  }

  public static V6FragmentBufferTime create(SettingMenuContract settingMenuContract) {
    Bundle args = new Bundle();
    args.putParcelable(ARG_SETTING_MENU_CALLBACK, settingMenuContract);
    V6FragmentBufferTime fragment = new V6FragmentBufferTime();
    fragment.setArguments(args);
    return fragment;
  }

  // pairs of (buffer seconds, button view id)
  private static final int[] btn_id_list = {15, R.id.btnBuffer15
          , 30, R.id.btnBuffer30
          , 60, R.id.btnBuffer60
          , 180, R.id.btnBuffer180};

  @Override
  public void onClick(View v) {
    VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{v});
    // Comparing with the current value means tapping the already-checked button changes nothing.
    int cur = env.getPlayStatus().getBufferDuration();
    int len = btn_id_list.length;
    for (int i = 0; i < len; i += 2) {
      int val = btn_id_list[i];
      int btnid = btn_id_list[i + 1];
      // Matches the tapped view by id, and only when its value differs from the current one.
      if (val != cur && btnid == v.getId()) {
        Log.e("CHOICE VALUE", " " + val);
        env.getSolvolor().setBufferDuration(val);
        updateBufferButton(getView(), this);
        break;
      }
    }
    // Runs for every click, including one on the already-selected button.
    if (settingMenuContract != null) {
      settingMenuContract.updateBufferTime();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.v6_frag_buffertime, container, false);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    KarteManager.getInstance().sendViewEvent("buffer_time_edit", "バッファ時間変更");
    ButterKnife.bind(this, view);
    // INVISIBLE hides the menu icon but keeps its space in the header layout.
    imageView_Menu.setVisibility(View.INVISIBLE);
    tvHeaderTitle.setText("バッファ時間");
    updateBufferButton(view, this);
    Bundle args = getArguments();
    // A fragment made with create() has no arguments, so its clicks update env but notify no
    // contract.
    if (args != null) {
      settingMenuContract = args.getParcelable(ARG_SETTING_MENU_CALLBACK);
    }
  }

  @BindView(R.id.btnHeaderBack)
  ImageButton btnBack;
  @BindView(R.id.tvHeaderTitle)
  TextView tvHeaderTitle;
  @BindView(R.id.imageView_Menu)
  ImageButton imageView_Menu;


  @OnClick(R.id.btnHeaderBack)
  public void onClickBack() {
    int length = env.getPlayStatus().getBufferDuration();
    // Whole minutes are shown in minutes and anything else in seconds: 180 gives "3分", 60 gives
    // "1分", 15 gives "15秒".
    String bufferTime = length % 60 == 0 ? (length / 60) + "分" : length + "秒";

    HashMap<String, Object> picData = new HashMap<>();
    picData.put("buffer_set_time", bufferTime);

    TreasureDataManager.getInstance()
        .sendClickEvent(env.act.solvolor
            , "buffer_time_back_button"
            , "G-3-0", "J-1-0", picData);
    env.act.onBackPressed();
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
  }

  @Override
  public void onDestroyView() {
    if (getView() != null) {
      V6Styler.disposeHeaderClose(getView());
    }
    super.onDestroyView();
  }

  /**
   * Walks the same pairs as onClick, showing the "checked" child only on the button whose value
   * equals the current duration and attaching listener to every button, so each button layout must
   * contain a view with id checked.
   */
  void updateBufferButton(View view, View.OnClickListener listener) {
    boolean selected = false;
    int cur = env.getPlayStatus().getBufferDuration();
    int len = btn_id_list.length;
    for (int i = 0; i < len; i += 2) {
      int val = btn_id_list[i];
      int btn_id = btn_id_list[i + 1];
      boolean sel = val == cur;
      View btn = view.findViewById(btn_id);
      btn.findViewById(R.id.checked).setVisibility(sel ? View.VISIBLE : View.INVISIBLE);
      if (sel) {
        selected = true;
      }
      btn.setOnClickListener(listener);
    }
    // fall back to 60 seconds when the current value matches no button
    if (!selected) {
      // The second pass ends the recursion once getBufferDuration reports 60, since the 60 entry
      // is then selected.
      env.getSolvolor().setBufferDuration(60);
      updateBufferButton(view, listener);
    }
  }

}
