/*
 * Date picker screen that lists an optional "all" row and fourteen days around the current pseudo
 * time. A tapped row stores its date in the static result_date and closes the picker. The opener
 * reads the choice through getResult, passing the same open timestamp it gave create, and an
 * optional parcelable callback is also notified. Rows mark the selected day with a check and the
 * day now being played with a speaker icon, and that icon is refreshed on playback events while
 * the picker is resumed.
 */
package jp.solvolor.player;

import static jp.solvolor.LibBase.SolvolorTime.floorDate;
import static jp.solvolor.LibBase.SolvolorTime.formatDateCaption;
import static jp.solvolor.LibBase.SolvolorTime.formatDateSpec;
import static jp.solvolor.LibBase.SolvolorTime.tz_tokyo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import jp.galdenia.view.ViewGroupTraverser;
import jp.solvolor.LibClient.SolvolorEventListener;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.contract.LookUpContract;

public class V6FragmentDatePicker extends jp.solvolor.player.SolvolorFragmentBase {

    static final String ARG_TITLE = "title";
    static final String ARG_IS_BLUE = "is_blue";
    static final String ARG_SELECTED_DATE = "selected_date";
    static final String ARG_SHOW_ALL = "show_all";
    static final String ARG_CALLBACK = "callback";

    /**
     * Static token for the current open picker. getResult returns the stored result only to a
     * caller holding the same token.
     */
    static long time_picker_open;
    boolean is_blue;
    String selected_date;
    boolean show_all;

    LinearLayout llContents;

    /**
     * Same as the full overload, with no selection callback.
     */
    public static V6FragmentDatePicker create(
            String title
            , boolean is_blue
            , long selected_date
            , boolean show_all
            , long time_picker_open
    ) {
        return create(title, is_blue, selected_date, show_all, time_picker_open, null);
    }

    public static V6FragmentDatePicker create(
            String title
            , boolean is_blue
            , long selected_date
            , boolean show_all
            , long time_picker_open
            , LookUpContract.OnSelectedItemCallBack callBack
    ) {
        // Setting the token and resetting the result before any tap means a picker closed without
        // a choice yields INVALID_RESULT.
        V6FragmentDatePicker.time_picker_open = time_picker_open;
        V6FragmentDatePicker.result_date = INVALID_RESULT;
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putBoolean(ARG_IS_BLUE, is_blue);
        args.putLong(ARG_SELECTED_DATE, selected_date);
        args.putBoolean(ARG_SHOW_ALL, show_all);
        args.putParcelable(ARG_CALLBACK, callBack);
        V6FragmentDatePicker fragment = new V6FragmentDatePicker();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed; onPause removes it again.
        env.getSolvolor().addEventListener(play_listener);
        // Refreshes speaker icons at once, since playback may have moved while the listener was
        // not registered.
        updatePlaying();
    }

