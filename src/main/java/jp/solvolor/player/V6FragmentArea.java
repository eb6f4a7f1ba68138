/*
 * Shows the area picker, which opens with a current area id and the id of the page that opened it,
 * and wires each area button and the local-area row to getStation. getStation sends analytics and
 * stores the choice as the current location. When the save checkbox is ticked it also stores the
 * choice as the last area. It then loads the station list and the popular programs for that area
 * one after the other on an IO thread. The station list goes to StationsByArea; once the popular
 * programs arrive they are stored, the screen closes and an AreaChangeEvent is published.
 * compositeDisposable ties that request to the screen, and onPause clears it and dismisses the
 * spinner.
 */
package jp.solvolor.player;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dagger.android.support.AndroidSupportInjection;

import io.karte.android.visualtracking.internal.VTHook;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import jp.solvolor.LibBase.SolvolorArea;
import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.LoginState;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.player.model.LastAreaDTO;
import jp.solvolor.player.model.PopularProgramResponse;
import jp.solvolor.player.model.event.AreaChangeEvent;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.repo.ApiRepository;
import jp.solvolor.singleton.StationsByArea;

/**
 * Area selection screen with one button per entry of SolvolorArea.area_list. Choosing an area loads
 * that area's stations and popular programs, closes this screen and publishes an AreaChangeEvent.
 */
public class V6FragmentArea extends SolvolorFragmentBase implements View.OnClickListener {

    /**
     * Bundle keys written by newInstance and read back through getArguments() in onViewCreated, in
     * the checkbox listener and in sendTDEvent.
     */
    private static final String KEY_CURRENT_AREA = "KEY_CURRENT_AREA";
    private static final String KEY_FROM_PAGE_ID = "KEY_FROM_PAGE_ID";

    /**
     * Created in onViewCreated and holding the request started by getStation, so onPause can
     * dispose of it in one call.
     */
    private CompositeDisposable compositeDisposable;
    LinearLayout linear_NonPremium, linear_Premium;
    TextView textView_CurrentArea, textView_Area;
    TextView textView_SaveArea;
    ImageView button_CloseArea;
    ImageButton buttonPremiumDetail;
    View button_Login;
    /**
     * Spinner dialog created on the first showProgress and reused by later requests from this
     * screen.
     */
    private ProgressDialog progress;
    /**
     * Area buttons in the same order as SolvolorArea.area_list, so index i links a button to
     * area_list[i] when the selected icon is placed.
     */
    private List<Button> areaButtonList;
    @Inject
    public ApiRepository repository;
    CheckBox checkBox_SaveArea;

    /**
     * Display name of the area passed in, used for the header title and for the local-area
     * comparison; it stays empty when findArea returns null.
     */
    String areaName = "";

