/*
 * Fragment with a header back button above a tabbed ViewPager2 that holds two child fragments.
 * setupViewPager registers each page in the adapter along with its title text. A TabLayoutMediator
 * then links the tab strip to the pager, so the tabs show those titles and follow page changes.
 * The back button hands off to the activity's back handling.
 */
package jp.solvolor.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import io.karte.android.visualtracking.internal.VTHook;

public class V6FragmentAboutTImeFreeDetail extends SolvolorFragmentBase {

    TabLayout sliding_tabs;
    ViewPager2 viewPager;
    TextView tvHeaderTitle;
    ImageView btnHeaderBack;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v6_frag_about_timefree_detail, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        ButterKnife.bind(this, v);

        sliding_tabs = v.findViewById(R.id.sliding_tabs);
        viewPager = v.findViewById(R.id.viewpager);
        btnHeaderBack = v.findViewById(R.id.btnHeaderBack);
        tvHeaderTitle = v.findViewById(R.id.tvHeaderTitle);
        tvHeaderTitle.setText("タイムフリーとは？");
        btnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{v});
                env.act.onBackPressed();
            }
        });

        // The badge is hidden but keeps its space in the layout.
        v.findViewById(R.id.badge_view).setVisibility(View.INVISIBLE);

        setupViewPager();
    }


    private void setupViewPager() {
        AboutTimeFreeDetailPagerAdapter adapter = new AboutTimeFreeDetailPagerAdapter(getChildFragmentManager(), getLifecycle());

        // These two TextViews only hold the title strings passed to addFragment and are never
        // added to a layout.
        TextView tab1 = new TextView(env.act);
        tab1.setText("聴きたかった番組を\n聴き逃した時");
        tab1.setTextSize(17f);
        TextView tab2 = new TextView(env.act);
        tab2.setText("好きな番組を友達に\n教えたい時");
        tab2.setTextSize(17f);


        adapter.addFragment(new V6FragmentAboutTimeFreeMissProgram(), tab1.getText().toString() );
        adapter.addFragment(new V6FragmentAboutTimeFreeShareFriend(), tab2.getText().toString());
        viewPager.setAdapter(adapter);

        // Each tab's label comes from the adapter by position. attach() must come after
        // setAdapter, because the mediator needs the pager's adapter when it attaches.
        new TabLayoutMediator(sliding_tabs, viewPager, (tab, position) -> tab.setText(adapter.getPageTitle(position))).attach();
    }
}
