/*
 * Tab page fragment for the detail pager that only inflates its static layout.
 */
package jp.solvolor.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class V6FragmentAboutTimeFreeMissProgram extends SolvolorFragmentBase {

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it, so the pager can add the view itself.
        return inflater.inflate(R.layout.v6_frag_about_timefree_missprogram, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
    }
}
