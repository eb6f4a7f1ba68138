/*
 * Abstract ConstraintLayout base for program cells, holding the shared fill-in logic. A subclass
 * first calls init with its background and margin views. setUpCell then stores the item and mode
 * and calls the abstract hooks in order (logo, poster, genre, title, personality); each subclass
 * hook passes its own views to the matching helper here, and that helper reads the stored item.
 * Container colour, background, time text and spoken description are helpers the subclass calls
 * after setUpCell.
 */
package jp.solvolor.player.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.player.R;
import jp.solvolor.player.SolvolorFragmentEnv;
import jp.solvolor.player.V6FragmentProgramGuideChild;

public abstract class ProgramCellBase extends ConstraintLayout {
    /**
     * true means live styling, false means timefree; setUpCell sets it to !isTimeFree.
     */
    boolean isBlue = true;
    /**
     * While true, setUpContainer skips the container colour.
     */
    boolean isGenreTab = false;
    private Space mTopMargin;
    private Space mBottomMargin;
    private ViewGroup mBackground;
    /**
     * Set by setUpCell and read by every helper that fills a view, so those helpers need setUpCell
     * to have run first.
     */
    private SolvolorProgram.Item mItem;

    public ProgramCellBase(Context context) {
        super(context);
    }

    protected void setUpCell(SolvolorFragmentEnv env, SolvolorProgram.Item program, boolean isDrawTopMargin, boolean isDrawBottomMargin, boolean isTimeFree) {
        isBlue = !isTimeFree;
        mItem = program;
        setUpLogo(env);
        setUpPoster();
        setUpGenre(program);
        setUpTitle();
        setUpPersonality();
        // GONE removes the spacer from layout entirely rather than leaving blank space.
        mTopMargin.setVisibility(isDrawTopMargin ? View.VISIBLE : View.GONE);
        mBottomMargin.setVisibility(isDrawBottomMargin ? View.VISIBLE : View.GONE);
    }

    void init(ViewGroup background, Space topMargin, Space bottomMargin) {
        mBackground = background;
        mTopMargin = topMargin;
        mBottomMargin = bottomMargin;
    }

    void setUpContainer(ConstraintLayout programContainer, boolean isGuideScreen, boolean isTimeFree) {
        if (isGenreTab) return;
        // The guide screen uses the screen background colour resource; other cells use one fixed
        // ARGB constant for timefree and another for live.
        int color = isGuideScreen ? getContext().getResources().getColor(R.color.screen_background) :
                (isTimeFree ? 0xfffae5e5 :0xffe5f7fa);
        programContainer.setBackgroundColor(color);
    }

    /**
     * Builds the content description that TalkBack reads: station reading (ruby), title,
     * performer, genre phrase and time, joined by "、". Missing pieces become empty strings but
     * their separators stay; e.g. with no station found, the text begins with "、".
     */
    void setUpContainerTalkBack(SolvolorFragmentEnv env, ConstraintLayout programContainer, String time) {
        String stationName = "";
        if (env != null
                && env.getSolvolor() != null
                && env.getSolvolor().getAllStationList() != null
                && env.getSolvolor().getAllStationList().findStation(mItem.station_id)!= null) {
            // The station lookup is repeated here after the null check above confirmed a station
            // exists.
            stationName = env.getSolvolor().getAllStationList().findStation(mItem.station_id).ruby;
        }
        String programGenres = "";
        if (mItem.programGenre != null) {
            boolean hasProgramGenre = mItem.programGenre.getProgram() != null && mItem.programGenre.getProgram().name != null;
            boolean hasPersonalityGenre = mItem.programGenre.getPersonality() != null && mItem.programGenre.getPersonality().name != null;
            // With both genres the phrase names both. With only one, that name fills the first
            // slot and the second is empty, e.g. "番組のジャンル、X、".
            if (hasProgramGenre && hasPersonalityGenre) {
                programGenres = String.format("番組のジャンル、%s、%s",
                        mItem.programGenre.getProgram().name,mItem.programGenre.getPersonality().name);
            } else if (hasProgramGenre) {
                programGenres = String.format("番組のジャンル、%s、%s",
                        mItem.programGenre.getProgram() .name,"");
            } else if (hasPersonalityGenre) {
                programGenres = String.format("番組のジャンル、%s、%s",
                        mItem.programGenre.getPersonality().name,"");
            }
        }
        String talkBack = String.format("%s、%s、%s、%s、%s", stationName, mItem.title, mItem.pfm, programGenres, time);
        programContainer.setContentDescription(talkBack);
    }

