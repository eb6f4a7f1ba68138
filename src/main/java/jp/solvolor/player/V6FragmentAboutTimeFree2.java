/*
 * A fragment for a two-tab help screen: a header with a close control, two tab buttons and two
 * panels, each panel holding two images drawn from resources at screen width. onViewCreated binds
 * the views, loads the four bitmaps, sets this fragment as click listener on both buttons and
 * selects the first tab. onClick sends each button to updateTab, which keeps showing_tab, the
 * button backgrounds and panel visibility in step. onDestroyView undoes this: it detaches the
 * header and listeners, clears each image view before recycling its bitmap, and nulls the fields.
 */
package jp.solvolor.player;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import jp.solvolor.LibUtil.UIUtil;

public class V6FragmentAboutTimeFree2 extends SolvolorFragmentBase implements View.OnClickListener {
    /**
     * Both lifecycle loops walk this list, so a button listed here gets its listener in
     * onViewCreated and loses it in onDestroyView.
     */
    static final int[] btn_id_list = new int[]{
        R.id.btnTab1,
        R.id.btnTab2
    };

    /**
     * 0 shows sv1 and 1 shows sv2. It is never written to the saved state, so a recreated view
     * starts on tab 0 again through the updateTab(0) call in onViewCreated.
     */
    int showing_tab = 0;

    /**
     * The Bundle stays empty; the fragment reads no arguments.
     */
    public static V6FragmentAboutTimeFree2 create(){
        Bundle args = new Bundle();

        V6FragmentAboutTimeFree2 f = new V6FragmentAboutTimeFree2();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onClick(View v) {
        // Clicks from views other than the two tab buttons fall through without any effect.
        switch (v.getId()){
            case R.id.btnTab1:
                updateTab( 0 );
                break;
            case R.id.btnTab2:
                updateTab( 1 );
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
        return inflater.inflate(R.layout.v6_frag_about_timefree_2,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        V6Styler.updateHeaderClose( env, view, true, "タイムフリーとは?", 1 );

        btnTab1 = view.findViewById(R.id.btnTab1);
        btnTab2 = view.findViewById(R.id.btnTab2);
        sv1 = view.findViewById(R.id.sv1);
        sv2 = view.findViewById(R.id.sv2);

        ivImage1 = view.findViewById(R.id.ivImage1);
        // Each returned bitmap is kept in a field so onDestroyView can recycle it; the screen
        // width in pixels is passed along with the target view.
        bitmap1 = UIUtil.loadMaxWidth(getResources(),
                ivImage1, R.drawable.about_timefree_2, getResources().getDisplayMetrics().widthPixels);
        ivImage1b = view.findViewById(R.id.ivImage1b);
        bitmap1b = UIUtil.loadMaxWidth(getResources(),
                ivImage1b, R.drawable.about_timefree_2b, getResources().getDisplayMetrics().widthPixels);

        ivImage2 = view.findViewById(R.id.ivImage2);
        bitmap2 = UIUtil.loadMaxWidth(getResources(),
                ivImage2, R.drawable.about_timefree_3, getResources().getDisplayMetrics().widthPixels);
        ivImage2b = view.findViewById(R.id.ivImage2b);
        bitmap2b = UIUtil.loadMaxWidth(getResources(),
                ivImage2b, R.drawable.about_timefree_3b, getResources().getDisplayMetrics().widthPixels);


        for( int btn_id : btn_id_list ){
            View btn = view.findViewById(btn_id);
            // A layout lacking one of the buttons is skipped instead of throwing.
            if(null!=btn){
                btn.setOnClickListener(this);
            }
        }

        // This call must follow the findViewById calls above, since updateTab dereferences
        // btnTab1, btnTab2, sv1 and sv2.
        updateTab( 0 );
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        View view = getView();
        if(null!=view){
            V6Styler.disposeHeaderClose( view );

            //イベント処理の登録解除
            for( int btn_id : btn_id_list ){
                View btn = view.findViewById(btn_id);
                if(null!=btn){
                    btn.setOnClickListener(null);
                }
            }
        }

        // Each view's drawable is cleared before its bitmap is recycled, so the view never holds a
        // recycled bitmap.
        if(null!=ivImage1){
            ivImage1.setImageDrawable(null);
            ivImage1 = null;
        }
        if(null!=bitmap1){
            bitmap1.recycle();
            bitmap1 = null;
        }
        if(null!=ivImage1b){
            ivImage1b.setImageDrawable(null);
            ivImage1b = null;
        }
        if(null!=bitmap1b){
            bitmap1b.recycle();
            bitmap1b = null;
        }
        if(null!=ivImage2){
            ivImage2.setImageDrawable(null);
            ivImage2 = null;
        }
        if(null!=bitmap2){
            bitmap2.recycle();
            bitmap2 = null;
        }
        if(null!=ivImage2b){
            ivImage2b.setImageDrawable(null);
            ivImage2b = null;
        }
        if(null!=bitmap2b){
            bitmap2b.recycle();
            bitmap2b = null;
        }

        // The parent is called last, after getView was still used above for the header and
        // listener teardown.
        super.onDestroyView();
    }

    //****************************************
    // 内部
    //****************************************
    Button btnTab1;
    Button btnTab2;
    View sv1;
    View sv2;

    ImageView ivImage1;
    Bitmap bitmap1;
    ImageView ivImage1b;
    Bitmap bitmap1b;
    ImageView ivImage2;
    Bitmap bitmap2;
    ImageView ivImage2b;
    Bitmap bitmap2b;

    /**
     * For example, updateTab(1) gives btnTab2 the on background, btnTab1 the off one, hides sv1
     * with GONE and shows sv2. Any index other than 0 or 1 turns both buttons off and hides both
     * panels.
     */
    private void updateTab( int idx ) {
        showing_tab = idx;
        btnTab1.setBackgroundResource(showing_tab==0?R.drawable.mylist_tab_on:R.drawable.mylist_tab_off);
        btnTab2.setBackgroundResource(showing_tab==1?R.drawable.mylist_tab_on:R.drawable.mylist_tab_off);
        // Padding is set again after each background change, since setting a background drawable
        // can replace the view's padding.
        btnTab1.setPadding( env.dp2px_int(15.25f), env.dp2px_int(8.f), env.dp2px_int(9.5f), env.dp2px_int(3.f) );
        btnTab2.setPadding( env.dp2px_int(15.25f), env.dp2px_int(8.f), env.dp2px_int(9.5f), env.dp2px_int(3.f) );
        sv1.setVisibility( showing_tab==0 ? View.VISIBLE : View.GONE );
        sv2.setVisibility( showing_tab==1 ? View.VISIBLE : View.GONE );
    }

}
