/*
 * A compound settings row: a LinearLayout with a state drawable background that inflates
 * R.layout.view_setting_item into itself, keeps its caption TextView and notification view, and
 * lets callers change the caption text or the notification view's visibility. All three
 * constructors pass through init.
 */
package jp.solvolor.Player.views.setting;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.solvolor.Player.R;

public class SettingItem extends LinearLayout {

	TextView tvCaption;
	View vNotification;

	/**
	 * The three-argument LinearLayout constructor needs API 11, which this annotation states.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public SettingItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// attrs is passed through, so android:text is applied when this constructor is used.
		init(context, attrs);
	}

	public SettingItem(Context context) {
		super(context);
		init(context, null);
	}
	public SettingItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	void init(final Context context,final AttributeSet attrs){
		setBackgroundResource(R.drawable.back_setting_item_state);
		setGravity(Gravity.CENTER_VERTICAL);

		inflate(context, R.layout.view_setting_item, this);
		tvCaption = findViewById(R.id.setting_item_text);
		vNotification = findViewById(R.id.setting_item_notification);
		
		// With no attributes (code-only construction) the caption is left as the inflated layout
		// set it.
		if(attrs!=null){
			int[] attrArray = new int[]{
			    android.R.attr.text
			};
			// A one-entry attribute array makes index 0 refer to android:text, and recycle returns
			// the TypedArray once the value is read.
			TypedArray typedArray = context.obtainStyledAttributes(attrs, attrArray);
			tvCaption.setText(typedArray.getString(0));
			typedArray.recycle();
		}
	}
	
	public void setText(String text){
		tvCaption.setText(text);
	}

	public void setNotificationVisibility(int visibility){
		vNotification.setVisibility(visibility);
	}

}