    @Override
    public void onPause() {
        super.onPause();
        env.getSolvolor().removeEventListener(play_listener);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v6_frag_area_picker, container, false);
    }

    private LookUpContract.OnSelectedItemCallBack callBack;
    private View headerContainer;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



        Bundle args = getArguments();
        is_blue = args.getBoolean(ARG_IS_BLUE);
        long selected_date_long = args.getLong(ARG_SELECTED_DATE);
        GregorianCalendar cal = new GregorianCalendar(tz_tokyo);
        cal.setTimeInMillis(selected_date_long);
        // A value of 0 or less means "all", kept as a null selected_date so that only the "all"
        // row shows its check.
        this.selected_date = selected_date_long <= 0L ? null : formatDateSpec(cal);
        show_all = args.getBoolean(ARG_SHOW_ALL);
        callBack = (LookUpContract.OnSelectedItemCallBack) args.getParcelable(ARG_CALLBACK);

        llContents = view.findViewById(R.id.llContents);

        headerContainer = view.findViewById(R.id.container_header_date_picker);
        TextView tv_header = view.findViewById(R.id.tv_header_date_picker_title);
        ImageView collapseIcon = view.findViewById(R.id.imv_collapse);
        long selectedDate = getArguments().getLong(ARG_SELECTED_DATE);
        // Header reads the caption for the selected date, or the "all" label when no date was
        // given.
        if (selectedDate <= 0) {
            tv_header.setText("すべて ");
        } else {
            tv_header.setText(formatDateCaption(selectedDate, true) + " ");
        }
        tv_header.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
        collapseIcon.setVisibility(View.GONE);
    }

    /**
     * The list and the header click are set up here, after view state is restored, and the list is
     * rebuilt from scratch each time.
     */
    @Override public void onViewStateRestored(Bundle inState){
        super.onViewStateRestored(inState);
        headerContainer.setOnClickListener(v->closePicker());
        showDateList();
    }

    /**
     * Holds 0 for "all", a timestamp for a day, or INVALID_RESULT when nothing was chosen.
     */
    static long result_date;
    public static final long INVALID_RESULT = Long.MIN_VALUE;

    /**
     * Example: after create with token 1234 and a tap, getResult(1234) returns the date and clears
     * the token to 0. A second call then fails the greater-than-zero check and returns
     * INVALID_RESULT.
     */
    public static long getResult(long timeOpen) {
        if (time_picker_open > 0 && time_picker_open == timeOpen) {
            time_picker_open = 0;
            return result_date;
        }
        return INVALID_RESULT;
    }

    private void closePicker() {
        env.act.onBackPressed();
    }

    private void showDateList() {
        llContents.removeAllViews();

        if (show_all) {
            // The "all" row stores 0 as the result; its check shows only when no date was
            // selected.
            View vv = env.getLayoutInflater().inflate(is_blue ? R.layout.v6_lv_dialog_row_checked_blue : R.layout.v6_lv_dialog_row_checked_pink, llContents, false);
            llContents.addView(vv);
            vv.setOnClickListener(v -> {
                HashMap<String, Object> params = new HashMap<>();
                params.put("search_date", "すべて");
                TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "program_search_date", "C-1-1", "C-1-0", params);
                result_date = 0;
                if (callBack != null)
                    callBack.onSelectDate();
                closePicker();
            });

            TextView tvText = vv.findViewById(R.id.tvText);
            tvText.setText("すべて");
            tvText.setTextColor(getResources().getColor(R.color.color_blue_400));
            ImageView ivChecked = vv.findViewById(R.id.ivChecked);
            ivChecked.setVisibility(selected_date == null ? View.VISIBLE : View.GONE);
            ImageView ivSpeaker = vv.findViewById(R.id.ivSpeaker);
            ivSpeaker.setVisibility(View.GONE);
        }

        // Days are counted from the player's pseudo time, not the device clock.
        long now = env.getPlayStatus().getPseudoTime();

        // Offsets run from -7 through 6: the past seven days, today and the next six. Example:
        // offset -1 gives now minus 86,400,000 ms.
        for (int offset = - 7; offset < 7; ++ offset) {
            long d = now + 1000L * 60L * 60L * 24L * offset;
            int layout;
            // Today uses the reversed layout chosen by is_blue. Past days always use the pink
            // layout and future days the blue one.
            if (offset == 0) {
                layout = is_blue ? R.layout.v6_lv_dialog_row_checked_blue_rev : R.layout.v6_lv_dialog_row_checked_pink_rev;
            } else {
                layout = (offset > 0) ? R.layout.v6_lv_dialog_row_checked_blue : R.layout.v6_lv_dialog_row_checked_pink;
            }
            View vv = env.getLayoutInflater().inflate(layout, llContents, false);
            ImageView iv = vv.findViewById(R.id.ivChecked);
            iv.setImageResource(is_blue ? R.drawable.checked_6848_blue : R.drawable.checked_6848_pink);
            llContents.addView(vv);

            // today keeps the current time, other days start at midnight
            long clicked_date = offset == 0 ? d : floorDate(d);

            vv.setOnClickListener(v -> {
                // Stored before the callback runs, so the callback can already read it through
                // getResult.
                result_date = clicked_date;
                if (callBack != null)
                    callBack.onSelectDate();

                HashMap<String, Object> params = new HashMap<>();
                params.put("search_date", TreasureDataManager.convertTimeStringToDateString(TreasureDataManager.convertTimeToString2(new Date(result_date))));
                TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "program_search_date", "C-1-1", "C-1-0", params);

                closePicker();
            });

            TextView tvText = vv.findViewById(R.id.tvText);
            tvText.setText(formatDateCaption(d, true));
            tvText.setTextSize(18);

            // Past and future days get fixed text colors, and today's color follows is_blue.
            if (offset < 0) {
                tvText.setTextColor(0xffE73C64);
            }
            if (offset == 0) {
                tvText.setTextColor(is_blue ? 0xff00A7E9 : 0xffE73C64);
            }
            if (offset > 0) {
                tvText.setTextColor(0xff00A7E9);
            }

            // The day spec both decides the check mark and is kept as the speaker icon's tag,
            // which updatePlaying compares with the playing day.
            String item_date = formatDateSpec(d);
            ImageView ivChecked = vv.findViewById(R.id.ivChecked);
            ivChecked.setVisibility(item_date.equals(selected_date) ? View.VISIBLE : View.GONE);

            ImageView ivSpeaker = vv.findViewById(R.id.ivSpeaker);
            ivSpeaker.setTag(item_date);
        }

    }

    final SolvolorEventListener play_listener = event -> {
        // Events that arrive while no view exists are ignored.
        if (! has_view) return;
        // playback events that move the playing position
        switch (event) {
            case 201:
            case 202:
            case 203:
                updatePlaying();
                break;
        }
    };

    /**
     * Walks every view under llContents and shows a speaker icon only when its tag equals the
     * playing day. A null playing day hides them all.
     */
    private void updatePlaying() {
        final String playing_date = getPlayingDate();
        ViewGroupTraverser.traverse(llContents, v -> {
            switch (v.getId()) {
                case R.id.ivSpeaker:
                    String date = (String) v.getTag();
                    if (date != null) {
                        v.setVisibility(date.equals(playing_date) ? View.VISIBLE : View.GONE);
                    }
                    break;
            }
        });
    }

    private String getPlayingDate() {
        long pst = env.getSolvolor().getPlayStatus().getPlayingTime();
        // A time of 0 or less means nothing is playing and gives null.
        return pst <= 0 ? null : formatDateSpec(pst);
    }

}
