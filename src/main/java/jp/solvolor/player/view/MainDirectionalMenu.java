/*
 * Shows a bar of five menu entries that inflates its own layout, highlights the tapped entry and
 * tells that entry's listener. A tap reaches onClick, which resets all five icons and labels,
 * highlights the tapped one and then calls its listener if one is set. setSelectedView and
 * unselectAllView can also be called from outside to show a selection without firing any listener.
 */
package jp.solvolor.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import jp.solvolor.player.R;

public class MainDirectionalMenu extends LinearLayout {
    /**
     * Filled in by ButterKnife.bind in init and null before that.
     */
    @BindView(R.id.imv_home)
    public ImageView imvHome;
    @BindView(R.id.imv_program_guide)
    public ImageView imvProgramGuide;
    @BindView(R.id.imv_lookup)
    public ImageView imvLookup;
    @BindView(R.id.imv_my_favorite)
    public ImageView imvMyFavorite;
    @BindView(R.id.imv_my_page)
    public ImageView imvMyPage;
    @BindView(R.id.tv_home)
    public TextView tvHome;
    @BindView(R.id.tv_program_guide)
    public TextView tvProgramGuide;
    @BindView(R.id.tv_lookup)
    public TextView tvLookup;
    @BindView(R.id.tv_my_favorite)
    public TextView tvMyFavorite;
    @BindView(R.id.tv_my_page)
    public TextView tvMyPage;
    /**
     * Kept to inflate the layout and look up colors.
     */
    private Context context;
    /**
     * Listeners are optional; tapping an entry whose listener is null still moves the highlight.
     */
    private HomeClickListener homeClickListener;
    private ProgramGuideClickListener programGuideClickListener;
    private LookUpClickListener lookUpClickListener;
    private MyFavoriteClickListener myFavoriteClickListener;
    private MyPageClickListener myPageClickListener;

    /**
     * Each tag is the constant's own name, e.g. HOME has tag "HOME". LISTENING_HISTORY has no case
     * in setSelectedView, so selecting it changes no icon.
     */
    public enum MenuItem {
        HOME("HOME"),
        PROGRAM_GUIDE("PROGRAM_GUIDE"),
        LOOK_UP("LOOK_UP"),
        LISTENING_HISTORY("LISTENING_HISTORY"),
        MY_FAVORITE("MY_FAVORITE"),
        MY_PAGE("MY_PAGE");

        private String tag;

        MenuItem(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }
    }

    /**
     * Each constructor chains to the three-argument one, which stores context before init needs
     * it.
     */
    public MainDirectionalMenu(Context context) {
        this(context, null);
    }

    public MainDirectionalMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainDirectionalMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        // Inflating with this as root attaches the layout's views straight to this LinearLayout,
        // which is the tree ButterKnife then searches for the bound ids.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.v6_custom_menu_main_directional, this);
        ButterKnife.bind(this, rootView);
    }

    /**
     * Clearing every entry before highlighting leaves exactly one entry highlighted after a tap,
     * and the listener runs only after that visual update.
     */
    @OnClick({R.id.ll_home_container, R.id.ll_program_guide_container, R.id.ll_lookup_container
            , R.id.ll_my_favorite_container, R.id.ll_my_page_container})
    public void onClick(View view) {
        unselectAllView();
        switch (view.getId()) {
            case R.id.ll_home_container:
                setSelectedView(MenuItem.HOME);
                if (homeClickListener != null)
                    homeClickListener.onClick();
                break;
            case R.id.ll_program_guide_container:
                setSelectedView(MenuItem.PROGRAM_GUIDE);
                if (programGuideClickListener != null)
                    programGuideClickListener.onClick();
                break;
            case R.id.ll_lookup_container:
                setSelectedView(MenuItem.LOOK_UP);
                if (lookUpClickListener != null)
                    lookUpClickListener.onClick();
                break;
            case R.id.ll_my_favorite_container:
                setSelectedView(MenuItem.MY_FAVORITE);
                if (myFavoriteClickListener != null)
                    myFavoriteClickListener.onClick();
                break;
            case R.id.ll_my_page_container:
                setSelectedView(MenuItem.MY_PAGE);
                if (myPageClickListener != null)
                    myPageClickListener.onClick();
                break;
        }
    }

    public void setOnHomeClickListener(HomeClickListener homeClickListener) {
        this.homeClickListener = homeClickListener;
    }

    public void setOnProgramGuideClickListener(ProgramGuideClickListener programGuideClickListener) {
        this.programGuideClickListener = programGuideClickListener;
    }

    public void setOnLookUpClickListener(LookUpClickListener lookUpClickListener) {
        this.lookUpClickListener = lookUpClickListener;
    }

    public void setOnMyFavoriteClickListener(MyFavoriteClickListener myFavoriteClickListener) {
        this.myFavoriteClickListener = myFavoriteClickListener;
    }

    public void setOnMyPageClickListener(MyPageClickListener myPageClickListener) {
        this.myPageClickListener = myPageClickListener;
    }

    /**
     * Only highlights; it does not clear other entries, so a caller changing the selection calls
     * unselectAllView first, as onClick does.
     */
    public void setSelectedView(MenuItem menuItem) {
        switch (menuItem) {
            case HOME:
                setSelectedView(imvHome, tvHome, R.drawable.ic_home_selected);
                break;
            case PROGRAM_GUIDE:
                setSelectedView(imvProgramGuide, tvProgramGuide, R.drawable.ic_program_guide_selected);
                break;
            case LOOK_UP:
                setSelectedView(imvLookup, tvLookup, R.drawable.ic_lookup_selected);
                break;
            case MY_FAVORITE:
                setSelectedView(imvMyFavorite, tvMyFavorite, R.drawable.ic_my_favorite_selected);
                break;
            case MY_PAGE:
                setSelectedView(imvMyPage, tvMyPage, R.drawable.ic_mypage_selected);
                break;
            default:
                break;
        }
    }

    /**
     * Selected look: the selected drawable and the blue label color.
     */
    private void setSelectedView(ImageView selectedImV, TextView selectedTV, int drawableResource) {
        selectedImV.setImageResource(drawableResource);
        selectedTV.setTextColor(context.getResources().getColor(R.color.color_blue_400));
    }

    /**
     * Puts all five entries back to their unselected drawables and the tab text color.
     */
    public void unselectAllView() {
        imvHome.setImageResource(R.drawable.ic_home_unselected);
        imvProgramGuide.setImageResource(R.drawable.ic_program_guide_unselected);
        imvLookup.setImageResource(R.drawable.ic_lookup_unselected);
        imvMyFavorite.setImageResource(R.drawable.ic_my_favorite_unselected);
        imvMyPage.setImageResource(R.drawable.ic_mypage_unselected);
        tvHome.setTextColor(context.getResources().getColor(R.color.tab_text_color));
        tvProgramGuide.setTextColor(context.getResources().getColor(R.color.tab_text_color));
        tvLookup.setTextColor(context.getResources().getColor(R.color.tab_text_color));
        tvMyFavorite.setTextColor(context.getResources().getColor(R.color.tab_text_color));
        tvMyPage.setTextColor(context.getResources().getColor(R.color.tab_text_color));
    }

    /**
     * One single-method listener per entry, each registered through its matching setter.
     */
    public interface MyPageClickListener {
        void onClick();
    }

    public interface MyFavoriteClickListener {
        void onClick();
    }

    public interface LookUpClickListener {
        void onClick();
    }

    public interface ProgramGuideClickListener {
        void onClick();
    }

    public interface HomeClickListener {
        void onClick();
    }
}
