/*
 * Labelled on/off row composed from an inflated layout: the constructor reads the titleText and
 * contentText attributes, init inflates the layout into this view, binds three child views and
 * shows both texts, and setCheck and isChecked pass through to the switch.
 */
package jp.solvolor.player.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.solvolor.player.R;

public class FavoriteProgramSwitch extends ConstraintLayout {
    @BindView(R.id.tv_item_title)
    public TextView tvTitle;
    @BindView(R.id.tv_content)
    public TextView tvContent;
    @BindView(R.id.switch_view)
    public SwitchCompat switchView;

    private String titleText;
    private String contentText;
    private Context context;

    public FavoriteProgramSwitch(Context context) {
        this(context, null);
    }

    public FavoriteProgramSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FavoriteProgramSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FavoriteProgramSwitch);
        // Both strings are null when their attributes are absent, leaving those labels empty.
        titleText = typedArray.getString(R.styleable.FavoriteProgramSwitch_titleText);
        contentText = typedArray.getString(R.styleable.FavoriteProgramSwitch_contentText);
        // Runs before recycle, with the strings already copied into fields.
        init();
        typedArray.recycle();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.item_fav_program_switch, this);
        ButterKnife.bind(this, root);
        tvTitle.setText(titleText);
        tvContent.setText(contentText);
    }

    public void setCheck(boolean checked) {
        // Goes through SwitchCompat, so a checked-change listener on switchView fires here
        // whenever the state actually changes.
        switchView.setChecked(checked);
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }
}