    void setUpBackground(int bgRsId) {
        mBackground.setBackgroundResource(bgRsId);
    }

    void setUpTitle(TextView tvProgramTitle) {
        tvProgramTitle.setText(mItem.title);
        // TextView.setTextSize(float) takes scaled-pixel units, so 14 follows the user's font
        // scale.
        tvProgramTitle.setTextSize(14);
    }

    void setUpPersonality(TextView tvProgramPersonality) {
        tvProgramPersonality.setText(mItem.pfm);
    }

    void setUpDateTime(TextView tvProgramTime, String programTime, int programTimeColor) {
        tvProgramTime.setText(programTime);
        tvProgramTime.setTextColor(programTimeColor);
    }

    void setUpLogo(SolvolorFragmentEnv env, ImageView imvStationLogo) {
       // Inside the program guide child fragment the logo is hidden. Elsewhere the station bitmap
       // is taken from the activity's logo map by station id and loaded with Glide.
       if (env.getFragment() instanceof V6FragmentProgramGuideChild){
           imvStationLogo.setVisibility(GONE);
       } else {
           Bitmap bitmap = env.act.station_logo_2.get(mItem.station_id);
           Glide.with(getContext().getApplicationContext()).load(bitmap).into(imvStationLogo);
       }
    }

    void setUpPoster(ImageView imvProgramPoster) {
        String posterUrl = mItem.img;
        // Loading with the application context ties the Glide request to the app, not to this
        // view's activity.
        Glide.with(getContext().getApplicationContext()).load(posterUrl).into(imvProgramPoster);
    }

    /**
     * A missing program genre is GONE and takes no space; a missing personality genre is INVISIBLE
     * and keeps its space. The views' layout params must be LinearLayout.LayoutParams for the
     * weight casts below.
     */
    void setUpGenre(TextView tvGenreProgram, TextView tvGenrePersonality, SolvolorProgram.Item item) {
        String genrePgm = null;
        String genrePfm = null;
        SolvolorProgram.ProgramGenre programGenre = item.programGenre;
        if (programGenre != null) {
            SolvolorProgram.Genre program = programGenre.getProgram();
            genrePgm = program != null ? program.name : null;
            SolvolorProgram.Genre pfm = programGenre.getPersonality();
            genrePfm = pfm != null ? pfm.name : null;
        }

        if (genrePgm != null) {
            tvGenreProgram.setVisibility(View.VISIBLE);
            tvGenreProgram.setText(genrePgm);
        } else {
            tvGenreProgram.setVisibility(View.GONE);
        }
        if (genrePfm != null) {
            tvGenrePersonality.setVisibility(View.VISIBLE);
            tvGenrePersonality.setText(genrePfm);
        } else {
            tvGenrePersonality.setVisibility(View.INVISIBLE);
        }

        // The longer program genre wraps its text (weight 0) and the personality genre takes the
        // rest. E.g. "ABCDE" against "AB" gives program 0 and personality 1; equal lengths or a
        // missing genre give program 1 and personality 0.
        if (genrePgm != null && genrePfm != null && genrePgm.length() > genrePfm.length()) {
            ((LinearLayout.LayoutParams) tvGenreProgram.getLayoutParams()).weight = 0;
            ((LinearLayout.LayoutParams) tvGenrePersonality.getLayoutParams()).weight = 1;
        } else {
            ((LinearLayout.LayoutParams) tvGenreProgram.getLayoutParams()).weight = 1;
            ((LinearLayout.LayoutParams) tvGenrePersonality.getLayoutParams()).weight = 0;
        }
    }

    /**
     * The five hooks below are called by setUpCell in the order logo, poster, genre, title,
     * personality.
     */
    abstract void setUpTitle();

    abstract void setUpPersonality();

    abstract void setUpLogo(SolvolorFragmentEnv env);

    abstract void setUpPoster();

    abstract void setUpGenre(SolvolorProgram.Item program);

    /**
     * Returns null here, so setCellClickListener works only in a subclass that overrides this.
     */
    public View getView() {
        return null;
    }

    public void setCellClickListener(View.OnClickListener cellClickListener) {
        getView().setOnClickListener(cellClickListener);
    }
}
