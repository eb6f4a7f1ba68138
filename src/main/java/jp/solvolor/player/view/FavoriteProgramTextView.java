/*
 * A compound row view that shows a title, an optional selection text and an icon, all configured
 * from XML attributes. The three-argument constructor copies every attribute into fields first. It
 * then calls init(), which inflates the layout, binds the three views through ButterKnife and
 * applies the stored values, so the fields must be filled before init runs. Row taps go to the
 * nested single-method OnClickListener stored by the overload setOnClickListener. setSelectionText
 * can later replace the selection text and force it visible.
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

public class FavoriteProgramTextView extends ConstraintLayout {

    /**
     * Assigned by ButterKnife.bind in init through FavoriteProgramTextView_ViewBinding, and set
     * back to null by its unbind.
     */
    @BindView(R.id.tv_item_title)
    public TextView tvTitle;
    @BindView(R.id.tv_item_selection)
    public TextView tvSelection;
    @BindView(R.id.imv_icon)
    public ImageView imgIcon;

    private Context context;
    private String titleText;
    private String selectionText;
    /**
     * A value of -1 from the attribute means unset and is replaced by R.drawable.ic_next_blue
     * before init uses it.
     */
    private int imvResId;
    private int selectionTextColorResId;
    /**
     * init maps 0, 1 and 2 to normal, italic and bold; any other value keeps the layout's own
     * typeface.
     */
    private int selectionTextStyle;
    /**
     * init maps 0, 1 and 2 to visible, invisible and gone; any other value keeps the inflated
     * default.
     */
    private int iconVisibility;
    /**
     * May stay null, in which case row taps do nothing.
     */
    private OnClickListener listener;

    public FavoriteProgramTextView(Context context) {
        this(context, null);
    }

    public FavoriteProgramTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FavoriteProgramTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        // Attributes come from the MenuSettingView styleable.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MenuSettingView);
        titleText = a.getString(R.styleable.MenuSettingView_titleText);
        selectionText = a.getString(R.styleable.MenuSettingView_selectionText);
        // -1 is the sentinel for a missing resource in this lookup and the colour lookup below,
        // and both are tested against it later.
        imvResId = a.getResourceId(R.styleable.MenuSettingView_imvIcon, -1);
        selectionTextColorResId = a.getResourceId(R.styleable.MenuSettingView_selectionTextColor, -1);
        selectionTextStyle = a.getInt(R.styleable.MenuSettingView_selectionTextStyle, 0);
        iconVisibility = a.getInt(R.styleable.MenuSettingView_iconVisibility, 0);
        if (imvResId == -1) {
            imvResId = R.drawable.ic_next_blue;
        }
        // init runs before recycle but reads only the copied fields, never the TypedArray.
        init();
        a.recycle();
    }

    private void init() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root and no attach flag the layout is attached to this view, so the
        // returned view is this container itself.
        View view = layoutInflater.inflate(R.layout.item_favoriteprogram_text, this);
        ButterKnife.bind(this, view);
        tvTitle.setText(titleText);
        imgIcon.setImageResource(imvResId);
        // A null or empty selection hides the view with GONE, so it takes no space in the row.
        if (selectionText == null || selectionText.length() == 0) {
            tvSelection.setVisibility(GONE);
        } else {
            tvSelection.setVisibility(VISIBLE);
            tvSelection.setText(selectionText);
        }
        if (selectionTextColorResId != -1) {
            // The colour is applied only when the attribute gave a resource; otherwise the
            // layout's colour stays.
            tvSelection.setTextColor(getResources().getColor(selectionTextColorResId));
        }
        switch (iconVisibility) {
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

        switch (selectionTextStyle) {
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
        // Because view is this container, a tap anywhere on the row reaches here. The listener is
        // read at click time, so one set after construction still works.
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick();
            }
        });
    }

    /**
     * Overloads the platform setter with the nested interface type; it only stores the listener
     * that the click handler installed in init reads.
     */
    public void setOnClickListener(@Nonnull OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike init, this shows the selection view even for null or empty text.
     */
    public void setSelectionText(String selectionText) {
        this.selectionText = selectionText;
        tvSelection.setVisibility(VISIBLE);
        tvSelection.setText(this.selectionText);
    }

    /**
     * Reads the text back from the view, so it returns what is displayed rather than the field.
     */
    public String getSelectionText() {
        return tvSelection.getText().toString();
    }

    public interface OnClickListener {
        void onClick();
    }
}
