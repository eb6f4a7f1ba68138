/*
 * Lists fourteen consecutive days from a lower-limit date so the user can pick a program guide
 * date. The limit date, the current selection and a Parcelable callback come in through the
 * arguments built by newInstance and are read in onViewCreated, after which setupUI fills the
 * header and the list. Picking a date passes it to the callback and goes back; tapping the header
 * goes back without picking.
 */
package jp.solvolor.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.contract.ProgramDatePickerContract;
import jp.solvolor.contract.ProgramGuideContract;
import jp.solvolor.player.adapter.ProgramDatePickerAdapter;

/**
 * 番組表の日付を古い順で表示して選択させる画面
 */
public class V6FragmentProgramDatePicker extends SolvolorFragmentBase implements ProgramDatePickerContract {

    private static final String DOWN_LIMIT_DATE_KEY = "downLimitDate";
    private static final String CURRENT_SELECTED_DATE_KEY = "currentSelectedDate";
    private static final String PROGRAM_GUIDE_CALLBACK_KEY = "programGuideCallback";
    /**
     * Number of days listed, counting downLimitDate itself as the first.
     */
    private static final int DATE_RANGE = 14;

    @BindView(R.id.rv_date_picker)
    public RecyclerView rvDatePicker;
    @BindView(R.id.tv_header_date_picker_title)
    public TextView tvHeaderDateTitle;
    @BindView(R.id.tv_header_date_picker_title_container)
    public LinearLayout tvHeaderDatePickerTitleContainer;


    private Date downLimitDate;
    private Date currentSelectedDate;
    /**
     * Stored in the arguments with putParcelable, so the callback type is a Parcelable.
     */
    private ProgramGuideContract.ProgramDatePickerCommunication programGuideCallback;

    public static V6FragmentProgramDatePicker newInstance(Date downLimit,
                                                           Date currentSelectedDate,
                                                           ProgramGuideContract.ProgramDatePickerCommunication programGuideCallback) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(DOWN_LIMIT_DATE_KEY, downLimit);
        bundle.putSerializable(CURRENT_SELECTED_DATE_KEY, currentSelectedDate);
        bundle.putParcelable(PROGRAM_GUIDE_CALLBACK_KEY, programGuideCallback);
        V6FragmentProgramDatePicker fragment = new V6FragmentProgramDatePicker();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v6_frag_program_guide_date_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        Bundle bundle = getArguments();
        // Without arguments the fields stay null and setupUI is skipped, leaving the list empty.
        if (bundle != null) {
            downLimitDate = (Date) bundle.getSerializable(DOWN_LIMIT_DATE_KEY);
            currentSelectedDate = (Date) bundle.getSerializable(CURRENT_SELECTED_DATE_KEY);
            programGuideCallback = bundle.getParcelable(PROGRAM_GUIDE_CALLBACK_KEY);
            setupUI();
        }
    }

    @Override
    public void onItemClick(Date date) {
        // Reports the pick first, then going back closes this picker.
        programGuideCallback.onDatePicked(date);
        env.act.onBackPressed();
    }

    private void setupUI() {
        Calendar c = Calendar.getInstance();
        // The header shows currentSelectedDate; the same Calendar is then reset to downLimitDate
        // to build the list.
        c.setTime(currentSelectedDate);
        tvHeaderDatePickerTitleContainer.setBackgroundResource(R.drawable.bg_elevation_gray);
        tvHeaderDateTitle.setText(SolvolorTime.formatDateCaption(c.getTimeInMillis(), true));
        tvHeaderDateTitle.setOnClickListener(view -> env.act.onBackPressed());
        List<Date> programDateList = new ArrayList<>();
        c.setTime(downLimitDate);
        // Example: if downLimitDate is day D, the entries are D through D+13, each at the limit's
        // time of day; Calendar rolls across month ends.
        for (int i = 0; i < DATE_RANGE; i++) {
            programDateList.add(c.getTime());
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The adapter gets the current selection alongside the dates, and this fragment receives
        // item clicks.
        ProgramDatePickerAdapter programDatePickerAdapter = new ProgramDatePickerAdapter(env.act, env, currentSelectedDate, programDateList, this);
        rvDatePicker.setAdapter(programDatePickerAdapter);
        rvDatePicker.setLayoutManager(new LinearLayoutManager(env.act));
    }
}
