package jp.solvolor.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FragmentHistoryRoot extends BaseFragment {

    public static FragmentHistoryRoot newInstance() {
        return new FragmentHistoryRoot();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v6_frag_program_guide_date_picker, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child manager restores its own fragment, so a new FragmentHistory
        // is added only when the container is empty.
        if (this.getChildFragmentManager().findFragmentById(getContainerId()) == null) {
            this.getChildFragmentManager().beginTransaction().replace(getContainerId(), FragmentHistory.newInstance()).commit();
        }
    }

    @Override
    protected int getContainerId() {
        // The child fragment goes into this id, so the inflated layout must contain it.
        return R.id.iv_disclaimer;
    }
}
