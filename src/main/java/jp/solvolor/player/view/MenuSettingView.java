/*
 * A settings-row view that reads its title, selection text, icon, selection colour, selection
 * typeface and icon visibility from XML attributes, then inflates item_menu_setting into itself
 * and applies them. Every constructor funnels into the three-argument one, which copies the
 * attributes into fields before init() runs, so init works only from those fields. Clicks on the
 * inflated row go to this class's own OnClickListener interface, which may be set at any time
 * after construction.
 */
package jp.solvolor.player.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import javax.annotation.Nonnull;

import jp.solvolor.player.R;

public class MenuSettingView extends ConstraintLayout {
    private Context context;
    private String titleText;
    private String selectionText;
    private int imvResId;
    private int selectionTextColorResId;
    private int selectionTextStyle;
    private int iconVisibility;

    @BindView(R.id.tv_item_title) public TextView tvTitle;
    @BindView(R.id.tv_item_selection) public TextView tvSelection;
    @BindView(R.id.imv_icon) public ImageView imgIcon;

    private OnClickListener listener;

    public MenuSettingView(Context context){
        this(context, null);
    }

    public MenuSettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuSettingView(Context context,
                           AttributeSet attrs,
                           int defStyleAttr){
        super(context, attrs, defStyleAttr);
        this.context = context;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MenuSettingView);
        titleText = a.getString(R.styleable.MenuSettingView_titleText);
        selectionText = a.getString(R.styleable.MenuSettingView_selectionText);
        // -1 marks a missing icon attribute and is replaced just below by the default arrow
        // drawable, so imvResId always holds a real resource by the time init runs.
        imvResId = a.getResourceId(R.styleable.MenuSettingView_imvIcon, -1);
        // -1 here means "no colour given"; init then leaves the colour defined in the layout
        // untouched.
        selectionTextColorResId = a.getResourceId(R.styleable.MenuSettingView_selectionTextColor, -1);
        // Defaults of 0 map to a normal typeface here and a visible icon on the next line, through
        // the switches in init.
        selectionTextStyle = a.getInt(R.styleable.MenuSettingView_selectionTextStyle,
                0);
        iconVisibility = a.getInt(R.styleable.MenuSettingView_iconVisibility, 0);
        if(imvResId == -1){
            imvResId = R.drawable.ic_next_blue;
        }
        // init reads only the copied fields, so the TypedArray can be recycled after it.
        init();
        a.recycle();
    }

    private void init(){

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_menu_setting,this);
        // Fills tvTitle, tvSelection and imgIcon; they stay null until this call, so no setter may
        // run before construction has finished.
        ButterKnife.bind(this, view);
        tvTitle.setText(titleText);

        imgIcon.setImageResource(imvResId);
        // A null or empty selection text removes the view with GONE rather than showing a blank
        // label.
        if(selectionText == null || selectionText.length() == 0){
            tvSelection.setVisibility(GONE);
        }else{
            tvSelection.setVisibility(VISIBLE);
            tvSelection.setText(selectionText);
        }
        if(selectionTextColorResId != -1){
            tvSelection.setTextColor(getResources().getColor(selectionTextColorResId));
        }
        // Values other than 0, 1 or 2 match no case and leave the visibility set in the layout.
        switch (iconVisibility){
            case 0:
                imgIcon.setVisibility(VISIBLE);
                break;
            case 1:
                imgIcon.setVisibility(INVISIBLE);
                break;
            case 2:
                imgIcon.setVisibility(GONE);
                break;
        }

        switch (selectionTextStyle){
            case 0:
                tvSelection.setTypeface(null, Typeface.NORMAL);
                break;
            case 1:
                tvSelection.setTypeface(null, Typeface.ITALIC);
                break;
            case 2:
                tvSelection.setTypeface(null, Typeface.BOLD);
                break;
        }
        // The listener is read at click time, so one set after init still works; clicks before any
        // listener is set do nothing.
        view.setOnClickListener(v -> {
                    if(listener != null){
                        listener.onClick();
                    }
                }
        );
    }

    /**
     * Overloads View.setOnClickListener with the nested single-method interface, so callers get a
     * callback with no View argument.
     */
    public void setOnClickListener(@Nonnull final OnClickListener listener){
        this.listener = listener;
    }

    public void setTitleText(String text){
        this.titleText = text;
        tvTitle.setText(text);
    }

    /**
     * Always makes the label visible, even for null or empty text, unlike init which hides it in
     * that case.
     */
    public void setSelectionText(String text){
        this.selectionText = text;
        tvSelection.setVisibility(VISIBLE);
        tvSelection.setText(this.selectionText);
    }

    public interface OnClickListener{
        void onClick();
    }
}
