/*
 * Shows the sort types as a picker list, with the current choice as the header title, and reports
 * the picked index through a callback. newInstance stores the current sort index and a Parcelable
 * callback in the arguments, and onCreate reads them back. onViewCreated binds the views with
 * ButterKnife and fills the list, and onViewStateRestored attaches the click handlers. Tapping the
 * header or any row closes the picker by going back in the host activity.
 */
package jp.solvolor.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.solvolor.contract.SelectSortingContract;
import jp.solvolor.player.adapter.SortTypeAdapter;

public class FragmentSelectSorting extends SolvolorFragmentBase {
    private static final String ARG_NAME = "sortType";
    private static final String ARG_CALLBACK = "callback";
    @BindView(R.id.listView) public ListView listView;
    @BindView(R.id.container_header_date_picker) public View headerContainer;
    @BindView(R.id.tv_header_date_picker_title) public TextView tvHeaderTitle;
    private int mSortType;
    private SelectSortingContract.OnSelectedSortTypeCallBack mCallBack;
    private String[] sortTypeString;
    private SortTypeAdapter sortTypeAdapter;

    public static FragmentSelectSorting newInstance(int sortType, SelectSortingContract.OnSelectedSortTypeCallBack callBack) {
        Bundle args = new Bundle();
        args.putInt(ARG_NAME, sortType);
        args.putParcelable(ARG_CALLBACK, callBack);
        FragmentSelectSorting fragment = new FragmentSelectSorting();
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments must be non-null, which newInstance guarantees; a missing sortType key
        // yields 0.
        mSortType = bundle.getInt(ARG_NAME);
        // The callback may be null; a row tap then only closes the picker.
        mCallBack = bundle.getParcelable(ARG_CALLBACK);
    }

    @Nullable
    @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_sorting, container, false);
    }

    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must happen before the three view fields are used below; it fills them from this
        // view.
        ButterKnife.bind(this, view);
        sortTypeString = getContext().getResources().getStringArray(R.array.my_list_sort_type);
        // mSortType indexes the my_list_sort_type array directly, so it must be between 0 and the
        // array length minus one, or this throws ArrayIndexOutOfBoundsException. For example, 1
        // shows the second entry.
        tvHeaderTitle.setText(sortTypeString[mSortType]);
        sortTypeAdapter = new SortTypeAdapter(getContext(), mSortType);
        listView.setAdapter(sortTypeAdapter);
    }

    /**
     * The handlers are attached here, which runs after onViewCreated, so the bound views already
     * exist.
     */
    @Override public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        headerContainer.setOnClickListener(v -> closePicker());
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            if (mCallBack != null) {
                // The row position i is passed on as the chosen sort index, and the picker then
                // closes whether or not a callback exists.
                mCallBack.onSelectSortType(i);
            }
            closePicker();
        });
    }

    private void closePicker() {
        // Closing goes through the host activity's back handling rather than removing this
        // fragment directly.
        env.act.onBackPressed();
    }

}
