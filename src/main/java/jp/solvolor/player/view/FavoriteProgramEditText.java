/*
 * Labelled text field composed from an inflated layout: the constructor reads the titleText
 * attribute, init inflates the layout into this view and binds tvTitle and edtContent, and the
 * accessors wrap the inner EditText.
 */
package jp.solvolor.player.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.solvolor.player.R;

public class FavoriteProgramEditText extends ConstraintLayout {

    @BindView(R.id.tv_item_title)
    public TextView tvTitle;
    @BindView(R.id.edt_content)
    public EditText edtContent;

    private Context context;
    private String titleText;

    public FavoriteProgramEditText(Context context) {
        this(context, null);
    }

    public FavoriteProgramEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FavoriteProgramEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // The attribute must be read before init, which writes it to the label.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FavoriteProgramEditText);
        // The title is null when the attribute is absent, which leaves the label empty.
        titleText = typedArray.getString(R.styleable.FavoriteProgramEditText_titleText);
        init();
        // Recycled only after the title string has been copied out.
        typedArray.recycle();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.item_fav_program_edittext, this);
        // Binding runs after inflation so the child views exist; the fields stay null until then.
        ButterKnife.bind(this, root);
        tvTitle.setText(titleText);
    }

    public void setContentText(String text) {
        edtContent.setText(text);
    }

    public String getContentText() {
        String output = "";
        // Returns "" when the field text is null or has length zero, so callers never get null.
        if (!TextUtils.isEmpty(edtContent.getText())) {
            output = edtContent.getText().toString();
        }
        return output;
    }

    public EditText getEditTextContent() {
        return edtContent;
    }
}
