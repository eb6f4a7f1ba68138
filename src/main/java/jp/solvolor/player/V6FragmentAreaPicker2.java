/*
 * Shows a small area list inside a picker: a row for the device's local area and a row with an
 * empty id, coloured blue or pink by an argument, with the row matching the passed id checked.
 * create stores the picker's open id and resets the result in static fields. Tapping a row stores
 * its id in result_area_id, calls the callback from the arguments, logs the region and closes the
 * picker. getResult returns the stored id once to the caller whose open id matches. The rows are
 * built in onViewStateRestored, after onViewCreated has read the arguments.
 */
package jp.solvolor.player;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.karte.android.visualtracking.internal.VTHook;

import java.util.HashMap;

import jp.solvolor.LibBase.SolvolorArea;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.contract.LookUpContract;

public class V6FragmentAreaPicker2 extends SolvolorFragmentBase implements View.OnClickListener {


    /**
     * Returned by getResult when no matching picker result is pending; create also resets the
     * result to it.
     */
    public static final String INVALID_RESULT = null;
    static final String ARG_AREA_ID = "selected_area_id";
    static final String ARG_IS_BLUE = "is_blue";
    static final String ARG_CALLBACK = "callback";

    /**
     * Static so the result outlives the closed fragment; every instance shares it, so only the
     * last tapped row's id is kept.
     */
    static String result_area_id;
    boolean is_blue;
    View tvPremium;
    @BindView(R.id.tv_header_date_picker_title)
    public TextView tvHeaderTitle;
    @BindView(R.id.imv_collapse)
    public ImageView imvCollapse;
    ConstraintLayout btnPremium;
    LinearLayout llContents;

    String selected_area_id;
    /**
     * Open id of the current picker, compared by getResult; it is set to 0 once a result has been
     * handed out.
     */
    static long time_picker_open;
    private LookUpContract.OnSelectedItemCallBack callBack;

    /**
     * The callback travels as a Parcelable fragment argument and is read back in onViewCreated.
     */
    public static V6FragmentAreaPicker2 create(boolean is_blue, String selected_area_id, long open_picker_id, LookUpContract.OnSelectedItemCallBack onSelectedItemCallBack) {
        time_picker_open = open_picker_id;
        result_area_id = INVALID_RESULT;
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_BLUE, is_blue);
        args.putString(ARG_AREA_ID, selected_area_id);
        args.putParcelable(ARG_CALLBACK, onSelectedItemCallBack);
        V6FragmentAreaPicker2 fragment = new V6FragmentAreaPicker2();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onClick(View v) {
        VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{v});
        switch (v.getId()) {
            // Only the premium button is dispatched here; it opens a web page in the browser.
            case R.id.btnPremium:
                env.act.open_browser("http://solvolor.jp");
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v6_frag_area_picker2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        tvPremium = view.findViewById(R.id.tvPremium);
        btnPremium = view.findViewById(R.id.btnPremium);
        Bundle bu = getArguments();
        is_blue = bu.getBoolean(ARG_IS_BLUE);
        selected_area_id = bu.getString(ARG_AREA_ID);
        callBack = (LookUpContract.OnSelectedItemCallBack) bu.getParcelable(ARG_CALLBACK);

        llContents = view.findViewById(R.id.llContents);
        // The premium label and button are shown only when the login state is not area-free.
        boolean is_premium = !env.getSolvolor().getLoginState().isAreaFree();

        tvPremium.setVisibility(is_premium ? View.VISIBLE : View.GONE);
        btnPremium.setVisibility(is_premium ? View.VISIBLE : View.GONE);
        btnPremium.setOnClickListener(this);
        tvHeaderTitle.setText("エリア");

        imvCollapse.setVisibility(View.GONE);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Rows are rebuilt here, after onViewCreated has set llContents, is_blue and
        // selected_area_id.
        showAreaList();
    }

    @Override
    public void onDestroyView() {
        View v = getView();
        if (null != v) V6Styler.disposeHeaderClose(v);
        super.onDestroyView();
    }

    public static String getResult(long open_picker_id) {
        // Example: after create(..., 42, ...) and a tap, getResult(42) returns the tapped id and
        // zeroes time_picker_open, so a second getResult(42) returns INVALID_RESULT; an open id of
        // 0 or below never matches.
        if (time_picker_open > 0 && time_picker_open == open_picker_id) {
            time_picker_open = 0;
            return result_area_id;
        } else {
            return INVALID_RESULT;
        }
    }

    void closePicker() {
        env.act.onBackPressed();
    }

    View makeBorder() {
        View itemView = new View(env.act);
        // A full-width divider 0.5dp high, tinted to match the blue or pink picker colour.
        itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, env.dp2px_int(0.5f)));
        itemView.setBackgroundColor(is_blue ? V6Styler.color_other_border_blue : V6Styler.color_other_border_pink);
        return itemView;
    }

    void showAreaList() {
        SolvolorArea currentLocalArea = env.getSolvolor().getLocalArea();
        llContents.removeAllViews();
        // Row order is fixed: the local area first, then the row with an empty id, which is
        // checked only when selected_area_id is empty.
        View itemView = makeButton(currentLocalArea.name, currentLocalArea.id);
        llContents.addView(itemView);
        itemView = makeButton("全国", "");
        llContents.addView(itemView);
    }


    View makeButton(String name, String id) {
        View itemView = env.getLayoutInflater().inflate(is_blue ? R.layout.v6_lv_dialog_row_checked_blue : R.layout.v6_lv_dialog_row_checked_pink, llContents, false);
        itemView.setOnClickListener(v -> {
            // The result is stored before the callback runs, so a callback that calls getResult
            // already sees the new id.
            result_area_id = id;
            callBack.onSelectArea();
            // The region is logged as "id,name" of the matching area; the empty-id row matches no
            // area_list entry and keeps the default value.
            String search_region = "all,全国";
            for (SolvolorArea a : SolvolorArea.area_list) {
                if (a.id.equals(id)) {
                    search_region = a.id + "," + a.name;
                    break;
                }
            }
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("search_region", search_region);
            TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "program_search_region", "C-1-2", "C-1-0", hashMap);
            closePicker();
        });
        TextView tvText = itemView.findViewById(R.id.tvText);
        tvText.setText(name);
        tvText.setTextColor(getResources().getColor(R.color.color_blue_400));
        // The row whose id equals selected_area_id is bold and shows the check mark; since equals
        // is called on the row id, a null selected_area_id leaves every row unmarked.
        tvText.setTypeface(null, id.equals(selected_area_id) ? Typeface.BOLD : Typeface.NORMAL);
        itemView.findViewById(R.id.ivChecked).setVisibility(id.equals(selected_area_id) ? View.VISIBLE : View.GONE);
        itemView.findViewById(R.id.ivSpeaker).setVisibility(View.GONE);
        return itemView;
    }
}
