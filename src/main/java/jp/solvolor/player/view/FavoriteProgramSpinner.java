/*
 * Labelled dropdown composed from an inflated layout: the constructor reads titleText, init
 * inflates and binds tvTitle and spContent, and a click on the layout opens the dropdown and may
 * send a view event built from the program given to setProgram. The remaining methods pass
 * adapter, selection and listener calls straight through to the inner Spinner.
 */
package jp.solvolor.player.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.player.R;

public class FavoriteProgramSpinner extends ConstraintLayout {

    @BindView(R.id.tv_item_title)
    public TextView tvTitle;
    @BindView(R.id.sp_content)
    public Spinner spContent;

    private Context context;

    /**
     * Source of the title, station and start time sent with view events; must be set before a
     * click whose title matches an event label.
     */
    private SolvolorProgram.Item program;
    private String titleText;

    public FavoriteProgramSpinner(Context context) {
        this(context, null);
    }

    public FavoriteProgramSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FavoriteProgramSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FavoriteProgramSpinner);
        // Also decides which view event a click sends, so it is read before init.
        titleText = typedArray.getString(R.styleable.FavoriteProgramSpinner_titleText);
        init();
        typedArray.recycle();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.item_fav_program_spinner, this);
        ButterKnife.bind(this, root);
        tvTitle.setText(titleText);
        // The listener sits on the returned root, which is this view because inflate attaches the
        // layout to it.
        root.setOnClickListener(v -> {
            // An adapter must be set before the first click; with zero items the dropdown stays
            // closed and no event is sent.
            if (spContent.getAdapter().getCount() > 0) {
                spContent.performClick();
                // A null titleText sends no event. Labels
                // must match exactly, including the two trailing spaces on the repeat label. Other
                // titles send no event.
                switch (titleText != null ? titleText : "") {
                    case "通知タイミング":
                        // Event details are formatted from the program's title, station id and
                        // start time.
                        KarteManager.getInstance().sendViewEvent("mylist_edit_timing", KarteManager.formatEventTitleProgram(
                                program.title, program.station_id, program.time_start));
                        break;
                    case "繰り返し  ":
                        KarteManager.getInstance().sendViewEvent("mylist_edit_repeat", KarteManager.formatEventTitleProgram(
                                program.title, program.station_id, program.time_start));
                        break;
                }
            }
        });
    }

    public void setAdapter(ArrayAdapter<String> adapter) {
        spContent.setAdapter(adapter);
    }

    public void setSelection(int position) {
        spContent.setSelection(position);
    }

    public String getSelectionItem() {
        // Returns the selected item's string form, such as the label at the chosen adapter
        // position.
        return spContent.getSelectedItem().toString();
    }

    public int getSelectedItemPosition() {
        return spContent.getSelectedItemPosition();
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener l) {
        spContent.setOnItemSelectedListener(l);
    }

    public void setProgram(SolvolorProgram.Item program) {
        this.program = program;
    }

    public SpinnerAdapter getAdapter() {
        return spContent.getAdapter();
    }
}