    /**
     * Both values are kept as fragment arguments, not fields, so later code reads them again
     * through getArguments() instead of holding copies.
     */
    public static V6FragmentArea newInstance(String currentArea, String fromPageId) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_CURRENT_AREA, currentArea);
        bundle.putString(KEY_FROM_PAGE_ID, fromPageId);
        V6FragmentArea fragment = new V6FragmentArea();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v6_fragment_area, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Fills the @Inject repository field that getStation uses for its two requests.
        AndroidSupportInjection.inject(this);
        super.onViewCreated(view, savedInstanceState);
        KarteManager.getInstance().sendViewEvent("area_select", "エリアを選ぶ（ヘッダー）");
        // An empty click listener makes the root view clickable, so taps on empty parts of this
        // screen are consumed instead of reaching views beneath it.
        view.setOnClickListener(v -> {
        });
        compositeDisposable = new CompositeDisposable();
        areaButtonList = new ArrayList<>();
        linear_NonPremium = view.findViewById(R.id.linear_NonPremium);
        linear_Premium = view.findViewById(R.id.linear_Premium);
        textView_CurrentArea = view.findViewById(R.id.textView_CurrentArea);
        textView_Area = view.findViewById(R.id.tvHeaderTitle);
        textView_SaveArea = view.findViewById(R.id.textview_save_last_area);
        checkBox_SaveArea = view.findViewById(R.id.checkbox_save_last_area);
        // The order must match SolvolorArea.area_list: the loop below marks areaButtonList.get(i)
        // for area_list[i].
        areaButtonList.add(view.findViewById(R.id.button_JP1));
        areaButtonList.add(view.findViewById(R.id.button_JP2));
        areaButtonList.add(view.findViewById(R.id.button_JP3));
        areaButtonList.add(view.findViewById(R.id.button_JP4));
        areaButtonList.add(view.findViewById(R.id.button_JP5));
        areaButtonList.add(view.findViewById(R.id.button_JP6));
        areaButtonList.add(view.findViewById(R.id.button_JP7));
        areaButtonList.add(view.findViewById(R.id.button_JP8));
        areaButtonList.add(view.findViewById(R.id.button_JP9));
        areaButtonList.add(view.findViewById(R.id.button_JP10));
        areaButtonList.add(view.findViewById(R.id.button_JP11));
        areaButtonList.add(view.findViewById(R.id.button_JP12));
        areaButtonList.add(view.findViewById(R.id.button_JP13));
        areaButtonList.add(view.findViewById(R.id.button_JP14));
        areaButtonList.add(view.findViewById(R.id.button_JP15));
        areaButtonList.add(view.findViewById(R.id.button_JP16));
        areaButtonList.add(view.findViewById(R.id.button_JP17));
        areaButtonList.add(view.findViewById(R.id.button_JP18));
        areaButtonList.add(view.findViewById(R.id.button_JP19));
        areaButtonList.add(view.findViewById(R.id.button_JP20));
        areaButtonList.add(view.findViewById(R.id.button_JP21));
        areaButtonList.add(view.findViewById(R.id.button_JP22));
        areaButtonList.add(view.findViewById(R.id.button_JP23));
        areaButtonList.add(view.findViewById(R.id.button_JP24));
        areaButtonList.add(view.findViewById(R.id.button_JP25));
        areaButtonList.add(view.findViewById(R.id.button_JP26));
        areaButtonList.add(view.findViewById(R.id.button_JP27));
        areaButtonList.add(view.findViewById(R.id.button_JP28));
        areaButtonList.add(view.findViewById(R.id.button_JP29));
        areaButtonList.add(view.findViewById(R.id.button_JP30));
        areaButtonList.add(view.findViewById(R.id.button_JP31));
        areaButtonList.add(view.findViewById(R.id.button_JP32));
        areaButtonList.add(view.findViewById(R.id.button_JP33));
        areaButtonList.add(view.findViewById(R.id.button_JP34));
        areaButtonList.add(view.findViewById(R.id.button_JP35));
        areaButtonList.add(view.findViewById(R.id.button_JP36));
        areaButtonList.add(view.findViewById(R.id.button_JP37));
        areaButtonList.add(view.findViewById(R.id.button_JP38));
        areaButtonList.add(view.findViewById(R.id.button_JP39));
        areaButtonList.add(view.findViewById(R.id.button_JP40));
        areaButtonList.add(view.findViewById(R.id.button_JP41));
        areaButtonList.add(view.findViewById(R.id.button_JP42));
        areaButtonList.add(view.findViewById(R.id.button_JP43));
        areaButtonList.add(view.findViewById(R.id.button_JP44));
        areaButtonList.add(view.findViewById(R.id.button_JP45));
        areaButtonList.add(view.findViewById(R.id.button_JP46));
        areaButtonList.add(view.findViewById(R.id.button_JP47));
        button_CloseArea = view.findViewById(R.id.btnHeaderClose);
        buttonPremiumDetail = view.findViewById(R.id.button_premium_detail);
        button_Login = view.findViewById(R.id.button_Login);

        // Without a solvolor instance the screen stays inert, because no button gets a listener.
        if (env.getSolvolor() == null) return;

        // Resolves the passed id to an area only for its display name; the id itself is used later
        // for the selected button and for saving.
        SolvolorArea current_area = SolvolorArea.findArea(getArguments().getString(KEY_CURRENT_AREA));
        if (current_area != null)
            areaName = current_area.name;
        SolvolorArea currentLocalArea = env.getSolvolor().getLocalArea();
        String localAreaName = "";
        if (currentLocalArea != null) localAreaName = currentLocalArea.name;
        textView_CurrentArea.setText("  現在地 (" + localAreaName + ")");
        textView_CurrentArea.setTextColor(0xff00a7e9);
        Log.d("My current area", currentLocalArea != null ? currentLocalArea.id : "");
        // The local-area row shows the selected icon only when the passed area's name equals the
        // local area's name, compared by display name rather than id.
        if(!areaName.equals(localAreaName))
            textView_CurrentArea.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_circle_non_selecte, 0, 0, 0);
        else
            textView_CurrentArea.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_circle_selected, 0, 0, 0);
        // Reads the local area again at tap time rather than reusing currentLocalArea, and does
        // nothing when none is available.
        textView_CurrentArea.setOnClickListener(v -> {
            SolvolorArea localArea = env.getSolvolor().getLocalArea();
            if (localArea != null) getStation(localArea.id);
        });
        textView_Area.setText("エリアを選ぶ : " + areaName);
        LoginState lstate = null;
        if (env != null) {
            lstate = env.getSolvolor().getLoginState();
        }
        // Users whose login state reports isAreaFree see the premium panel; everyone else,
        // including the case of a null login state, sees the non-premium panel.
        if (lstate != null && lstate.isAreaFree()) {
            linear_NonPremium.setVisibility(View.GONE);
            linear_Premium.setVisibility(View.VISIBLE);
        } else {
            linear_NonPremium.setVisibility(View.VISIBLE);
            linear_Premium.setVisibility(View.GONE);
        }

        // A logged-in user loses the login button (INVISIBLE keeps its space in the layout); a
        // logged-in unpaid user also loses the premium detail button.
        if (lstate != null && lstate.isLogin()) {
            button_Login.setVisibility(View.INVISIBLE);
            if (lstate.isUnpaid()) {
                buttonPremiumDetail.setVisibility(View.GONE);
            }
        }
        button_CloseArea.setOnClickListener(this);
        buttonPremiumDetail.setOnClickListener(this);
        button_Login.setOnClickListener(this);
        // Every area button first gets the unselected icon, then the loop below switches on the
        // first one whose area_list id equals the passed id; with no match, all stay unselected.
        for (Button button : areaButtonList) {
            button.setOnClickListener(this);
            button.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_circle_non_selecte, 0, 0, 0);
        }
        for(int i = 0; i < SolvolorArea.area_list.length; i++) {
            if (getArguments().getString(KEY_CURRENT_AREA).equals(SolvolorArea.area_list[i].id)) {
                areaButtonList.get(i).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_circle_selected, 0, 0, 0);
                break;
            }
        }
        // Tapping the label flips the checkbox, which then fires the change listener set below
        // just as a direct tap would.
        textView_SaveArea.setOnClickListener(v -> {
            boolean isChecked = !checkBox_SaveArea.isChecked();
            checkBox_SaveArea.setChecked(isChecked);
        });
        // The saved state is applied before the change listener is attached, so restoring it
        // neither writes to nor deletes from Realm.
        LastAreaDTO lastAreaDTO = RealmOperation.getLastAreaDTO();
        if (lastAreaDTO != null) {
            checkBox_SaveArea.setChecked(lastAreaDTO.isSaveArea);
        }
        // Ticking saves the area this screen was opened with, not one picked later; getStation
        // saves a picked area itself while the box is ticked. Unticking deletes the saved last
        // area.
        checkBox_SaveArea.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                RealmOperation.insertLastArea(getArguments().getString(KEY_CURRENT_AREA), true);
            } else {
                RealmOperation.deleteLastArea();
            }
        });
    }

    @Override
    public void onPause() {
        // Clearing disposes a running request, so its callbacks cannot close the screen or publish
        // an event after pause. The spinner is dismissed here because doOnComplete and doOnError
        // do not run for a disposed stream.
        compositeDisposable.clear();
        if (progress != null) progress.dismiss();
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        // Reports each click to the visual tracking hook before dispatching on the view id.
        VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{view});
        // Each area button id maps to the area id with the same number, e.g. button_JP13 loads
        // area JP13; the header close, login and premium detail buttons are dispatched here too.
        switch (view.getId()) {
            case R.id.button_JP1:
                getStation("JP1");
                break;
            case R.id.button_JP2:
                getStation("JP2");
                break;
            case R.id.button_JP3:
                getStation("JP3");
                break;
            case R.id.button_JP4:
                getStation("JP4");
                break;
            case R.id.button_JP5:
                getStation("JP5");
                break;
            case R.id.button_JP6:
                getStation("JP6");
                break;
            case R.id.button_JP7:
                getStation("JP7");
                break;
            case R.id.button_JP8:
                getStation("JP8");
                break;
            case R.id.button_JP9:
                getStation("JP9");
                break;
            case R.id.button_JP10:
                getStation("JP10");
                break;
            case R.id.button_JP11:
                getStation("JP11");
                break;
            case R.id.button_JP12:
                getStation("JP12");
                break;
            case R.id.button_JP13:
                getStation("JP13");
                break;
            case R.id.button_JP14:
                getStation("JP14");
                break;
            case R.id.button_JP15:
                getStation("JP15");
                break;
            case R.id.button_JP16:
                getStation("JP16");
                break;
            case R.id.button_JP17:
                getStation("JP17");
                break;
            case R.id.button_JP18:
                getStation("JP18");
                break;
            case R.id.button_JP19:
                getStation("JP19");
                break;
            case R.id.button_JP20:
                getStation("JP20");
                break;
            case R.id.button_JP21:
                getStation("JP21");
                break;
            case R.id.button_JP22:
                getStation("JP22");
                break;
            case R.id.button_JP23:
                getStation("JP23");
                break;
            case R.id.button_JP24:
                getStation("JP24");
                break;
            case R.id.button_JP25:
                getStation("JP25");
                break;
            case R.id.button_JP26:
                getStation("JP26");
                break;
            case R.id.button_JP27:
                getStation("JP27");
                break;
            case R.id.button_JP28:
                getStation("JP28");
                break;
            case R.id.button_JP29:
                getStation("JP29");
                break;
            case R.id.button_JP30:
                getStation("JP30");
                break;
            case R.id.button_JP31:
                getStation("JP31");
                break;
            case R.id.button_JP32:
                getStation("JP32");
                break;
            case R.id.button_JP33:
                getStation("JP33");
                break;
            case R.id.button_JP34:
                getStation("JP34");
                break;
            case R.id.button_JP35:
                getStation("JP35");
                break;
            case R.id.button_JP36:
                getStation("JP36");
                break;
            case R.id.button_JP37:
                getStation("JP37");
                break;
            case R.id.button_JP38:
                getStation("JP38");
                break;
            case R.id.button_JP39:
                getStation("JP39");
                break;
            case R.id.button_JP40:
                getStation("JP40");
                break;
            case R.id.button_JP41:
                getStation("JP41");
                break;
            case R.id.button_JP42:
                getStation("JP42");
                break;
            case R.id.button_JP43:
                getStation("JP43");
                break;
            case R.id.button_JP44:
                getStation("JP44");
                break;
            case R.id.button_JP45:
                getStation("JP45");
                break;
            case R.id.button_JP46:
                getStation("JP46");
                break;
            case R.id.button_JP47:
                getStation("JP47");
                break;
            // Closing uses the activity's back handling, the same path getStation takes after a
            // successful load.
            case R.id.btnHeaderClose:
                env.act.onBackPressed();
                break;
            case R.id.button_Login:
                // Login sends a click event and a custom event first, then starts the login flow
                // with the same page code the click event used.
                TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "login", "F-1-0", "G-2-2", new HashMap<>());
                KarteManager.getInstance().sendCustomEvent("area_select_nopaid_member_login");
                env.act.startLogin("F-1-0");
                break;
            case R.id.button_premium_detail:
                // Premium detail sends two click events and a custom event, then adds the plan
                // selection screen on top of this one.
                TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "area_select_nopaid_member_website", "F-1-0" , "", new HashMap<>());
                TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "plan_detail" , "F-1-0", "K-0-1", new HashMap<>());
                KarteManager.getInstance().sendCustomEvent("area_select_nopaid_member_website");
                env.act.addFragment(FragmentSelectPlan.newInstance());
                break;
        }
    }

    /**
     * Builds the analytics payload for a picked area. The name is found by id in area_list, or
     * stays empty if absent. save_check is "1" or "0" from the checkbox, and current_area_id is
     * the local area id or empty. The same values go to both analytics managers; save_check is
     * parsed back to an int for the second one, e.g. a ticked box sends "1" and then 1.
     */
    private void sendTDEvent(String area_id) {
        String area_name = "";
        for (SolvolorArea a : SolvolorArea.area_list) {
            if (a.id.equals(area_id)) {
                area_name = a.name;
                break;
            }
        }
        String save_check = checkBox_SaveArea.isChecked() ? "1" : "0";
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("area_name", area_name);
        hashMap.put("area_id", area_id);
        hashMap.put("save_check", save_check);
        SolvolorArea curLocalArea = env.getSolvolor().getLocalArea();
        if (curLocalArea != null) {
            hashMap.put("current_area_id", curLocalArea.id);
        } else {
            hashMap.put("current_area_id", "");
        }
        TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "area_select_paid_member_login", "F-1-0", getArguments().getString(KEY_FROM_PAGE_ID), hashMap);
        KarteManager.getInstance().sendCustomEvent("area_select_paid_member_login", area_id, curLocalArea != null ? curLocalArea.id : "", area_name, Integer.parseInt(save_check));
    }

    /**
     * Creates the spinner on first use and shows it through env.show_dialog each time;
     * doOnSubscribe calls it when a request starts.
     */
    public void showProgress() {
        if (null == progress) {
            progress = new ProgressDialog(env.act);
            progress.setIndeterminate(true);
            progress.setMessage("ロード中");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        env.show_dialog(progress);
    }
    /**
     * Called from doOnComplete or doOnError when the area request ends.
     */
    public void hideProgress() {
        progress.dismiss();
    }

    /**
     * Loads stations and popular programs for area_id and closes the screen once the popular
     * programs are stored.
     */
    private void getStation(String area_id){
        // Analytics for the pick are sent only when the account data carries a sub value; loading
        // goes on either way.
        if(env.getSolvolor().getLoginState().account_data.sub != null){
            sendTDEvent(area_id);
        }
        // Set current location
        StationsByArea.getInstance().setCurrentLocationId(area_id);
        // Stored recommendations are cleared before the new area's data is loaded, and the pick is
        // saved as the last area only while the box is ticked.
        RealmOperation.deleteRecommendPrograms();
        if (checkBox_SaveArea.isChecked()) {
           RealmOperation.insertLastArea(area_id, true);
        }
        // concat subscribes to the popular-program request only after the station list completes,
        // so stations are set in StationsByArea before the popular programs are stored and the
        // event is published. If the station request fails, the popular-program request is never
        // made. Work runs on the IO scheduler and results arrive on the main thread.
        Disposable disposable =
                Observable.concat(
                        repository.getStationListArea(area_id),
                        repository.getPopularPrograms(area_id))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(dis -> showProgress())
                        .doOnComplete(this::hideProgress)
                        .doOnError(e -> hideProgress())
                        .subscribe(listModel -> {
                            // Results are told apart by type: a PopularProgramResponse is stored,
                            // closes the screen and publishes AreaChangeEvent, and any other item
                            // is taken as the station list. Errors are only printed, after
                            // doOnError has hidden the spinner.
                            if(listModel instanceof PopularProgramResponse) {
                                RealmOperation.insertOrUpdatePopularPrograms((PopularProgramResponse) listModel);
                                env.act.onBackPressed();
                                RxBus.publish(new AreaChangeEvent());
                            }
                            else
                                StationsByArea.getInstance().setStations((List) listModel);
                        }, Throwable::printStackTrace);
        // Added so that onPause can dispose of the request.
        compositeDisposable.add(disposable);
    }
}
